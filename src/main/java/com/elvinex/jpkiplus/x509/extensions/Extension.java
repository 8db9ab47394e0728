package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;

import java.util.Arrays;

/**
 * Base of the X.509 and OCSP extensions: an identifier and a value, DER-encoded in an OCTET
 * STRING. toASN1Object and fromASN1Object work on the value's ASN.1 object.
 */
public abstract class Extension implements ASN1Interface {

	private ASN1ObjectIdentifier oid;

	public Extension(ASN1ObjectIdentifier oid) {
		this.oid = oid;
	}

	public ASN1ObjectIdentifier getOID() {
		return oid;
	}

	public abstract ASN1OctetString getExtensionValue() throws ExtensionsException;

	public abstract void setExtensionValue(ASN1OctetString valueOctets) throws ExtensionsException;

	public ASN1Object toASN1Object() throws ASN1Exception {
		try {
			return DERCoder.decode(getExtensionValue().getValue());
		} catch (Exception e) {
			throw new ASN1Exception("Extension::toASN1Object()", e);
		}
	}

	public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
		try {
			setExtensionValue(new ASN1OctetString(DERCoder.encode(obj)));
		} catch (Exception e) {
			throw new ASN1Exception("Extension::fromASN1Object()", e);
		}
	}

	/**
	 * Extensions are equal when their identifiers and encoded values are.
	 */
	public boolean equals(Object o) {
		try {
			return o instanceof Extension && oid.equals(((Extension)o).oid)
				&& Arrays.equals(getExtensionValue().getValue(), ((Extension)o).getExtensionValue().getValue());
		} catch (ExtensionsException e) {
			return false;
		}
	}

	public int hashCode() {
		return oid.hashCode();
	}
}
