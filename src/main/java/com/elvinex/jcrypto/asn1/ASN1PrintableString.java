/*
 * String type with tag 0x13, encoded through ISO-8859-1 by ASN1String.
 */
package com.elvinex.jcrypto.asn1;

/**
 * PrintableString.
 */
public class ASN1PrintableString extends ASN1String {

	public ASN1PrintableString(String value) {
		super(0x13, value);
	}
}
