/*
 * Exercises every service the JCRYPTO provider registers, aliases included, through the matching
 * JCA engine, and cross-checks results against JDK providers where they share an algorithm. Keys
 * are made once before the tests and reused: RSA comes from TestSupport, DSA and DH from the
 * provider itself. SUN maps the provider's names to the JDK's for these cross-checks, and ABC
 * holds known digests of "abc" that are used instead of SUN's.
 */
package com.elvinex.jcrypto.provider;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import java.io.ByteArrayInputStream;
import java.security.*;
import java.security.spec.*;
import java.util.HexFormat;
import java.util.Map;
import javax.crypto.*;
import javax.crypto.spec.*;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.junit.BeforeClass;
import org.junit.Test;

public class JCRYPTOTest {
  static final Provider P = new JCRYPTO();
  /**
   * 21 bytes, which is not a multiple of 8 or 16, so padded modes must really pad.
   */
  static final byte[] DATA = "twenty-one bytes ok!!".getBytes();
  static final Map<String, String> ABC = Map.of(
      "SHA-256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
      "SHA-224", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7",
      "RIPEMD-160", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc",
      "MD2", "da853b0d3f88d99b30283a69e6ded6bb");
  static final Map<String, String> SUN = Map.of("Triple-DES", "DESede", "DES3", "DESede",
      "PBEWithMD5AndDES", "PBEWithMD5AndDES", "PBEWithSHA1AndTripleDES", "PBEWithSHA1AndDESede",
      "PBEWithSHA1And128BitRC2", "PBEWithSHA1AndRC2_128", "PBEWithSHA1And128BitRC4",
      "PBEWithSHA1AndRC4_128", "NullwithRSA", "NONEwithRSA", "NullwithDSA",
      "NONEwithDSA");
  static KeyPair rsa, dsa, dh;

  @BeforeClass
  public static void install() throws Exception {
    Security.addProvider(P);
    rsa = TestSupport.rsa();
    dsa = pair("DSA", 1024);
    dh = pair("DH", 512);
  }

