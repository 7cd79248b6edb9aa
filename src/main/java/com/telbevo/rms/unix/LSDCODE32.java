/*
 * Loads the decode API from a native library through JNA, taking the path from
 * rms.decode.library.name or a relative default, and serializes calls across threads.
 */
package com.telbevo.rms.unix;

import com.telbevo.rms.InterfaceLSDCODEAPI;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface LSDCODE32 extends InterfaceLSDCODEAPI, Library {
	LSDCODE32 INSTANCE = (LSDCODE32) Native.synchronizedLibrary(Native.loadLibrary(
			System.getProperty("rms.decode.library.name", "./lib/libdecod"), LSDCODE32.class));
}
