package com.elvinex.jcrypto.asn1;

/**
 * A type that converts itself to and from its ASN.1 object.
 */
public interface ASN1Interface {

	public ASN1Object toASN1Object() throws ASN1Exception;

	public void fromASN1Object(ASN1Object obj) throws ASN1Exception;
}
