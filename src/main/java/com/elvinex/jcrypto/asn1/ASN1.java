/*
 * Tag numbers only, without class or constructed bits: SEQUENCE is 16 here, while
 * ASN1Sequence.getTag gives 0x30.
 */
package com.elvinex.jcrypto.asn1;

/**
 * Universal tag numbers.
 */
public final class ASN1 {
	public static final int OCTET_STRING = 4;
	public static final int SEQUENCE = 16;
}
