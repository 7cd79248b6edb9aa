package com.telbevo.rms.structs;

import javolution.io.Struct;

/** A 32-bit integer in native memory. */
public final class Int32Buffer extends BaseStruct {

	private final Struct.Signed32 value = new Signed32();

	public int get() {
		return value.get();
	}

	public void set(int value) {
		this.value.set(value);
	}
}
