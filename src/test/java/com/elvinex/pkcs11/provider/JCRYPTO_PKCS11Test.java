/*
 * Tests a PKCS#11 key provider against its token: RSA keys that sign while the JDK verifies, DES
 * and Triple-DES keys that round-trip through ciphers, random bytes, a key store that lists token
 * keys, key generation profiles built from key usage bits, and session handling. The provider and
 * one RSA pair are created once in the class setup, after the session is opened, and every test
 * uses them. The tests also share the same token, so keys generated in one test stay visible to
 * the others.
 */
package com.elvinex.pkcs11.provider;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jcrypto.provider.BaltimoreKey;
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.keygen.profile.ProfileException;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;
import com.elvinex.pkcs11.provider.keygen.profile.SureWareProfile;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import org.junit.BeforeClass;
import org.junit.Test;

public class JCRYPTO_PKCS11Test {
  static final JCRYPTO_PKCS11 P = new JCRYPTO_PKCS11();
  static KeyPair pair;

  @BeforeClass
  public static void startSession() throws Exception {
    Security.addProvider(P);
    Security.addProvider(new JCRYPTO());
    P.startSession("stand-in", 0);
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", P);
    g.initialize(1024);
    pair = g.generateKeyPair();
  }

  @Test
  public void tokenKeysSignAndTheJdkVerifies() throws Exception {
    // The private key reports hardware implementation and encodes to only 16 bytes, so the test
    // never sees the key material itself.
    assertEquals(BaltimoreKey.IMPL_HARDWARE, ((BaltimoreKey) pair.getPrivate()).implementedIn());
    assertEquals(16, pair.getPrivate().getEncoded().length);
    for (String alg : new String[] {"SHA1withRSA", "RSAwithSHA1", "MD5withRSA", "NullwithRSA"}) {
      Signature s = Signature.getInstance(alg, P);
      s.initSign(pair.getPrivate());
      s.update("data".getBytes());
      byte[] sig = s.sign();
      // The verifier names no provider, so the lookup can pick an installed JDK provider ahead of
      // the two appended ones. The provider's own names are mapped to JDK names: "NullwithRSA"
      // becomes "NONEwithRSA", "RSAwithSHA1" becomes "SHA1withRSA", and the other names stay the
      // same.
      Signature v = Signature.getInstance(alg.equals("NullwithRSA") ? "NONEwithRSA" : alg.replace("RSAwithSHA1", "SHA1withRSA"));
      v.initVerify(pair.getPublic());
      v.update("data".getBytes());
      assertTrue(alg, v.verify(sig));
    }
    // A software RSA key must be refused when signing begins, with InvalidKeyException.
    try {
      Signature.getInstance("SHA1withRSA", P).initSign(TestSupport.rsa().getPrivate());
      fail();
    } catch (InvalidKeyException expected) {
    }
  }

  @Test
  public void tokenDesKeysEncryptAndDecrypt() throws Exception {
    for (String alg : new String[] {"DES", "DES3", "Triple-DES"}) {
      SecretKey key = KeyGenerator.getInstance(alg, P).generateKey();
      // "DES3" and "Triple-DES" both give a DES3 key, and the null encoding shows that the value
      // stays on the token.
      assertEquals(alg.equals("DES") ? "SecretKey {DES/RAW}" : "SecretKey {DES3/RAW}", key.toString());
      assertNull(key.getEncoded());
      // The empty suffix uses the provider's default mode and padding.
      for (String t : new String[] {"", "/ECB/NoPadding", "/CBC/NoPadding"}) {
        Cipher c = Cipher.getInstance((alg.equals("DES") ? "DES" : "DESede") + t, P);
        c.init(Cipher.ENCRYPT_MODE, key);
        // Sixteen zero bytes are exactly two 8-byte blocks, so the NoPadding modes accept them.
        byte[] ct = c.doFinal(new byte[16]);
        // Passing getParameters() hands the IV chosen during encryption to CBC decryption.
        c.init(Cipher.DECRYPT_MODE, key, c.getParameters());
        assertArrayEquals(alg + t, new byte[16], c.doFinal(ct));
      }
    }
    try {
      // ECB with PKCS5 padding is not offered, so the lookup itself must fail.
      Cipher.getInstance("DES/ECB/PKCS5Padding", P);
      fail();
    } catch (GeneralSecurityException expected) {
    }
    byte[] r = new byte[32];
    SecureRandom.getInstance("RNG", P).nextBytes(r);
    // All-zero output from 32 random bytes has probability 2^-256, so this catches a generator
    // that writes nothing.
    assertFalse(java.util.Arrays.equals(new byte[32], r));
  }

