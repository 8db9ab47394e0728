package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name, held as its RDNSequence. A new Name is empty; fromASN1Object
 * reads a decoded one, for example from X500Principal#getEncoded.
 */
public class Name implements ASN1Interface {

  private ASN1Object rdnSequence = new ASN1Sequence();

  public ASN1Object toASN1Object() {
    return rdnSequence;
  }

  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
    if (!(obj instanceof ASN1Sequence)) {
      throw new ASN1Exception("Name::fromASN1Object() - a SEQUENCE is expected");
    }
    rdnSequence = obj;
  }

  /**
   * The name in RFC 2253 form, for example CN=Test User,O=Example.
   */
  public String toString() {
    try {
      return new X500Principal(DERCoder.encode(rdnSequence)).getName();
    } catch (Exception e) {
      return "Name{" + e.getMessage() + "}";
    }
  }
}
