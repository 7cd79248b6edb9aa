/*
 * Checks setup errors, all of code 0, in a process where no library is loaded: a call made before
 * init, and each stage of a bad configuration.
 */
package com.telbevo.rms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbevo.rms.exception.LicenseDecodeException;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs in a JVM of its own (see the pom), in which no library is loaded. */
class LSDCODEAPIHelperSetupErrorTest {

	private static void assertSetupError(String message, Executable call) {
		LicenseDecodeException e = assertThrows(LicenseDecodeException.class, call);
		assertEquals(0, e.getCode());
		assertEquals(message, e.getMessage());
	}

	/**
	 * Builds a configuration holding only the library key, set to the given name.
	 */
	private static Properties library(String name) {
		Properties configuration = new Properties();
		configuration.setProperty("rms.decode.library.name", name);
		return configuration;
	}

	@Test
	void callsBeforeInitFailEvenWithNullArguments() {
		// A null handle would normally give -1; here the not-initialized error is reported
		// instead, so that check comes first.
		assertSetupError("License Decode Library is not initialized:VLScgInitialize",
				() -> LSDCODEAPIHelper.VLScgInitialize(null));
	}

	@Test
	void badConfigurationsFailAndLoadNothing() {
		// Bad configurations are tried in turn: a missing file, a missing key, an empty value and
		// a path with no library. Each must load nothing, or the next call would report the
		// library as already loaded.
		assertSetupError("Configuration file missing.properties not found.",
				() -> LSDCODEAPIHelper.init("missing.properties"));
		assertSetupError("Property key missing in configuration file.",
				() -> LSDCODEAPIHelper.init(new ByteArrayInputStream("other=x".getBytes())));
		assertSetupError("Property value missing for rms.decode.library.name in configuration file.",
				() -> LSDCODEAPIHelper.init(library("")));
		assertSetupError("License Libary is not present at the path set in configuration file.",
				() -> LSDCODEAPIHelper.init(library("target/nothing")));
	}
}
