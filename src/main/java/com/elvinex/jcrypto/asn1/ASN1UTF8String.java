/*
 * Holds a UTF8String value under universal tag 0x0c, passing UTF-8 as ASN1String's charset.
 */
package com.elvinex.jcrypto.asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTF8String.
 */
public class ASN1UTF8String extends ASN1String {

	public ASN1UTF8String(String value) {
		super(0x0c, value, StandardCharsets.UTF_8);
	}
}
