package com.telbevo.rms.structs;

public final class VrtVerifyErrorsList extends Reference {

	public final VrtVerifyErrorsList pvNext;

	public final VrtVerifyErrorLine pvError;

	Reference pvNext1;

	Reference pvError1;

	public VrtVerifyErrorsList(boolean allocate) {

		this.pvNext = null;
		this.pvError = new VrtVerifyErrorLine(true);
		this.pvNext1 = new Reference(this.pvNext);
		this.pvError1 = new Reference(this.pvError);
		
		// The buffer is bound only after every member is built, so size() includes them all.
		if (allocate) {
			setSize(size());
			setByteBuffer(toPointer().getByteBuffer(0, size()), 0);
		}
	}

}
