/*
 * JNA mappings of the native decode calls: memory the caller owns is passed as a Pointer, and a
 * length that is both read and written as an IntByReference.
 */
package com.telbevo.rms;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The native license decode calls; each returns 0 on success, else a status.
 */
public interface InterfaceLSDCODEAPI {

	/**
	 * Native code writes the new handle at this address, and the later calls take that handle by
	 * value as an int.
	 */
	int VLScgInitialize(Pointer handle);

	int VLScgCleanup(Pointer handle);

	int VLScgReset(int handle, Pointer codeT);

	int VLScgGetErrorMessage(int handle, Pointer buffer, int size);

	/**
	 * The tests show license_string_buflen going in as the buffer's capacity and coming back as
	 * the decoded text's length, for example 14 for "payroll 2.1 10".
	 */
	int VLScgDecodeLicenseExt(int handle, String any_license_string, Pointer license_string,
			IntByReference license_string_buflen, Pointer codeT);

	/**
	 * Unlike the Ext form, codeT receives the address of a structure rather than being filled in
	 * place.
	 */
	int VLScgDecodeLicense(int handle, String any_license_string, Pointer license_string,
			int license_string_len, PointerByReference codeT);

	int VLScgDecodeLicenseRevocationTicket(String license_revocation_ticket_buffer,
			int license_revocation_ticket_buffer_size, String secret_key, int secret_key_length,
			Pointer revocation_ticket);
}
