package com.telbevo.rms.structs;

import javolution.io.Struct;

/** A decoder handle, written by native code at toPointer(). */
public final class Handle32 extends BaseStruct {

	public final Struct.Signed32 handle = new Signed32();
}
