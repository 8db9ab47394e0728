package com.elvinex.jcrypto.asn1;

/**
 * A decoded element whose type the decoder does not know, most often a context-tagged one: its
 * identifier octet and content octets as read. A constructed one reads its content as components;
 * DERCoder.decodeExplicit and decodeImplicit give the tagged value.
 */
public class ASN1ContextSpecific extends ASN1Sequence {
	private int tag;
	private byte[] contents;

	public ASN1ContextSpecific(int tag, byte[] contents) throws ASN1Exception {
		this.tag = tag;
		this.contents = contents;
		if ((tag & 0x20) != 0) {
			super.setContents(contents);
		}
	}

	/**
	 * The first component: the value of an explicitly tagged element.
	 */
	public ASN1Object getValue() throws ASN1Exception {
		return getComponent(0);
	}

	public int taggedValue() {
		return (tag & 0xc0) == 0x80 ? tag & 0x1f : super.taggedValue();
	}

	public int getTag() {
		return tag;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}
}
