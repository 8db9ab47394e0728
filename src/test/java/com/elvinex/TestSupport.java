/*
 * Builds shared test material: one RSA key pair, X.500 names and certificates signed by a given
 * key. The pair is made on the first call and cached, and selfSigned uses it as both the subject
 * key and the issuer key, so every self-signed certificate shares it.
 */
package com.elvinex;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import javax.security.auth.x500.X500Principal;

/** Keys, names and certificates for the tests. */
public final class TestSupport {
  private static KeyPair rsa;

  /**
   * Synchronized so that concurrent first calls still create only one pair.
   */
  public static synchronized KeyPair rsa() throws Exception {
    if (rsa == null) {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(1024);
      rsa = g.generateKeyPair();
    }
    return rsa;
  }

  public static Name name(String dn) throws Exception {
    Name n = new Name();
    // The DN goes through X500Principal to DER and is decoded back into the library's Name.
    n.fromASN1Object(DERCoder.decode(new X500Principal(dn).getEncoded()));
    return n;
  }

  /** A v3 certificate for the key, signed with SHA1withRSA by the issuer's key. */
  public static JCRYPTO_X509Certificate cert(String subject, PublicKey key, String issuer,
      PrivateKey issuerKey, Extension ext) throws Exception {
    AlgorithmIdentifier alg =
        new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"), new ASN1Null());
    // Version value 2 encodes an X.509 v3 certificate, and the serial is taken from
    // System.nanoTime.
    TBSCertificate tbs = new TBSCertificate(2, BigInteger.valueOf(System.nanoTime()), alg,
        name(issuer), new Validity(1), name(subject), new SubjectPublicKeyInfo(key), null, null,
        null);
    if (ext != null) {
      JCRYPTO_X509Extensions exts = new JCRYPTO_X509Extensions();
      exts.addExtension(ext);
      tbs.setExtensions(exts);
    }
    // The same algorithm identifier goes into the TBS part and the outer certificate, as X.509
    // requires the two to match.
    JCRYPTO_X509Certificate c = new JCRYPTO_X509Certificate(tbs, alg);
    c.sign(issuerKey);
    return c;
  }

  public static JCRYPTO_X509Certificate selfSigned(String dn) throws Exception {
    return cert(dn, rsa().getPublic(), dn, rsa().getPrivate(), null);
  }
}
