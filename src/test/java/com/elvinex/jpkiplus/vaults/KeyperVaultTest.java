/*
 * Drives KeyperVault key generation from an XML PKIPolicy, on the JCRYPTO software provider and on
 * a PKCS#11 token. identity() builds a vault with a recording callback, attaches a
 * MemoryKeyProvider and generates keys and, when a name is given, self-signed certificates.
 * checkedCert() and unwrapBack() then check signature, subject, key lookup and RSA unwrapping with
 * a second vault over the same keys. setUp must register both providers, open the token session
 * and load the sample policy before any helper runs.
 */
package com.elvinex.jpkiplus.vaults;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkidevice.MemoryKeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.policy.XMLPolicyException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.keygen.profile.SureWareProfile;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.util.Base64;
import java.util.Date;
import javax.crypto.Cipher;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyperVaultTest {
  /**
   * One token provider for the whole class; its session is started once in setUp and used by every
   * token test.
   */
  static final JCRYPTO_PKCS11 TOKEN = new JCRYPTO_PKCS11();
  /**
   * Text of the sample policy resource; helpers derive variants from it by string replacement.
   */
  static String sample;

  /**
   * Fixed answers for the vault: a three-byte first seed, no later seed, no validity date, and "my
   * key" for every prompt. It also records the vault and the saved seed for identity() to check.
   */
  static class Callback implements VaultCallback {
    Vault vault;
    byte[] saved;

    public byte[] firstSeedRNG() { return new byte[] {1, 2, 3}; }
    public byte[] subsequentSeed() { return null; }
    /**
     * The seed the vault hands back is kept so identity() can assert that one was saved.
     */
    public void setSeed(byte[] seed) { saved = seed; }
    public void setVault(Vault v) { vault = v; }
    public String giveNewKeyFriendlyName(int keyNum) { return "key " + keyNum; }
    public void notifyKeyExpiry(int index, String message, X509Certificate root) { }
    public Date giveCertValidityDate(X509Certificate cert) { return null; }
    public void notifyWarning(PKIDevice device, int level, String message) { }
    /**
     * Every prompt gets "my key", which is why key 0's friendly name is "my key" later on.
     */
    public String getString(PKIDevice device, int kind, String prompt, boolean echo) { return "my key"; }
  }

  @BeforeClass
  public static void setUp() throws Exception {
    Security.addProvider(new JCRYPTO());
    Security.addProvider(TOKEN);
    // The token session must exist before any test uses TOKEN as the key provider.
    TOKEN.startSession("vault token", 0);
    sample = new String(KeyperVaultTest.class.getResourceAsStream("/pkipolicy.xml").readAllBytes(),
        StandardCharsets.UTF_8);
  }

  static PKIPolicy policy(String xml) throws Exception {
    return new PKIPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  /** The sample policy with its RSA key only, of 1024 bits and the usages given. */
  static String rsaOnly(String usages) {
    // Removes the PrivateKeySetup block whose KeyProperties begin with DSA, changes every "2048"
    // to "1024", then replaces whatever lies between </RSAKeyValue> and </KeyProperties> with the
    // given usage elements.
    return sample.replaceAll("(?s)<PrivateKeySetup>\\s*<KeyProperties>\\s*<DSA.*?</PrivateKeySetup>", "")
        .replace("2048", "1024").replaceAll("(?s)(</RSAKeyValue>).*?(</KeyProperties>)", "$1" + usages + "$2");
  }

  /**
   * Returns the provider holding the new keys. spec is passed to generateIdentity as the token key
   * profile, and named decides whether a subject name is given.
   */
  static MemoryKeyProvider identity(String xml, Provider p, AlgorithmParameterSpec spec, boolean named)
      throws Exception {
    Callback cb = new Callback();
    KeyperVault v = new KeyperVault(policy(xml), cb);
    MemoryKeyProvider keys = new MemoryKeyProvider();
    // The second provider argument is left null in every test.
    v.setProviders(keys, null, p);
    v.generateIdentity(spec, named ? TestSupport.name("CN=Test User, O=Example") : null);
    // generateIdentity must hand the vault to the callback and store a seed; the asserts fail the
    // test if either call is skipped.
    assertSame(v, cb.vault);
    assertNotNull(cb.saved);
    return keys;
  }

  /**
   * The certificate must be self-signed, use the expected algorithm and subject, and map back to
   * the same private key object at index i.
   */
  static X509Certificate checkedCert(MemoryKeyProvider keys, int i, String sigAlg) throws Exception {
    X509Certificate c = keys.getCertChain(i).getCertificate();
    c.verify(c.getPublicKey());
    assertEquals(sigAlg, c.getSigAlgName());
    assertEquals("CN=Test User,O=Example", c.getSubjectX500Principal().getName());
    assertSame(keys.getPrivateKey(i), keys.getPrivateKeyForCert(c));
    return c;
  }

  /**
   * Encrypts a 24-byte triple-DES key (first byte 7, rest 0) to the certificate's RSA key, and
   * requires a new vault over the same keys to unwrap those exact bytes.
   */
  static void unwrapBack(MemoryKeyProvider keys, X509Certificate cert, Provider p) throws Exception {
    KeyperVault v = new KeyperVault(policy(sample), new Callback());
    v.setProviders(keys, null, p);
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
    byte[] des3 = new byte[24];
    des3[0] = 7;
    assertArrayEquals(des3, v.unwrapKey(rsa.doFinal(des3), OIDs.rsaEncryption, cert, OIDs.des3CBC).getEncoded());
  }

  @Test
  public void softwareIdentityFromTheSamplePolicy() throws Exception {
    MemoryKeyProvider keys = identity(sample, Security.getProvider("JCRYPTO"), null, true);
    assertEquals(2, keys.getNumberOfKeys());
    assertEquals("my key", keys.getFriendlyName(0));
    X509Certificate rsa = checkedCert(keys, 0, "SHA1withRSA");
    // Bits 0 and 2 are digitalSignature and keyEncipherment in X.509 order, so the sample's RSA
    // key gets both and the DSA key below gets bits 0 and 1.
    assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false, false}, rsa.getKeyUsage());
    assertEquals(2048, ((java.security.interfaces.RSAKey) rsa.getPublicKey()).getModulus().bitLength());
    assertArrayEquals(new boolean[] {true, true, false, false, false, false, false, false, false},
        checkedCert(keys, 1, "SHA1withDSA").getKeyUsage());
    unwrapBack(keys, rsa, Security.getProvider("JCRYPTO"));
  }

  @Test
  public void tokenIdentityWithGenericAndSureWareProfiles() throws Exception {
    MemoryKeyProvider keys = identity(rsaOnly("<KeyUsage>DigitalSignature</KeyUsage><KeyUsage>KeyEncipherment</KeyUsage>"),
        TOKEN, new GenericProfile(), true);
    PKCS11_RSA_PrivateKeyHolder key = (PKCS11_RSA_PrivateKeyHolder) keys.getPrivateKey(0);
    // With the generic profile one token object serves both decryption and signing.
    assertSame(key.getKey(), key.getSigningKey());
    unwrapBack(keys, checkedCert(keys, 0, "SHA1withRSA"), TOKEN);

    keys = identity(rsaOnly("<KeyUsage>KeyEncipherment</KeyUsage>"), TOKEN, new SureWareProfile(), true);
    key = (PKCS11_RSA_PrivateKeyHolder) keys.getPrivateKey(0);
    // The SureWare profile keeps a separate signing key, and the main key has CKA_SIGN set to
    // false.
    assertNotSame(key.getKey(), key.getSigningKey());
    assertEquals(false, key.getKey().get(com.elvinex.jcryptoki.Templates.ckObjectTemplate.CKA_SIGN));
    X509Certificate cert = checkedCert(keys, 0, "SHA1withRSA");
    KeyperVault v = new KeyperVault(policy(sample), new Callback());
    v.setProviders(keys, null, TOKEN);
    try {
      // Asking for rsaEncryption as the unwrapped key's algorithm is refused with VaultException.
      v.unwrapKey(new byte[] {1}, OIDs.rsaEncryption, cert, OIDs.rsaEncryption);
      fail();
    } catch (VaultException expected) {
    }
    try {
      // The SureWare profile rejects a policy that asks for both signing and key encipherment on
      // the one RSA key.
      identity(rsaOnly("<KeyUsage>DigitalSignature</KeyUsage><KeyUsage>KeyEncipherment</KeyUsage>"), TOKEN,
          new SureWareProfile(), true);
      fail();
    } catch (VaultException expected) {
    }
  }

  @Test
  public void withoutANameOnlyTheKeyIsMade() throws Exception {
    // Without a subject name only the key pair is made, so slot 0 has no chain.
    MemoryKeyProvider keys = identity(rsaOnly("<KeyUsage>DigitalSignature</KeyUsage>"), TOKEN, null, false);
    assertEquals(1, keys.getNumberOfKeys());
    assertNull(keys.getCertChain(0));
    // every key of the policy, the DSA one with the policy's community
    DSAParams dsa = ((DSAKey) KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic()).getParams();
    AlgorithmParameters community = AlgorithmParameters.getInstance("DSA");
    community.init(new DSAParameterSpec(dsa.getP(), dsa.getQ(), dsa.getG()));
    // The community is inserted as base64 of the encoded parameters right after the PLength
    // element, and key sizes are dropped to 1024.
    keys = identity(sample.replace("2048", "1024").replace("</PLength>", "</PLength><Community>"
        + Base64.getEncoder().encodeToString(community.getEncoded()) + "</Community>"), Security.getProvider("JCRYPTO"), null, false);
    assertEquals(2, keys.getNumberOfKeys());
    // Matching p shows the generated DSA key took the community parameters.
    assertEquals(dsa.getP(), ((DSAKey) keys.getPrivateKey(1)).getParams().getP());
  }

  @Test
  public void sessionKeysInSoftwareAndOnTheToken() throws Exception {
    KeyperVault v = new KeyperVault(policy(sample), new Callback());
    v.setProviders(new MemoryKeyProvider(), null, Security.getProvider("JCRYPTO"));
    // An empty identifier is passed so that generateSessionKey fills it in; it becomes des3CBC and
    // the key is 24 bytes.
    ASN1ObjectIdentifier defaultOid = new ASN1ObjectIdentifier();
    assertEquals(24, v.generateSessionKey(0, defaultOid).getEncoded().length);
    assertEquals(OIDs.des3CBC, defaultOid);
    try {
      // A null identifier is not allowed and fails with NullPointerException.
      v.generateSessionKey(0, null);
      fail();
    } catch (NullPointerException expected) {
    }
    v.setProviders(new MemoryKeyProvider(), null, TOKEN);
    // On the token the session key is a PKCS11_SecretKeySpec with algorithm name "DES3".
    assertEquals("DES3", ((PKCS11_SecretKeySpec) v.generateSessionKey(0, OIDs.des3CBC)).getAlgorithm());
    try {
      // This identifier makes the token path throw NoSuchAlgorithmException.
      v.generateSessionKey(0, new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.2"));
      fail();
    } catch (NoSuchAlgorithmException expected) {
    }
  }

  @Test
  public void badPoliciesRefused() throws Exception {
    try {
      // The greedy pattern deletes everything from the first PrivateKeySetup to the last, leaving
      // a policy with no keys, which the vault refuses.
      identity(sample.replaceAll("(?s)<PrivateKeySetup>.*</PrivateKeySetup>", ""), TOKEN, null, false);
      fail();
    } catch (VaultException expected) {
    }
    try {
      // Renaming the InitialCycle element makes the policy unusable for key generation.
      identity(sample.replace("InitialCycle", "FinalCycle"), TOKEN, null, false);
      fail();
    } catch (VaultException expected) {
    }
    try {
      // Malformed XML fails while the policy is parsed, before any vault exists.
      policy("<PKIPolicy>");
      fail();
    } catch (XMLPolicyException expected) {
    }
  }
}
