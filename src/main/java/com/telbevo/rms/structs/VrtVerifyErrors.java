/*
 * Error summary struct made of an error count and a nested error line, which is allocated at
 * construction and wrapped in a Reference.
 */
package com.telbevo.rms.structs;

import javolution.io.Struct;

public final class VrtVerifyErrors extends Reference {

	public final Struct.Unsigned32 ulNumOfErrors;

	public final VrtVerifyErrorLine pvRTErrorArray;

	Reference pvRTErrorArrayRef;

	public VrtVerifyErrors(boolean allocate) {
		this.ulNumOfErrors = new Unsigned32();
		this.pvRTErrorArray = new VrtVerifyErrorLine(true);
		this.pvRTErrorArrayRef = new Reference(this.pvRTErrorArray);
		
		// With allocate set, the buffer is sized from size() once all members are built.
		if (allocate) {
			setSize(size());
			setByteBuffer(toPointer().getByteBuffer(0, size()), 0);
		}
	}

}
