package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

import java.security.PublicKey;

/**
 * SubjectPublicKeyInfo: the algorithm and the key, as a public key's X.509 encoding gives them.
 */
public class SubjectPublicKeyInfo implements ASN1Interface {

  private ASN1Object info;

  public SubjectPublicKeyInfo(PublicKey key) throws CoderException {
    info = DERCoder.decode(key.getEncoded());
  }

  public ASN1Object toASN1Object() {
    return info;
  }

  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
    info = obj;
  }
}
