package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
 * Base of the certificate policy qualifiers: the qualifier's identifier and its ASN.1 value.
 */
public abstract class Qualifier implements ASN1Interface {

  private ASN1ObjectIdentifier qualifierId;

  protected Qualifier(ASN1ObjectIdentifier qualifierId) {
    this.qualifierId = qualifierId;
  }
}
