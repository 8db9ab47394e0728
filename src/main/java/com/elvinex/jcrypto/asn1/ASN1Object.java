package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.coders.DERCoder;

import java.util.Arrays;

/**
 * Base of the ASN.1 object model. An object knows its identifier octet and its content octets;
 * DERCoder adds the length and any context tag set with setExplicit or setImplicit.
 */
public abstract class ASN1Object {

	private int explicitTag = -1;
	private int implicitTag = -1;
	private boolean optional = false;
	private byte[] berBytes = null;

	/**
	 * The identifier octet: class, constructed bit and tag number.
	 */
	public abstract int getTag();

	/**
	 * The content octets of the DER encoding.
	 */
	public abstract byte[] getContents() throws ASN1Exception;

	/**
	 * Fills this object from its content octets.
	 */
	public abstract void setContents(byte[] contents) throws ASN1Exception;

	public ASN1Object getComponent(int index) throws ASN1Exception {
		throw new ASN1Exception(getClass().getName() + " has no component " + index);
	}

	public int getNumberOfComponents() {
		return 0;
	}

	/** Wraps the encoding in a constructed context tag [tag]. */
	public void setExplicit(int tag) {
		explicitTag = tag;
	}

	/** Replaces the identifier octet with the context tag [tag]. */
	public void setImplicit(int tag) {
		implicitTag = tag;
	}

	public int getExplicitTag() {
		return explicitTag;
	}

	public int getImplicitTag() {
		return implicitTag;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * The context tag number of this object, or -1 when it carries none.
	 */
	public int taggedValue() {
		return explicitTag >= 0 ? explicitTag : implicitTag;
	}

	/**
	 * Makes the given bytes, already a complete encoding, stand for this object.
	 */
	public void setBERBytes(byte[] ber) {
		berBytes = ber;
	}

	public byte[] getBERBytes() {
		return berBytes;
	}

	public boolean equals(Object o) {
		try {
			return o instanceof ASN1Object
				&& Arrays.equals(DERCoder.encode(this), DERCoder.encode((ASN1Object)o));
		} catch (Exception e) {
			return false;
		}
	}

	public int hashCode() {
		try {
			return Arrays.hashCode(DERCoder.encode(this));
		} catch (Exception e) {
			return 0;
		}
	}
}
