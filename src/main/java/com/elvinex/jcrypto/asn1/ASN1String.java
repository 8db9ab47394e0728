/*
 * Base for string types; it keeps the tag, the text and a character set, which is ISO-8859-1
 * unless a subclass gives another. Text and content octets are converted through that set.
 */
package com.elvinex.jcrypto.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base of the string types: a tag, a character set and the Java string.
 */
public abstract class ASN1String extends ASN1Object {
	private int tag;
	private Charset charset;
	private String value;

	protected ASN1String(int tag, String value, Charset charset) {
		this.tag = tag;
		this.value = value;
		this.charset = charset;
	}

	protected ASN1String(int tag, String value) {
		this(tag, value, StandardCharsets.ISO_8859_1);
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getContents() {
		// String.getBytes replaces characters the set cannot represent rather than refusing them.
		return value.getBytes(charset);
	}

	public void setContents(byte[] contents) {
		value = new String(contents, charset);
	}
}
