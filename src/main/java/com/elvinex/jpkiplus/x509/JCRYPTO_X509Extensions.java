package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

/**
 * The Extensions of a certificate: a SEQUENCE of Extension { extnID, critical DEFAULT FALSE,
 * extnValue OCTET STRING }.
 */
public class JCRYPTO_X509Extensions implements ASN1Interface {

  private ASN1Object extensions = new ASN1Sequence();

  /**
   * Adds the extension, not critical.
   */
  public void addExtension(Extension extension) throws ExtensionsException, ASN1Exception {
    ASN1Sequence ext = new ASN1Sequence();
    ext.addComponent(extension.getOID());
    ext.addComponent(extension.getExtensionValue());
    ((ASN1Sequence) extensions).addComponent(ext);
  }

  /**
   * The encoded value of the extension with the identifier, or null when there is none.
   */
  public ASN1OctetString getExtensionValue(ASN1ObjectIdentifier oid) throws ASN1Exception {
    for (int i = 0; i < extensions.getNumberOfComponents(); i++) {
      ASN1Object ext = extensions.getComponent(i);
      if (ext.getComponent(0).equals(oid)) {
        return (ASN1OctetString) ext.getComponent(ext.getNumberOfComponents() - 1);
      }
    }
    return null;
  }

  public ASN1Object toASN1Object() {
    return extensions;
  }

  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
    if (!(obj instanceof ASN1Sequence)) {
      throw new ASN1Exception("JCRYPTO_X509Extensions::fromASN1Object() - a SEQUENCE is expected");
    }
    extensions = obj;
  }
}
