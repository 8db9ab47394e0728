/*
 * Time type with tag 0x18 that formats a date with a four-digit year, in UTC.
 */
package com.elvinex.jcrypto.asn1;

import java.util.Date;

/**
 * GeneralizedTime: YYYYMMDDHHMMSSZ.
 */
public class ASN1GeneralizedTime extends ASN1Time {

	public ASN1GeneralizedTime(Date date) {
		super(0x18, "yyyyMMddHHmmss'Z'", date);
	}
}
