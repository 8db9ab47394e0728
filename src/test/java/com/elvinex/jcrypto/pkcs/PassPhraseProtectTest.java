/*
 * Round-trips a message through each encoding format of PassPhraseProtect for a set of
 * password-based encryption OIDs, reads stored encrypted keys, and checks the password-strength
 * rules and the reading of a password from standard input. The JCRYPTO provider is installed once
 * before the tests.
 */
package com.elvinex.jcrypto.pkcs;

import static com.elvinex.jcrypto.pkcs.PassPhraseProtect.*;
import static org.junit.Assert.*;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import javax.crypto.Cipher;
import org.junit.BeforeClass;
import org.junit.Test;

public class PassPhraseProtectTest {
  static final byte[] MSG = "a message to protect".getBytes();
  /**
   * The password "secret" as two-byte characters with a closing zero character, the form that
   * PKCS#12 key derivation uses.
   */
  static final byte[] PKCS12_SECRET = {0, 's', 0, 'e', 0, 'c', 0, 'r', 0, 'e', 0, 't', 0, 0};

  @BeforeClass
  public static void install() {
    Security.addProvider(new JCRYPTO());
  }

  @Test
  public void everyFormatRoundTripsForEveryOid() throws Exception {
    ASN1ObjectIdentifier[] oids = {OIDs.pbeWithSHA1And3_KeyTripleDES_CBC,
        OIDs.pbeWithSHA1And2_KeyTripleDES_CBC, OIDs.pbeWithSHA1And128BitRC4,
        OIDs.pbeWithSHA1And40BitRC4, OIDs.pbeWithSHA1And128BitRC2_CBC,
        OIDs.pbeWithSHA1And40BitRC2_CBC, OIDs.pbeWithMD2AndDES_CBC, OIDs.pbeWithMD5AndDES_CBC};
    byte[] pw = "pass phrase".getBytes();
    for (ASN1ObjectIdentifier oid : oids) {
      String o = oid.getDescription();
      // Each format is decoded by a separate instance, so nothing carries over from the encoding
      // instance except the bytes.
      assertArrayEquals(o, MSG, new PassPhraseProtect().decode(pw, new PassPhraseProtect().encode(pw, MSG, oid)));
      assertArrayEquals(o, MSG, new PassPhraseProtect().decode(pw,
          new PassPhraseProtect().encode(pw, MSG, oid, new byte[] {1, 2, 3})));
      assertArrayEquals(o, MSG, new PassPhraseProtect().decode(pw, new PassPhraseProtect().encodePKCS12(pw, MSG, oid)));
      assertArrayEquals(o, MSG, new PassPhraseProtect().decodePSE(pw, new PassPhraseProtect().encodePSE(pw, MSG, oid, 8)));
      AlgorithmIdentifier ai = new AlgorithmIdentifier(oid, null);
      // Success is allowed only for OIDs under 1.2.840.113549.1.12 and a PKCSException only for
      // OIDs under 1.2.840.113549.1.5, so the test checks how the list splits between the two.
      try {
        byte[] v4 = new PassPhraseProtect().encodePSEV4(MSG, pw, ai);
        assertArrayEquals(o, MSG, new PassPhraseProtect().decodePSEV4(pw, v4, ai));
        assertTrue(o, oid.toString().startsWith("1.2.840.113549.1.12."));
      } catch (PKCSException e) {
        assertTrue(o, oid.toString().startsWith("1.2.840.113549.1.5."));
      }
    }
    assertArrayEquals(MSG, new PassPhraseProtect().decode(pw, new PassPhraseProtect().encode(pw, MSG)));
    // a two-key triple DES key serves the JDK's own DESede too
    PassPhraseProtect twoKey = new PassPhraseProtect();
    twoKey.setUpCipherAndHash(OIDs.pbeWithSHA1And2_KeyTripleDES_CBC);
    twoKey.generateKeyMaterialPKCS12(pw, new byte[20], 1, -1, false);
    // Only init is called, so the test checks that SunJCE accepts the derived key and IV, not what
    // they encrypt.
    Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE").init(Cipher.ENCRYPT_MODE, twoKey.getSecretKey(), twoKey.getIV());
  }

  @Test
  public void readsOpensslKeysAndRefusesWrongPasswordsAndUnknownOids() throws Exception {
    // The first key is opened with the two-byte password and the second with plain bytes; both
    // must give the same PKCS#8 key, which the JDK's RSA KeyFactory must parse.
    byte[] p8 = new PassPhraseProtect().decode(PKCS12_SECRET, resource("/key-pbe-sha1-3des.der"));
    KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(p8));
    assertArrayEquals(p8, new PassPhraseProtect().decode("secret".getBytes(), resource("/key-pbe-md5-des.der")));
    try {
      // A change of case in the password must make decoding throw PKCSException.
      new PassPhraseProtect().decode("Secret".getBytes(), resource("/key-pbe-md5-des.der"));
      fail();
    } catch (PKCSException expected) {
    }
    try {
      new PassPhraseProtect().encode(PKCS12_SECRET, MSG, new ASN1ObjectIdentifier("1.2.3.4"));
      fail();
    } catch (PKCSException expected) {
    }
  }

  static byte[] resource(String name) throws Exception {
    try (InputStream in = PassPhraseProtectTest.class.getResourceAsStream(name)) {
      return in.readAllBytes();
    }
  }

  @Test
  public void passPhraseStrengthAtItsEdges() {
    // Pairs on each side of every level: seven characters fail LOW and eight pass; MEDIUM needs
    // both a capital and a digit; HIGH fails without a symbol and passes with one.
    assertFalse(checkPassPhrase("abcdefg", LOW));
    assertTrue(checkPassPhrase("abcdefgh", LOW));
    assertFalse(checkPassPhrase("abcdefg1", MEDIUM));
    assertFalse(checkPassPhrase("Abcdefgh", MEDIUM));
    assertTrue(checkPassPhrase("Abcdefg1", MEDIUM));
    assertFalse(checkPassPhrase("Abcdefg1", HIGH));
    assertTrue(checkPassPhrase("Abcdef1!", HIGH));
  }

  @Test
  public void passPhraseFromStandardInput() throws Exception {
    InputStream in = System.in;
    try {
      // Only the first line should be read, and System.in is restored in finally so later tests
      // see the real stream.
      System.setIn(new ByteArrayInputStream("secret\nnext line".getBytes()));
      Buffer b = PassPhraseProtect.getPassPhrase();
      byte[] got = new byte[b.size()];
      b.getBuf(got);
      assertEquals("secret", new String(got));
    } finally {
      System.setIn(in);
    }
  }
}
