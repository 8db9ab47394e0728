/*
 * NULL with identifier 0x05 and no content; decoding refuses any content octets, so 05 01 00
 * fails.
 */
package com.elvinex.jcrypto.asn1;

/**
 * NULL.
 */
public class ASN1Null extends ASN1Object {

	public int getTag() {
		return 0x05;
	}

	public byte[] getContents() {
		return new byte[0];
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		if (contents.length != 0) {
			throw new ASN1Exception("NULL with content");
		}
	}
}
