/*
 * Wraps an X.509 certificate held as a platform X509Certificate, which every getter, verify and
 * encoding method delegates to. A certificate arrives either as DER, parsed through
 * CertificateFactory, or as a TBSCertificate with a signature algorithm. On the second path, sign
 * encodes and signs the TBS, assembles the Certificate SEQUENCE and re-parses it through the DER
 * constructor to fill the same field. sign must succeed before any delegating method is called,
 * since until then the parsed certificate is null.
 */
package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate, read from its DER encoding or built from a TBSCertificate and signed.
 * Once it has its encoding, every X509Certificate method answers from the parsed DER.
 */
public class JCRYPTO_X509Certificate extends X509Certificate {

  /**
   * Null for certificates read from DER, so calling sign on one fails inside its try and surfaces
   * as CertificateException.
   */
  private TBSCertificate tbs;
  private AlgorithmIdentifier signatureAlgorithm;
  /**
   * Handed to Signature.setParameter when not null; null means the algorithm takes none.
   */
  private AlgorithmParameterSpec signatureParameters;
  /**
   * The platform parse of the final encoding, set by the DER constructor or by a successful sign.
   */
  private X509Certificate parsed;

  public JCRYPTO_X509Certificate(byte[] der) throws ASN1Exception {
    try {
      parsed = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(der));
    } catch (CertificateException e) {
      throw new ASN1Exception("JCRYPTO_X509Certificate - not a certificate", e);
    }
  }

  /**
   * A certificate still to be signed with sign.
   */
  public JCRYPTO_X509Certificate(TBSCertificate tbs, AlgorithmIdentifier signatureAlgorithm) {
    this.tbs = tbs;
    // Goes through the setter so the TBSCertificate's signature field carries the same identifier
    // as the outer signatureAlgorithm, which X.509 requires to match.
    setSignatureAlgorithm(signatureAlgorithm, null);
  }

  public static JCRYPTO_X509Certificate cast(X509Certificate certificate)
      throws CertificateException {
    // Returns the same object, not a copy, when it already is one; any other implementation is
    // rebuilt from its encoding.
    if (certificate instanceof JCRYPTO_X509Certificate) {
      return (JCRYPTO_X509Certificate) certificate;
    }
    try {
      return new JCRYPTO_X509Certificate(certificate.getEncoded());
    } catch (ASN1Exception e) {
      throw new CertificateException(e.getMessage(), e);
    }
  }

  /**
   * Sets the signature algorithm, in the TBSCertificate too, and any parameters it takes.
   */
  public void setSignatureAlgorithm(AlgorithmIdentifier algorithm,
      AlgorithmParameterSpec parameters) {
    signatureAlgorithm = algorithm;
    signatureParameters = parameters;
    // On a certificate read from DER only these fields change; the getters still answer from the
    // parsed encoding.
    if (tbs != null) {
      tbs.setSignature(algorithm);
    }
  }

  /**
   * Signs the TBSCertificate through java.security.Signature: the first installed provider
   * that takes the key signs.
   */
  public void sign(PrivateKey key) throws CertificateException {
    try {
      // The same ASN1Object is both encoded for signing and embedded in the result, so the signed
      // bytes and the stored TBS agree.
      ASN1Object tbsObject = tbs.toASN1Object();
      // signatureName turns the dotted identifier into a provider's standard name, falling back to
      // the identifier itself.
      Signature signer = Signature.getInstance(signatureName(signatureAlgorithm.getAlgorithm().toString()));
      if (signatureParameters != null) {
        signer.setParameter(signatureParameters);
      }
      signer.initSign(key);
      signer.update(DERCoder.encode(tbsObject));
      // Builds Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT
      // STRING }.
      ASN1Sequence cert = new ASN1Sequence();
      cert.addComponent(tbsObject);
      cert.addComponent(signatureAlgorithm);
      cert.addComponent(new ASN1BitString(signer.sign()));
      // Re-parsing through the DER constructor checks the assembled encoding; only its parsed
      // field is kept, and a parse failure leaves parsed unchanged.
      parsed = new JCRYPTO_X509Certificate(DERCoder.encode(cert)).parsed;
    } catch (Exception e) {
      throw new CertificateException("JCRYPTO_X509Certificate::sign() " + e.getMessage(), e);
    }
  }

  /**
   * The standard name of a signature algorithm identifier, as the installed providers know it.
   */
  public static String signatureName(String oid) {
    // Providers are tried in preference order; the first whose Signature service answers to the
    // identifier, as a name or an alias, supplies the name.
    for (Provider p : Security.getProviders()) {
      Provider.Service s = p.getService("Signature", oid);
      if (s != null) {
        return s.getAlgorithm();
      }
    }
    return oid;
  }

  /**
   * Decodes a fresh object from the DER on each call; a null parsed certificate also ends in
   * ASN1Exception.
   */
  public ASN1Object toASN1Object() throws ASN1Exception {
    try {
      return DERCoder.decode(toDER());
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  }

  public byte[] toDER() throws CertificateException {
    return parsed.getEncoded();
  }

  public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
    return parsed.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    parsed.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
      SignatureException {
    parsed.verify(key, sigProvider);
  }

  public String toString() {
    // Unlike the delegating getters, gives placeholder text instead of failing before sign has
    // run.
    return parsed == null ? "JCRYPTO_X509Certificate{unsigned}" : parsed.toString();
  }

  public PublicKey getPublicKey() {
    return parsed.getPublicKey();
  }

  public void checkValidity() throws java.security.cert.CertificateExpiredException,
      java.security.cert.CertificateNotYetValidException {
    parsed.checkValidity();
  }

  public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
      java.security.cert.CertificateNotYetValidException {
    parsed.checkValidity(date);
  }

  public int getVersion() {
    return parsed.getVersion();
  }

  public BigInteger getSerialNumber() {
    return parsed.getSerialNumber();
  }

  public Principal getIssuerDN() {
    // Both issuer and subject come back in their X500Principal forms rather than as the platform's
    // getIssuerDN and getSubjectDN results.
    return parsed.getIssuerX500Principal();
  }

  public Principal getSubjectDN() {
    return parsed.getSubjectX500Principal();
  }

  public Date getNotBefore() {
    return parsed.getNotBefore();
  }

  public Date getNotAfter() {
    return parsed.getNotAfter();
  }

  public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
    return parsed.getTBSCertificate();
  }

  public byte[] getSignature() {
    return parsed.getSignature();
  }

  public String getSigAlgName() {
    return parsed.getSigAlgName();
  }

  public String getSigAlgOID() {
    return parsed.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return parsed.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return parsed.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return parsed.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return parsed.getKeyUsage();
  }

  /**
   * Follows the X509Certificate contract: -1 when not a CA, otherwise the path length constraint,
   * or Integer.MAX_VALUE when none is set.
   */
  public int getBasicConstraints() {
    return parsed.getBasicConstraints();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return parsed.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return parsed.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return parsed.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return parsed.getExtensionValue(oid);
  }
}
