/*
 * Holds an INTEGER as a BigInteger; the content octets are its two's-complement bytes from
 * toByteArray, read back the same way.
 */
package com.elvinex.jcrypto.asn1;

import java.math.BigInteger;

/**
 * INTEGER, in two's complement with the fewest octets.
 */
public class ASN1Integer extends ASN1Object {
	private BigInteger value;

	public ASN1Integer(int value) {
		this(BigInteger.valueOf(value));
	}

	public ASN1Integer(BigInteger value) {
		this.value = value;
	}

	public BigInteger getValue() {
		return value;
	}

	public int getIntValue() throws ASN1Exception {
		// bitLength leaves out the sign bit, so any int passes: 2147483647 has bitLength 31, while
		// 2147483648 has 32 and throws.
		if (value.bitLength() > 31) {
			throw new ASN1Exception("INTEGER " + value + " does not fit an int");
		}
		return value.intValue();
	}

	public int getTag() {
		return 0x02;
	}

	public byte[] getContents() {
		return value.toByteArray();
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		// Empty content would make new BigInteger throw NumberFormatException; it is turned into
		// ASN1Exception here.
		if (contents.length == 0) {
			throw new ASN1Exception("INTEGER without content");
		}
		value = new BigInteger(contents);
	}
}
