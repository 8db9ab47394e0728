package com.elvinex.jcrypto.asn1;

/**
 * VisibleString: printable ASCII only; any other character is refused.
 */
public class ASN1VisibleString extends ASN1String {

	public ASN1VisibleString(String value) throws ASN1Exception {
		super(0x1a, value);
		for (int i = 0; value != null && i < value.length(); i++) {
			if (value.charAt(i) < 0x20 || value.charAt(i) > 0x7e) {
				throw new ASN1Exception("not a VisibleString character at " + i);
			}
		}
	}
}
