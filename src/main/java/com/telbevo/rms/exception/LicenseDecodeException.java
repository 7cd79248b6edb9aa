package com.telbevo.rms.exception;

/**
 * Every failure of LSDCODEAPIHelper: code 0 for setup, -1 for a null argument, else the native
 * status.
 */
public class LicenseDecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public LicenseDecodeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
