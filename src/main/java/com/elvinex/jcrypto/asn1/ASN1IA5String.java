/*
 * String type with tag 0x16, encoded through ISO-8859-1 by ASN1String.
 */
package com.elvinex.jcrypto.asn1;

/**
 * IA5String.
 */
public class ASN1IA5String extends ASN1String {

	public ASN1IA5String(String value) {
		super(0x16, value);
	}
}
