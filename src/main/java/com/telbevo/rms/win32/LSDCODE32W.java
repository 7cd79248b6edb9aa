/*
 * Windows binding of the same decode API using the stdcall convention, with the library path from
 * rms.decode.library.name and calls made one at a time.
 */
package com.telbevo.rms.win32;

import com.telbevo.rms.InterfaceLSDCODEAPI;
import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

public interface LSDCODE32W extends StdCallLibrary, InterfaceLSDCODEAPI {
	LSDCODE32W INSTANCE = (LSDCODE32W) Native.synchronizedLibrary(Native.loadLibrary(
			System.getProperty("rms.decode.library.name", "./lib/win/lsdcod32"), LSDCODE32W.class));
}
