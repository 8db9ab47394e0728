package com.elvinex.jcrypto.asn1;

/**
 * Universal tag numbers.
 */
public final class ASN1 {
	public static final int INTEGER = 2;
	public static final int BIT_STRING = 3;
	public static final int OCTET_STRING = 4;
	public static final int SEQUENCE = 16;
	public static final int SET = 17;
}
