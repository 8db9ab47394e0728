/*
 * Builds a certificate with a two-bit KeyUsage through TestSupport.cert, reads its DER with the
 * JDK's X.509 factory and checks that the signature, version, algorithm and key usage match. It
 * also checks the conversion back to JCRYPTO_X509Certificate and the KeyUsage value round trip.
 */
package com.elvinex.jpkiplus.x509;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.Test;

public class CertificateTest {

  @Test
  public void signedCertificateReadAndVerifiedByTheJdk() throws Exception {
    KeyUsage ku = new KeyUsage();
    // Bits 0 and 2 are digitalSignature and keyEncipherment, as the toString and getKeyUsage
    // checks below confirm.
    ku.setField(0, true);
    ku.setField(2, true);
    JCRYPTO_X509Certificate c = TestSupport.cert("CN=Test User, O=Example",
        TestSupport.rsa().getPublic(), "CN=Test User, O=Example", TestSupport.rsa().getPrivate(), ku);
    X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(c.toDER()));
    // Subject and issuer are the same name and the key pair is the same, so the certificate checks
    // against its own public key.
    jdk.verify(TestSupport.rsa().getPublic());
    c.verify(c.getPublicKey());
    assertEquals("CN=Test User,O=Example", jdk.getSubjectX500Principal().getName());
    assertEquals(3, jdk.getVersion());
    assertEquals("SHA1withRSA", jdk.getSigAlgName());
    assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false, false},
        jdk.getKeyUsage());
    assertEquals("DigitalSignature, KeyEncipherment", ku.toString());
    // cast() turns the JDK object back into an equal JCRYPTO certificate.
    assertEquals(c, JCRYPTO_X509Certificate.cast(jdk));
    KeyUsage back = new KeyUsage();
    back.setExtensionValue(ku.getExtensionValue());
    assertEquals(ku, back);
  }
}
