/*
 * OCTET STRING with identifier 0x04; the content octets are the held array itself in both
 * directions, with no copy made.
 */
package com.elvinex.jcrypto.asn1;

/**
 * OCTET STRING.
 */
public class ASN1OctetString extends ASN1Object {
	private byte[] value;

	public ASN1OctetString(byte[] value) {
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}

	public int getTag() {
		return 0x04;
	}

	public byte[] getContents() {
		return value;
	}

	public void setContents(byte[] contents) {
		value = contents;
	}
}
