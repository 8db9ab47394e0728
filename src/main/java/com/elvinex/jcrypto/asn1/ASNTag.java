package com.elvinex.jcrypto.asn1;

/**
 * A universal tag number with its name, naming the element type of a SEQUENCE OF.
 */
public class ASNTag {
	private int tag;
	private String name;

	public ASNTag(int tag, String name) {
		this.tag = tag;
		this.name = name;
	}
}
