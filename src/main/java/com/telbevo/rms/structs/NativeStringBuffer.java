package com.telbevo.rms.structs;

import javolution.io.Struct;

/** A native char buffer; its size() is the length handed to native code. */
public final class NativeStringBuffer extends BaseStruct {

	public final Struct.UTF8String buffer = new UTF8String(1024);
}
