/*
 * Keeps the fields of a certificate's to-be-signed part and builds them, in their fixed order,
 * into an ASN.1 SEQUENCE. setExtensions and setSignature replace those two parts after
 * construction, and toASN1Object uses whatever is set when it is called. The optional parts are
 * left out: the version when it is 0, and the unique IDs and extensions when they are null.
 * Context tags go on a copy made by a DER encode and decode, not on the object passed in.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;

import java.math.BigInteger;

/**
 * The to-be-signed part of an X.509 certificate.
 */
public class TBSCertificate {

  /**
   * The encoded version number, not the displayed one; 0 is left out of the encoding.
   */
  private int version;
  private BigInteger serialNumber;
  private AlgorithmIdentifier signature;
  private Name issuer;
  private Validity validity;
  private Name subject;
  private SubjectPublicKeyInfo subjectPublicKeyInfo;
  private ASN1BitString issuerUniqueID;
  private ASN1BitString subjectUniqueID;
  private JCRYPTO_X509Extensions extensions;

  /**
   * @param version the encoded version: 0 for v1, 2 for v3
   * @param issuerUniqueID the issuer's unique ID, or null
   * @param subjectUniqueID the subject's unique ID, or null
   * @param extensions the extensions, or null
   */
  public TBSCertificate(int version, BigInteger serialNumber, AlgorithmIdentifier signature,
      Name issuer, Validity validity, Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo,
      ASN1BitString issuerUniqueID, ASN1BitString subjectUniqueID,
      JCRYPTO_X509Extensions extensions) {
    this.version = version;
    this.serialNumber = serialNumber;
    this.signature = signature;
    this.issuer = issuer;
    this.validity = validity;
    this.subject = subject;
    this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    this.issuerUniqueID = issuerUniqueID;
    this.subjectUniqueID = subjectUniqueID;
    this.extensions = extensions;
  }

  public void setExtensions(JCRYPTO_X509Extensions extensions) {
    this.extensions = extensions;
  }

  public void setSignature(AlgorithmIdentifier signature) {
    this.signature = signature;
  }

  public ASN1Object toASN1Object() throws ASN1Exception {
    ASN1Sequence tbs = new ASN1Sequence();
    // Version 0 is the default and is not written, and any other value goes under explicit tag
    // [0]; version 2 becomes [0] INTEGER 2.
    if (version != 0) {
      ASN1Object v = new ASN1Integer(version);
      v.setExplicit(0);
      tbs.addComponent(v);
    }
    tbs.addComponent(new ASN1Integer(serialNumber));
    tbs.addComponent(signature);
    tbs.addComponent(issuer.toASN1Object());
    tbs.addComponent(validity.toASN1Object());
    tbs.addComponent(subject.toASN1Object());
    tbs.addComponent(subjectPublicKeyInfo.toASN1Object());
    // The unique IDs take implicit tags [1] and [2], which replace the BIT STRING tag.
    if (issuerUniqueID != null) {
      tbs.addComponent(tagged(issuerUniqueID, 1, false));
    }
    if (subjectUniqueID != null) {
      tbs.addComponent(tagged(subjectUniqueID, 2, false));
    }
    // The extensions are wrapped in explicit tag [3], which keeps their own SEQUENCE tag inside.
    if (extensions != null) {
      tbs.addComponent(tagged(extensions.toASN1Object(), 3, true));
    }
    return tbs;
  }

  /** A copy of the object carrying the context tag. */
  private static ASN1Object tagged(ASN1Object obj, int tag, boolean explicit)
      throws ASN1Exception {
    try {
      // Tagging the re-decoded copy leaves the fields untagged, so a second toASN1Object call tags
      // each part once again and not twice.
      ASN1Object copy = DERCoder.decode(DERCoder.encode(obj));
      if (explicit) {
        copy.setExplicit(tag);
      } else {
        copy.setImplicit(tag);
      }
      return copy;
    } catch (CoderException e) {
      // A coder failure in either direction comes back as an ASN1Exception.
      throw new ASN1Exception(e);
    }
  }
}
