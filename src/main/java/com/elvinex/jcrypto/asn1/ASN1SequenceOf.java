package com.elvinex.jcrypto.asn1;

/**
 * SEQUENCE OF: components of the one element type given.
 */
public class ASN1SequenceOf extends ASN1Sequence {
	private ASNTag elementType;

	public ASN1SequenceOf(ASNTag elementType) {
		this.elementType = elementType;
	}
}
