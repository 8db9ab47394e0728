package com.elvinex.jcrypto.asn1;

/**
 * BIT STRING: the bits, first bit in the high bit of the first octet, and the unused bit count.
 */
public class ASN1BitString extends ASN1Object {
	private byte[] value;
	private int unusedBits;

	public ASN1BitString(byte[] value) {
		this(value, 0);
	}

	public ASN1BitString(byte[] value, int unusedBits) {
		this.value = value;
		this.unusedBits = unusedBits;
	}

	public byte[] getValue() {
		return value;
	}

	public int getTag() {
		return 0x03;
	}

	public byte[] getContents() {
		byte[] c = new byte[value.length + 1];
		c[0] = (byte)unusedBits;
		System.arraycopy(value, 0, c, 1, value.length);
		return c;
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		if (contents.length == 0 || contents[0] > 7) {
			throw new ASN1Exception("bad BIT STRING");
		}
		unusedBits = contents[0];
		value = new byte[contents.length - 1];
		System.arraycopy(contents, 1, value, 0, value.length);
	}
}
