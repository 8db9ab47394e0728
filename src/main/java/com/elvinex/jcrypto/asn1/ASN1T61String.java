/*
 * Holds a T61String value under universal tag 0x14 through ASN1String's two-argument constructor.
 */
package com.elvinex.jcrypto.asn1;

/**
 * T61String.
 */
public class ASN1T61String extends ASN1String {

	public ASN1T61String(String value) {
		super(0x14, value);
	}
}
