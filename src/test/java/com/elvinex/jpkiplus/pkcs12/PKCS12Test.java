/*
 * Checks the PKCS#12 code in two layers, both through the JCRYPTO provider. First, an
 * AuthenticatedSafe in each protection mode is wrapped in a PFX, DER-encoded, decoded and opened
 * again. Second, the "PKCS12" KeyStore stores and reloads entries, rejects a wrong password or a
 * changed MAC, and reads a resource file. setUp must run first: it registers the provider and
 * builds the CA and end-entity certificates that twoBags() and both keystore tests use.
 */
package com.elvinex.jpkiplus.pkcs12;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;

public class PKCS12Test {
  /**
   * Built once per class; ee is signed by caKeys, so the chain {ee, ca} is consistent.
   */
  static X509Certificate ca, ee;
  static KeyPair caKeys;

  @BeforeClass
  public static void setUp() throws Exception {
    Security.addProvider(new JCRYPTO());
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    caKeys = g.generateKeyPair();
    ca = TestSupport.cert("CN=CA", caKeys.getPublic(), "CN=CA", caKeys.getPrivate(), null);
    ee = TestSupport.cert("CN=EE", TestSupport.rsa().getPublic(), "CN=CA", caKeys.getPrivate(), null);
  }

  /**
   * Builds two certificate bags in the order ee, ca, each with the subject as friendly name and
   * local key id {1}; every call returns a new SafeContents with the same content.
   */
  static SafeContents twoBags() throws Exception {
    SafeContents sc = new SafeContents();
    for (X509Certificate c : new X509Certificate[] {ee, ca}) {
      com.elvinex.jcrypto.asn1.ASN1Sequence bag = new com.elvinex.jcrypto.asn1.ASN1Sequence();
      bag.addComponent(OIDs.x509Certificate);
      ASN1OctetString der = new ASN1OctetString(c.getEncoded());
      // The certificate octets are wrapped in explicit tag [0], which is how a certificate value
      // is carried inside a certBag.
      der.setExplicit(0);
      bag.addComponent(der);
      // Because ca is added second, bag 1 has the friendly name "CN=CA", which the loop below
      // checks.
      sc.addBag(OIDs.certBag, bag, c.getSubjectX500Principal().getName(), new byte[] {1});
    }
    return sc;
  }

  @Test
  public void authenticatedSafeInEachModeThroughAPFX() throws Exception {
    Buffer pass = new Buffer("secret".getBytes());
    // Modes in array order: plain, password-encrypted with RC2-40, public-key encrypted to ca,
    // password-encrypted with DES.
    AuthenticatedSafe[] modes = {new AuthenticatedSafe(twoBags()),
        new AuthenticatedSafe(twoBags(), pass, OIDs.pbeWithSHA1And40BitRC2_CBC, 2048),
        new AuthenticatedSafe(twoBags(), ca),
        new AuthenticatedSafe(twoBags(), pass, OIDs.pbeWithMD5AndDES_CBC, 2048)};
    for (int mode = 0; mode < modes.length; mode++) {
      PFX pfx = new PFX(pass);
      pfx.addAuthenticatedSafe(modes[mode]);
      // The reader gets the password and the CA private key, so it can open both the password mode
      // and the public-key mode.
      PFX read = new PFX(pass, caKeys.getPrivate());
      read.fromASN1Object(DERCoder.decode(DERCoder.encode(pfx)));
      AuthenticatedSafe safe = read.getAuthenticatedSafe(0);
      // Expected getMode() per index: 0 gives 1, 1 gives 2, 2 gives 3, 3 gives 2 again, because
      // both password ciphers share one mode.
      assertEquals(mode == 3 ? 2 : mode + 1, safe.getMode());
      SafeContents sc = safe.getSafeContents();
      assertEquals(2, sc.getNumberOfBags());
      assertEquals("CN=CA", sc.getFriendlyName(1));
      assertArrayEquals(new byte[] {1}, sc.getLocalKeyId(0));
      // Only the password modes report a protection algorithm; modes 0 and 2 give null.
      assertEquals(mode == 1 ? OIDs.pbeWithSHA1And40BitRC2_CBC : mode == 3 ? OIDs.pbeWithMD5AndDES_CBC : null,
          sc.getProtectionAlgorithm());
      // Equal DER lengths show that decryption restored the bags without padding or extra data.
      assertEquals(DERCoder.encode(twoBags()).length, DERCoder.encode(sc).length);
    }
  }

  @Test
  public void keyStoreRoundTripAndRefusals() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12", "JCRYPTO");
    // load(null, null) creates an empty store, which must happen before any entry can be set.
    ks.load(null, null);
    ks.setKeyEntry("me", TestSupport.rsa().getPrivate(), null, new Certificate[] {ee, ca});
    ks.setCertificateEntry("root", ca);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ks.store(out, "secret".toCharArray());
    KeyStore back = KeyStore.getInstance("PKCS12", "JCRYPTO");
    back.load(new ByteArrayInputStream(out.toByteArray()), "secret".toCharArray());
    assertEquals(Collections.list(ks.aliases()), Collections.list(back.aliases()));
    // The expected value is a second call to TestSupport.rsa(), so the assertion relies on that
    // helper giving the same pair each time.
    assertEquals(TestSupport.rsa().getPrivate(), back.getKey("me", null));
    assertArrayEquals(new Certificate[] {ee, ca}, back.getCertificateChain("me"));
    assertTrue(back.isCertificateEntry("root"));
    assertEquals("root", back.getCertificateAlias(ca));

    byte[] tampered = out.toByteArray();
    tampered[tampered.length - 20] ^= 1; // inside the MAC
    // Two bad inputs: the right bytes with a password that differs only in case, and the right
    // password with one flipped bit; each must fail with IOException.
    for (Object[] bad : new Object[][] {{out.toByteArray(), "Secret"}, {tampered, "secret"}}) {
      try {
        back.load(new ByteArrayInputStream((byte[]) bad[0]), ((String) bad[1]).toCharArray());
        fail();
      } catch (IOException expected) {
      }
    }
  }

  @Test
  public void legacyOpensslFileLoads() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12", "JCRYPTO");
    ks.load(PKCS12Test.class.getResourceAsStream("/openssl-legacy.p12"), "secret".toCharArray());
    assertTrue(ks.isKeyEntry("ossl-key"));
    // Matching algorithm names tie the loaded key to the certificate stored under the same alias.
    assertEquals(((X509Certificate) ks.getCertificate("ossl-key")).getPublicKey().getAlgorithm(),
        ks.getKey("ossl-key", null).getAlgorithm());
  }
}
