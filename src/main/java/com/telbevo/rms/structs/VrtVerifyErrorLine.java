/*
 * Binds itself, on request, to new native memory of its own size.
 */
package com.telbevo.rms.structs;

public final class VrtVerifyErrorLine extends BaseStruct {

	public VrtVerifyErrorLine(boolean allocate) {

		if (allocate) {
			setSize(size());
			setByteBuffer(toPointer().getByteBuffer(0, size()), 0);
		}
	}
}
