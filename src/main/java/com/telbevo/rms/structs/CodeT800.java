package com.telbevo.rms.structs;

import javolution.io.Struct;

/** The decoded license: feature name, version and number of licences. */
public final class CodeT800 extends CodeT {

	public final Struct.UTF8String szFeatureName = new UTF8String(64);

	public final Struct.UTF8String szVersion = new UTF8String(32);

	public final Struct.Unsigned32 ulNumOfLicenses = new Unsigned32();
}
