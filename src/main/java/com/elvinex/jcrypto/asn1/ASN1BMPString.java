package com.elvinex.jcrypto.asn1;

import java.nio.charset.StandardCharsets;

/**
 * BMPString: two octets a character, high octet first.
 */
public class ASN1BMPString extends ASN1String {

	public ASN1BMPString(String value) {
		super(0x1e, value, StandardCharsets.UTF_16BE);
	}
}
