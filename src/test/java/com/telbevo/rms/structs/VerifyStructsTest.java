/*
 * Checks that allocated structs share memory with their native pointer: a value written through a
 * member is read at its offset, and the reverse.
 */
package com.telbevo.rms.structs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.jna.Pointer;

import javolution.io.Struct;

import org.junit.jupiter.api.Test;

class VerifyStructsTest {

	/**
	 * Sets 7 through the member and reads it at the pointer, then writes 9 at the pointer and
	 * reads it through the member.
	 */
	private static void assertBound(BaseStruct struct, Struct.Unsigned32 member) {
		Pointer memory = struct.toPointer();
		member.set(7);
		assertEquals(7, memory.getInt(member.offset()));
		memory.setInt(member.offset(), 9);
		assertEquals(9, member.get());
	}

	@Test
	void allocatedStructsReadAndWriteTheirNativeMemory() {
		VptRequest request = new VptRequest(true);
		assertBound(request, request.ulLockCodeSelector);
		assertBound(request, request.ulTimeStamp);
		VrtVerifyErrors errors = new VrtVerifyErrors(true);
		assertBound(errors, errors.ulNumOfErrors);

		// In a new list, the next pointer and its reference are both null, while the error
		// reference points at the same memory as the error struct.
		VrtVerifyErrorsList list = new VrtVerifyErrorsList(true);
		assertNull(list.pvNext);
		assertNull(list.pvNextRef.toPointer());
		assertEquals(list.pvError.toPointer(), list.pvErrorRef.toPointer());
	}
}
