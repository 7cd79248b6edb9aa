/*
 * Error-list node that holds one allocated error line and a next-node field, each also wrapped in
 * a Reference.
 */
package com.telbevo.rms.structs;

public final class VrtVerifyErrorsList extends Reference {

	public final VrtVerifyErrorsList pvNext;

	public final VrtVerifyErrorLine pvError;

	Reference pvNextRef;

	Reference pvErrorRef;

	public VrtVerifyErrorsList(boolean allocate) {

		// The next link starts as null, and pvNextRef wraps that null.
		this.pvNext = null;
		this.pvError = new VrtVerifyErrorLine(true);
		this.pvNextRef = new Reference(this.pvNext);
		this.pvErrorRef = new Reference(this.pvError);
		
		if (allocate) {
			setSize(size());
			setByteBuffer(toPointer().getByteBuffer(0, size()), 0);
		}
	}

}