  static KeyPair pair(String alg, int bits) throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance(alg, P);
    g.initialize(bits);
    return g.generateKeyPair();
  }

  static String sun(String alg) {
    return SUN.getOrDefault(alg, alg);
  }

  @Test
  public void everyRegisteredNameAndAliasIsServedAndWorks() throws Exception {
    for (Object k : P.keySet()) {
      // Alias keys lose their prefix so they resolve like their target. The split keeps everything
      // after the first dot, so "Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1" gives the type
      // KeyPairGenerator and the name 1.2.840.10040.4.1.
      String key = ((String) k).replace("Alg.Alias.", "");
      String[] t = key.split("\\.", 2);
      if (t[0].matches("Mode|Padding|Provider")) {
        continue;
      }
      try {
        // getService resolves the name to its canonical algorithm, which use() branches on, while
        // the engine is still created by the registered name.
        use(t[0], t[1], P.getService(t[0], t[1]).getAlgorithm());
      } catch (Throwable e) {
        throw new AssertionError(k.toString(), e);
      }
    }
    // Also checks lookup by provider name, which needs the provider installed in install().
    assertEquals("DSA", KeyPairGenerator.getInstance("1.2.840.10040.4.1", "JCRYPTO").getAlgorithm());
  }

  static void use(String type, String name, String alg) throws Exception {
    switch (type) {
      case "MessageDigest":
        byte[] d = MessageDigest.getInstance(name, P).digest("abc".getBytes());
        // Known answers from ABC take precedence; otherwise SUN's digest of the same input is the
        // reference.
        assertEquals(ABC.containsKey(alg) ? ABC.get(alg)
            : HexFormat.of().formatHex(MessageDigest.getInstance(alg, "SUN").digest("abc".getBytes())),
            HexFormat.of().formatHex(d));
        break;
      case "Mac":
        Mac mac = Mac.getInstance(name, P);
        // The key is eight zero bytes. HMAC results are compared with SunJCE except for MD2 and
        // RIPEMD variants, and every MAC must give at least four bytes.
        mac.init(new SecretKeySpec(new byte[8], alg));
        byte[] m = mac.doFinal(DATA);
        if (alg.startsWith("Hmac") && !alg.matches(".*(MD2|RIPEMD).*")) {
          Mac ref = Mac.getInstance(alg, "SunJCE");
          ref.init(new SecretKeySpec(new byte[8], alg));
          assertArrayEquals(ref.doFinal(DATA), m);
        }
        assertTrue(m.length >= 4);
        break;
      case "Cipher":
        cipher(name, alg);
        break;
      case "KeyGenerator":
        assertNotNull(KeyGenerator.getInstance(name, P).generateKey().getEncoded());
        break;
      case "KeyPairGenerator":
        // DSA gets 1024 bits, all others 512.
        assertNotNull(pair(name, alg.equals("RSA") ? 512 : alg.equals("DSA") ? 1024 : 512).getPublic());
        break;
      case "KeyFactory":
        PublicKey pub = alg.equals("RSA") ? rsa.getPublic() : alg.equals("DSA") ? dsa.getPublic()
            : alg.matches("DH|X942DH") ? dh.getPublic() : gost();
        // Both names are normalized, DiffieHellman to DH and ECGOST3410 to GOST, so different
        // names for the same key type still match.
        assertEquals(pub.getAlgorithm().replace("DiffieHellman", "DH").replace("ECGOST3410", "GOST"),
            KeyFactory.getInstance(name, P).generatePublic(new X509EncodedKeySpec(pub.getEncoded()))
                .getAlgorithm().replace("DiffieHellman", "DH").replace("ECGOST3410", "GOST"));
        break;
      case "KeyAgreement":
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", P);
        // The second pair uses the first pair's DH parameters, because both sides must share a
        // group for the secrets to agree in both directions.
        g.initialize(((javax.crypto.interfaces.DHPublicKey) dh.getPublic()).getParams());
        KeyPair other = g.generateKeyPair();
        assertArrayEquals(agree(name, dh.getPrivate(), other.getPublic()),
            agree(name, other.getPrivate(), dh.getPublic()));
        break;
      case "Signature":
        signature(name, alg);
        break;
      case "SecureRandom":
        SecureRandom r = SecureRandom.getInstance(name, P);
        byte[] a = new byte[16], b = new byte[16];
        r.nextBytes(a);
        r.nextBytes(b);
        assertFalse(java.util.Arrays.equals(a, b));
        break;
      case "AlgorithmParameters":
        // The IV is the first 8 bytes of DATA, RC2 uses 40 effective bits with DATA, and PBE uses
        // DATA as salt with 2048 iterations; any other algorithm falls through to the DH
        // parameters.
        AlgorithmParameterSpec spec = alg.equals("IV") ? new IvParameterSpec(DATA, 0, 8)
            : alg.equals("RC2") ? new RC2ParameterSpec(40, DATA) : alg.equals("PBE")
            ? new PBEParameterSpec(DATA, 2048) : alg.equals("DSA")
            ? (AlgorithmParameterSpec) ((java.security.interfaces.DSAKey) dsa.getPublic()).getParams()
            : ((javax.crypto.interfaces.DHKey) dh.getPublic()).getParams();
        AlgorithmParameters p = AlgorithmParameters.getInstance(name, P);
        p.init(spec);
        AlgorithmParameters q = AlgorithmParameters.getInstance(name, P);
        // The second object is built from the first one's encoding, and both must re-encode
        // identically.
        q.init(p.getEncoded());
        assertArrayEquals(p.getEncoded(), q.getEncoded());
        break;
      case "AlgorithmParameterGenerator":
        AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance(name, P);
        pg.init(alg.equals("DSA") ? 1024 : alg.equals("PBE") ? 8 : 512);
        assertNotNull(pg.generateParameters().getEncoded());
        break;
      case "SecretKeyFactory":
        SecretKeyFactory f = SecretKeyFactory.getInstance(name, P);
        // DESKeySpec takes the first 8 bytes of DATA, DESede gets 24 zero bytes, and other
        // algorithms get the first 16 bytes.
        KeySpec ks = alg.startsWith("PBE") ? new PBEKeySpec("pw".toCharArray())
            : alg.equals("DES") ? new DESKeySpec(DATA) : alg.equals("DESede")
            ? new DESedeKeySpec(new byte[24]) : new SecretKeySpec(DATA, 0, 16, alg);
        assertNotNull(f.generateSecret(ks));
        break;
      case "CertificateFactory":
        assertNotNull(java.security.cert.CertificateFactory.getInstance(name, P).generateCertificate(
            new ByteArrayInputStream(TestSupport.selfSigned("CN=x").getEncoded())));
        break;
      case "KeyStore":
        KeyStore store = KeyStore.getInstance(name, P);
        // Only PKCS12 is loaded, empty, and must then hold no entries; other types are only
        // instantiated.
        if (name.equals("PKCS12")) {
          store.load(null, null);
          assertEquals(0, store.size());
        }
        break;
      default:
        fail("no use written for " + type);
    }
  }

  static PublicKey gost() throws Exception {
    KeyPairGenerator g = new org.bouncycastle.jcajce.provider.asymmetric.ecgost.KeyPairGeneratorSpi();
    g.initialize(new ECNamedCurveGenParameterSpec("GostR3410-2001-CryptoPro-A"));
    return g.generateKeyPair().getPublic();
  }

  static byte[] agree(String name, PrivateKey mine, PublicKey theirs) throws Exception {
    KeyAgreement a = KeyAgreement.getInstance(name, P);
    a.init(mine);
    a.doPhase(theirs, true);
    return a.generateSecret();
  }

  static void signature(String name, String alg) throws Exception {
    KeyPair kp = alg.contains("DSA") ? dsa : rsa;
    // Null and NoDigest algorithms sign 20 bytes, DATA without its last byte, which is the length
    // of a SHA-1 digest.
    byte[] data = alg.startsWith("Null") || alg.startsWith("NoDigest") ? java.util.Arrays.copyOf(DATA, 20) : DATA;
    Signature s = Signature.getInstance(name, P);
    s.initSign(kp.getPrivate());
    s.update(data);
    byte[] sig = s.sign();
    // The provider's own instance always verifies. Except for NoDigest and RIPEMD algorithms, the
    // highest-priority JDK implementation under the SUN-mapped name verifies too.
    for (Signature v : alg.matches("NoDigest.*|RIPEMD.*") ? new Signature[] {s}
        : new Signature[] {s, Signature.getInstance(sun(alg))}) {
      v.initVerify(kp.getPublic());
      // Makes sure the reference comes from another provider: getInstance without a provider picks
      // by priority, and addProvider put JCRYPTO last.
      assertTrue(v == s || v.getProvider() != P);
      v.update(data);
      assertTrue(name, v.verify(sig));
    }
  }

  static void cipher(String name, String alg) throws Exception {
    if (alg.startsWith("PBE")) {
      // Keys for the same password come from both providers; the salt is the first 8 bytes of
      // DATA, with 100 iterations.
      SecretKey key = SecretKeyFactory.getInstance("PBE", P).generateSecret(new PBEKeySpec("pw".toCharArray()));
      SecretKey sunKey = SecretKeyFactory.getInstance("PBE", "SunJCE").generateSecret(new PBEKeySpec("pw".toCharArray()));
      PBEParameterSpec spec = new PBEParameterSpec(java.util.Arrays.copyOf(DATA, 8), 100);
      Cipher c = Cipher.getInstance(name, P);
      c.init(Cipher.ENCRYPT_MODE, key, spec);
      byte[] ct = c.doFinal(DATA);
      c.init(Cipher.DECRYPT_MODE, key, spec);
      assertArrayEquals(DATA, c.doFinal(ct));
      if (!alg.contains("MD2")) {
        Cipher ref = Cipher.getInstance(sun(alg), "SunJCE");
        ref.init(Cipher.DECRYPT_MODE, sunKey, spec);
        assertArrayEquals(DATA, ref.doFinal(ct));
      }
    } else if (alg.equals("RSA")) {
      for (String pad : new String[] {"", "/ECB/PKCS1Padding", "/ECB/PKCS#1", "/ECB/PKCS1", "/ECB/OAEP",
          "/ECB/NoPadding"}) {
        Cipher c = Cipher.getInstance(name + pad, P);
        // Without padding, the input is 128 bytes, the size of the 1024-bit modulus, led by 01 and
        // then zeros so its value stays below the modulus.
        byte[] in = pad.endsWith("NoPadding") ? java.util.Arrays.copyOf(new byte[] {1}, 128) : DATA;
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        byte[] ct = c.doFinal(in);
        // Each padding name maps to SunJCE's OAEPPadding, NoPadding or PKCS1Padding, which must
        // decrypt the ciphertext before the provider decrypts it itself.
        Cipher ref = Cipher.getInstance("RSA/ECB/" + (pad.contains("OAEP") ? "OAEPPadding"
            : pad.endsWith("NoPadding") ? "NoPadding" : "PKCS1Padding"), "SunJCE");
        ref.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertArrayEquals(pad, in, ref.doFinal(ct));
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertArrayEquals(pad, in, c.doFinal(ct));
      }
    } else if (alg.equals("RC4")) {
      SecretKeySpec key = new SecretKeySpec(DATA, 0, 16, "RC4");
      Cipher c = Cipher.getInstance(name, P), ref = Cipher.getInstance("ARCFOUR", "SunJCE");
      c.init(Cipher.ENCRYPT_MODE, key);
      ref.init(Cipher.DECRYPT_MODE, key);
      assertArrayEquals(DATA, ref.doFinal(c.doFinal(DATA)));
    } else {
      SecretKeySpec key = new SecretKeySpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
          15, 16, 17, 18, 19, 20, 21, 22, 23, 24}, 0, alg.equals("DES") ? 8 : alg.matches(".*DES.*") ? 24 : 16, alg);
      for (String mode : new String[] {"CBC", "ECB", "CFB", "OFB"}) {
        for (String pad : new String[] {"PKCS5Padding", "PKCS#5", "NoPadding", "Null", "XMLENCPadding"}) {
          byte[] in = pad.equals("NoPadding") ? new byte[32] : DATA;
          Cipher c = Cipher.getInstance(name + "/" + mode + "/" + pad, P);
          c.init(Cipher.ENCRYPT_MODE, key);
          byte[] ct = c.doFinal(in);
          // Decryption reuses the parameters from encryption, which carry the generated IV for the
          // chained modes.
          c.init(Cipher.DECRYPT_MODE, key, c.getParameters());
          assertArrayEquals(name + mode + pad, in, c.doFinal(ct));
          if (pad.startsWith("PKCS")) {
            Cipher ref = Cipher.getInstance(sun(alg) + "/" + mode + "/PKCS5Padding", "SunJCE");
            // SunJCE decrypts PKCS-padded output with the same key bytes and, except in ECB, the
            // provider's IV.
            ref.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), sun(alg)),
                mode.equals("ECB") ? null : new IvParameterSpec(c.getIV()));
            assertArrayEquals(name + mode, in, ref.doFinal(ct));
          }
        }
      }
    }
  }
}
