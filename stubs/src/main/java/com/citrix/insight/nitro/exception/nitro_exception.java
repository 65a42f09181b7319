// Stand-in for com.citrix.insight.nitro.exception.nitro_exception of the NetScaler Insight Center NITRO
// Java SDK, not served by any registry: the error a NITRO call answers (errorcode and message).
package com.citrix.insight.nitro.exception;

public class nitro_exception extends Exception {

	private final int errorcode;

	public nitro_exception(String message, int errorcode) {
		super(message);
		this.errorcode = errorcode;
	}

	public int getErrorCode() {
		return errorcode;
	}

	public String toString() {
		return "com.citrix.insight.nitro.exception.nitro_exception: " + getMessage() + " (errorcode=" + errorcode + ")";
	}
}
