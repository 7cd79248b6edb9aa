/*
 * Request record as a Javolution struct whose layout is its three unsigned 32-bit members, kept
 * beside plain Java fields.
 */
package com.telbevo.rms.structs;

import javolution.io.Struct;

public final class VptRequest extends BaseStruct {

	String pucTransactionId;

	public final Struct.Unsigned32 ulLockCodeSelector;

	String pucLockInfo;

	public final Struct.Unsigned32 ulTimeStamp;

	public final Struct.Unsigned32 ulRequestArraySize;

	VptRequestLine pvRequestArray;

	public VptRequest(boolean allocate) {

		this.pucTransactionId = null;
		// Construction order sets each member's offset, so reordering these lines changes the
		// layout.
		this.ulLockCodeSelector = new Unsigned32();
		this.pucLockInfo = null;
		this.ulTimeStamp = new Unsigned32();
		this.ulRequestArraySize = new Unsigned32();
		
		if (allocate) {
			setSize(size());
			setByteBuffer(toPointer().getByteBuffer(0, size()), 0);
		}
	}
}
