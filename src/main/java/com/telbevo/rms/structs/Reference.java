package com.telbevo.rms.structs;

import com.sun.jna.Pointer;

/**
 * Refers to a struct: toPointer() is that struct's address, NULL for none. It adds no member, so a
 * subclass keeps the layout of its own members and refers to itself.
 */
public class Reference extends BaseStruct {

	private final BaseStruct struct;

	protected Reference() {
		this.struct = this;
	}

	public Reference(BaseStruct struct) {
		this.struct = struct;
	}

	@Override
	public Pointer toPointer() {
		if (struct == this)
			return super.toPointer();
		return struct == null ? null : struct.toPointer();
	}
}
