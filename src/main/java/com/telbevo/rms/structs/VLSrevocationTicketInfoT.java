package com.telbevo.rms.structs;

import javolution.io.Struct;

/** The decoded revocation ticket: feature name, version and number of licences revoked. */
public final class VLSrevocationTicketInfoT extends BaseStruct {

	public final Struct.UTF8String szFeatureName = new UTF8String(64);

	public final Struct.UTF8String szVersion = new UTF8String(32);

	public final Struct.Unsigned32 ulNumOfRevokedLicenses = new Unsigned32();
}
