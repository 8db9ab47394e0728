package com.elvinex.jcrypto.asn1;

/**
 * Thrown when an ASN.1 object cannot be built, read or encoded.
 */
public class ASN1Exception extends Exception {

	public ASN1Exception(String message) {
		super(message);
	}

	public ASN1Exception(Throwable cause) {
		super(cause);
	}

	public ASN1Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