  @Test
  public void keyStoreListsTokenKeysWithTheirChains() throws Exception {
    X509Certificate cert = TestSupport.cert("CN=Token", pair.getPublic(), "CN=Token", pair.getPrivate(), null);
    // The key store comes from the JCRYPTO provider, not from the token provider, yet it must
    // expose the token's keys.
    KeyStore ks = KeyStore.getInstance("PKCS11", "JCRYPTO");
    ks.load(null, null);
    ks.setKeyEntry("token key", pair.getPrivate(), null, new Certificate[] {cert, TestSupport.selfSigned("CN=CA")});
    assertTrue(Collections.list(ks.aliases()).contains("token key"));
    assertArrayEquals(pair.getPrivate().getEncoded(), ks.getKey("token key", null).getEncoded());
    assertEquals(2, ks.getCertificateChain("token key").length);
    assertEquals(cert, ks.getCertificate("token key"));
    // The key's friendly name is not used as an alias.
    assertFalse(Collections.list(ks.aliases()).contains(((BaltimoreKey) pair.getPrivate()).getFriendlyName()));
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", P);
    for (int i = 0; i < 2; i++) {
      // Keys generated after the load still appear, under the hex of their 16-byte encoding as
      // alias, and have no chain.
      KeyPair other = g.generateKeyPair();
      String alias = java.util.HexFormat.of().formatHex(other.getPrivate().getEncoded());
      assertArrayEquals(other.getPrivate().getEncoded(), ks.getKey(alias, null).getEncoded());
      assertTrue(Collections.list(ks.aliases()).contains(alias));
      assertNull(ks.getCertificateChain(alias));
    }
    try {
      // A software private key cannot be stored, giving KeyStoreException.
      ks.setKeyEntry("soft", TestSupport.rsa().getPrivate(), null, new Certificate[] {cert});
      fail();
    } catch (KeyStoreException expected) {
    }
  }

  static KeyUsage usage(int... fields) {
    KeyUsage ku = new KeyUsage();
    for (int f : fields) {
      ku.setField(f, true);
    }
    return ku;
  }

  @Test
  public void profilesFollowTheIntendedUsage() throws Exception {
    GenericProfile g = new GenericProfile();
    g.configureFromIntendedKeyUsage(usage(0, 1));
    assertEquals(false, g.getPrivateTemplate().get(ckObjectTemplate.CKA_UNWRAP));
    assertEquals(false, g.getPrivateTemplate().get(ckObjectTemplate.CKA_DECRYPT));
    // This reconfigures the same profile, so the sign and wrap values come from the second usage.
    g.configureFromIntendedKeyUsage(usage(2));
    assertEquals(true, g.getPrivateTemplate().get(ckObjectTemplate.CKA_SIGN));
    assertEquals(true, g.getPublicTemplate().get(ckObjectTemplate.CKA_WRAP));
    SureWareProfile s = new SureWareProfile();
    s.configureFromIntendedKeyUsage(usage(2, 3));
    assertEquals(false, s.getPrivateTemplate().get(ckObjectTemplate.CKA_SIGN));
    assertEquals(true, s.getPrivateTemplate().get(ckObjectTemplate.CKA_DECRYPT));
    for (PKCS11_RSA_KeyPairGenerationSpec p : new PKCS11_RSA_KeyPairGenerationSpec[] {new SureWareProfile(), g}) {
      try {
        // SureWare rejects usages 0 and 2 together, and the generic profile rejects 0 and 4
        // together.
        p.configureFromIntendedKeyUsage(usage(0, p instanceof SureWareProfile ? 2 : 4));
        fail();
      } catch (ProfileException expected) {
      }
    }
  }

  @Test
  public void createSessionLeavesTheCurrentOneAlone() throws Exception {
    pkcs11Session current = P.getCurrentSession();
    // The static createSession opens slot 1 without replacing the provider's current session. The
    // two checks below show that each session reports its own token's mechanisms.
    pkcs11Session other = JCRYPTO_PKCS11.createSession("stand-in", 1);
    assertSame(current, P.getCurrentSession());
    assertTrue(current.getTokenCapabilities().getMechanismList().isSupported("CKM_DES3_KEY_GEN"));
    assertFalse(other.getTokenCapabilities().getMechanismList().isSupported("CKM_AES_KEY_GEN"));
    // jsslCompatible must remove the MessageDigest.SHA1 entry put just before.
    P.put("MessageDigest.SHA1", "x");
    P.jsslCompatible();
    assertNull(P.getProperty("MessageDigest.SHA1"));
  }
}
