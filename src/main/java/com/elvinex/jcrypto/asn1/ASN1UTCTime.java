/*
 * Represents a Date as UTCTime, tag 0x17, formatted yyMMddHHmmss with a literal Z.
 */
package com.elvinex.jcrypto.asn1;

import java.util.Date;

/**
 * UTCTime: YYMMDDHHMMSSZ.
 */
public class ASN1UTCTime extends ASN1Time {

	public ASN1UTCTime(Date date) {
		super(0x17, "yyMMddHHmmss'Z'", date);
	}
}
