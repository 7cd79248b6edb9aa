/*
 * Exercises each decode call against a fresh handle that is opened before every test and closed
 * after it, with the library loaded once for the class. The text buffer, length and code structure
 * are shared by the calls within one test. Failures are checked by their status code, and
 * sometimes by their message, through assertFails.
 */
package com.telbevo.rms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbevo.rms.exception.LicenseDecodeException;
import com.telbevo.rms.structs.CodeT800;
import com.telbevo.rms.structs.Handle32;
import com.telbevo.rms.structs.Int32Buffer;
import com.telbevo.rms.structs.NativeStringBuffer;
import com.telbevo.rms.structs.VLSrevocationTicketInfoT;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs in a JVM of its own (see the pom), against the stand-in in stubs/. */
class LSDCODEAPIHelperDecodeTest {

	private Handle32 handle;
	private final NativeStringBuffer text = new NativeStringBuffer();
	private final Int32Buffer length = new Int32Buffer();
	private final CodeT800 code = new CodeT800();

	@BeforeAll
	static void load() throws LicenseDecodeException {
		LSDCODEAPIHelper.init("src/main/resources/lsdecode.properties");
	}

	@BeforeEach
	void open() throws LicenseDecodeException {
		handle = new Handle32();
		LSDCODEAPIHelper.VLScgInitialize(handle);
		// Matches the text buffer's 1024 characters, and is reset for each test because successful
		// decodes write the length back.
		length.set(1024);
	}

	@AfterEach
	void close() throws LicenseDecodeException {
		LSDCODEAPIHelper.VLScgCleanup(handle);
	}

	/**
	 * Returns the exception so that callers can also check its message.
	 */
	private static LicenseDecodeException assertFails(int code, Executable call) {
		LicenseDecodeException e = assertThrows(LicenseDecodeException.class, call);
		assertEquals(code, e.getCode());
		return e;
	}

	private void assertDecoded(String feature, String version, long licences) {
		assertEquals(feature, code.szFeatureName.get());
		assertEquals(version, code.szVersion.get());
		assertEquals(licences, code.ulNumOfLicenses.get());
	}

	@Test
	void aClosedHandleCannotBeClosedAgain() throws LicenseDecodeException {
		Handle32 other = new Handle32();
		LSDCODEAPIHelper.VLScgInitialize(other);
		assertEquals(0, LSDCODEAPIHelper.VLScgCleanup(other));

		LicenseDecodeException e = assertFails(1, () -> LSDCODEAPIHelper.VLScgCleanup(other));
		// The expected message is the native text, then the names of both failing calls,
		// VLScgGetErrorMessage and VLScgCleanup, each after a colon.
		assertEquals("Invalid decoder handle " + other.handle.get() + ".:VLScgGetErrorMessage:VLScgCleanup", e.getMessage());
	}

	@Test
	void decodeLicenseExtFillsTheCallersStructure() throws LicenseDecodeException {
		// The leading space and the doubled space disappear: the text comes back as "payroll 2.1
		// 10", and the length becomes its 14 characters.
		LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, " payroll  2.1 10", text, length, code);

		assertDecoded("payroll", "2.1", 10);
		assertEquals("payroll 2.1 10", text.buffer.get());
		assertEquals(14, length.get());
	}

	@Test
	void decodeLicenseHandsBackTheHandlesStructure() throws LicenseDecodeException {
		// A capacity of 8 holds the 7 characters of "payroll" plus a terminator, so only the
		// feature name comes back, while the structure is still filled in full.
		LSDCODEAPIHelper.VLScgDecodeLicense(handle, "payroll 2.1 10", text, 8, code);

		assertDecoded("payroll", "2.1", 10);
		assertEquals("payroll", text.buffer.get());
	}

	@Test
	void resetClearsADecodedStructure() throws LicenseDecodeException {
		LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, "payroll 2.1 10", text, length, code);
		// Reset empties both strings and sets the count to 0.
		LSDCODEAPIHelper.VLScgReset(handle, code);

		assertDecoded("", "", 0);
	}

	@Test
	void failedDecodesLeaveTheirMessageOnTheHandle() throws LicenseDecodeException {
		// The exception message holds only the call's name; the native explanation has to be read
		// from the handle afterwards.
		assertEquals(":VLScgDecodeLicenseExt", assertFails(3,
				() -> LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, "payroll", text, length, code)).getMessage());
		LSDCODEAPIHelper.VLScgGetErrorMessage(handle, text, 1024);
		assertEquals("Malformed license 'payroll': expected <feature> <version> <licences>.", text.buffer.get());

		// A null license, a negative count and an extra token are all rejected as malformed, with
		// status 3.
		assertFails(3, () -> LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, null, text, length, code));
		assertFails(3, () -> LSDCODEAPIHelper.VLScgDecodeLicense(handle, "payroll 2.1 -10", text, 1024, code));
		assertFails(3, () -> LSDCODEAPIHelper.VLScgDecodeLicense(handle, "payroll 2.1 10 extra", text, 1024, code));

		// A capacity of exactly the 14 decoded characters fails with status 4; the length keeps
		// its value and the structure stays empty.
		length.set(14);
		assertFails(4, () -> LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, "payroll 2.1 10", text, length, code));
		assertEquals(14, length.get());
		assertDecoded("", "", 0);
	}

	@Test
	void revocationTicketsNeedTheirSecretKey() throws LicenseDecodeException {
		String ticket = "payroll 2.1 3 fcbeee00";
		VLSrevocationTicketInfoT info = new VLSrevocationTicketInfoT();
		LSDCODEAPIHelper.VLScgDecodeLicenseRevocationTicket(ticket, ticket.length(), "secret", 6, info);

		assertEquals("payroll", info.szFeatureName.get());
		assertEquals("2.1", info.szVersion.get());
		assertEquals(3, info.ulNumOfRevokedLicenses.get());

		assertFails(6, () -> LSDCODEAPIHelper.VLScgDecodeLicenseRevocationTicket(ticket, ticket.length(), "secreT", 6, info));
		// Cutting the ticket to its first 13 characters, "payroll 2.1 3", gives status 5, while a
		// wrong key gives 6.
		assertFails(5, () -> LSDCODEAPIHelper.VLScgDecodeLicenseRevocationTicket(ticket, 13, "secret", 6, info));
	}

	@Test
	void nullArgumentsAreRejectedWithMinusOne() {
		// Each call with a null argument fails with -1, the code LicenseDecodeException gives to
		// null arguments.
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgInitialize(null));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgCleanup(null));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgReset(handle, null));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgGetErrorMessage(handle, null, 1024));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, "payroll 2.1 10", text, null, code));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgDecodeLicense(handle, null, text, 1024, code));
		assertFails(-1, () -> LSDCODEAPIHelper.VLScgDecodeLicenseRevocationTicket("", 0, "", 0, null));
	}
}
