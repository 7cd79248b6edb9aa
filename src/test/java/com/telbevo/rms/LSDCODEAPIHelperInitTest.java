/*
 * Loads the library named in the shipped configuration and checks that it works and that its
 * resolved path is published as a system property. A second init then fails with setup code 0,
 * whatever it is given.
 */
package com.telbevo.rms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbevo.rms.exception.LicenseDecodeException;
import com.telbevo.rms.structs.Handle32;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (see the pom): the library loads once per process. */
class LSDCODEAPIHelperInitTest {

	@Test
	void initLoadsTheLibraryNamedInTheShippedConfigurationOnce() throws Exception {
		LSDCODEAPIHelper.init("src/main/resources/lsdecode.properties");

		// After init, the property holds the canonical path of target/libdecod.so.
		assertEquals(new File("target/libdecod.so").getCanonicalPath(), System.getProperty("rms.decode.library.name"));
		Handle32 handle = new Handle32();
		assertEquals(0, LSDCODEAPIHelper.VLScgInitialize(handle));
		assertNotEquals(0, handle.handle.get());

		LicenseDecodeException again = assertThrows(LicenseDecodeException.class,
				() -> LSDCODEAPIHelper.init(new ByteArrayInputStream(new byte[0])));
		assertEquals(0, again.getCode());
		assertEquals("License Decode Library is already loaded.", again.getMessage());
	}
}
