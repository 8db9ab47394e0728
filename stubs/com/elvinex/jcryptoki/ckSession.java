package com.elvinex.jcryptoki;

import static com.elvinex.jcryptoki.Templates.ckObjectTemplate.*;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding and the token behind it: a software token in
 * memory, one per library name and slot, shared by the sessions opened on it. It finds objects by
 * template and generates DES, Triple-DES and RSA keys, signs, encrypts, decrypts, unwraps and
 * gives random bytes with the JDK's providers, checking each key's CKA_ permission first. No
 * native library is loaded. Its mechanisms: RSA key pairs, RSA PKCS#1 (raw, MD5, SHA-1), DES and
 * Triple-DES key generation, ECB, CBC and CBC with padding; no AES.
 */
public class ckSession {
  private static final Map<String, List<ckObject>> TOKENS = new HashMap<String, List<ckObject>>();
  private static final Map<Integer, String> CIPHERS = Map.of(1, "RSA/ECB/PKCS1Padding",
      0x121, "DES/ECB/NoPadding", 0x122, "DES/CBC/NoPadding", 0x125, "DES/CBC/PKCS5Padding",
      0x132, "DESede/ECB/NoPadding", 0x133, "DESede/CBC/NoPadding", 0x136, "DESede/CBC/PKCS5Padding");
  private static final Map<Integer, String> SIGNATURES = Map.of(1, "NONEwithRSA", 5, "MD5withRSA", 6, "SHA1withRSA");
  private static final int[] MECHANISMS = {0, 1, 5, 6, 0x120, 0x121, 0x122, 0x125, 0x131, 0x132, 0x133, 0x136};

  private final List<ckObject> objects;
  private final SecureRandom random = new SecureRandom();
  private Iterator<ckObject> found;
  private ckObjectTemplate filter;

  private ckSession(List<ckObject> objects) {
    this.objects = objects;
  }

  /** Opens a session on the token of the library and slot. */
  public static ckSession open(String library, int slot) throws ckException {
    // Any non-negative slot under any non-null name opens, and an unknown name and slot get a new
    // empty token. A real PKCS#11 module refuses a slot it does not have, with
    // CKR_SLOT_ID_INVALID.
    if (library == null || slot < 0) {
      throw new ckException(3, "no slot " + slot);
    }
    synchronized (TOKENS) {
      return new ckSession(TOKENS.computeIfAbsent(library + "/" + slot, k -> new ArrayList<ckObject>()));
    }
  }

  public List<ckObject> objects() {
    return objects;
  }

  public int[] getMechanismList() {
    return MECHANISMS.clone();
  }

  public void findInit(ckObjectTemplate template) {
    found = new ArrayList<ckObject>(objects).iterator();
    filter = template;
  }

  public ckObject findNext() {
    while (found.hasNext()) {
      ckObject o = found.next();
      if (filter.attributes.entrySet().stream().allMatch(a -> Objects.deepEquals(a.getValue(), o.get(a.getKey())))) {
        return o;
      }
    }
    return null;
  }

  public void findFinal() {
    found = null;
  }

  public ckObject store(ckObject o) {
    objects.add(o);
    return o;
  }

  public ckObject createObject(ckObjectTemplate template) {
    return store(new ckObject(this, template.attributes, null));
  }

  /** A copy of the object, the template's attributes changed. */
  public ckObject copyObject(ckObject o, ckObjectTemplate template) {
    Map<Integer, Object> a = new LinkedHashMap<Integer, Object>(o.attributes);
    a.putAll(template.attributes);
    return store(o instanceof ckRSAPrivateKey ? new ckRSAPrivateKey(this, a, o.key) : new ckObject(this, a, o.key));
  }

  /** A DES key (CKA_KEY_TYPE 19) or Triple-DES key (21) object holding the value. */
  public ckDESKey secretKey(byte[] value, Map<Integer, Object> attributes) {
    Map<Integer, Object> a = new LinkedHashMap<Integer, Object>(attributes);
    a.put(CKA_CLASS, CKO_SECRET_KEY);
    a.put(CKA_VALUE, value);
    return new ckDESKey(this, a, new SecretKeySpec(value, Integer.valueOf(21).equals(a.get(CKA_KEY_TYPE)) ? "DESede" : "DES"));
  }

  public ckObject generateKey(ckMechanism mechanism, ckObjectTemplate template) throws ckException {
    if (mechanism.type != 0x120 && mechanism.type != 0x131) {
      throw new ckException(0x70, "mechanism invalid");
    }
    try {
      Map<Integer, Object> a = new LinkedHashMap<Integer, Object>(template.attributes);
      a.put(CKA_KEY_TYPE, mechanism.type == 0x120 ? 19 : 21);
      return store(secretKey(KeyGenerator.getInstance(mechanism.type == 0x120 ? "DES" : "DESede").generateKey().getEncoded(), a));
    } catch (GeneralSecurityException e) {
      throw new ckException(0x30, e.getMessage());
    }
  }

  /** An RSA key pair of CKA_MODULUS_BITS (1024 by default): the public and the private key objects. */
  public ckObject[] generateKeyPair(ckMechanism mechanism, ckObjectTemplate publicTemplate, ckObjectTemplate privateTemplate) throws ckException {
    if (mechanism.type != 0) {
      throw new ckException(0x70, "mechanism invalid");
    }
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(publicTemplate.get(CKA_MODULUS_BITS) == null ? 1024 : (Integer) publicTemplate.get(CKA_MODULUS_BITS), random);
      KeyPair kp = g.generateKeyPair();
      RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
      Map<Integer, Object> a = new LinkedHashMap<Integer, Object>(publicTemplate.attributes);
      Map<Integer, Object> b = new LinkedHashMap<Integer, Object>(privateTemplate.attributes);
      a.put(CKA_CLASS, CKO_PUBLIC_KEY);
      b.put(CKA_CLASS, CKO_PRIVATE_KEY);
      for (Map<Integer, Object> m : List.of(a, b)) {
        m.put(CKA_KEY_TYPE, 0);
        m.put(CKA_MODULUS, pub.getModulus().toByteArray());
        m.put(CKA_PUBLIC_EXPONENT, pub.getPublicExponent().toByteArray());
      }
      return new ckObject[] {store(new ckObject(this, a, pub)), store(new ckRSAPrivateKey(this, b, kp.getPrivate()))};
    } catch (GeneralSecurityException e) {
      throw new ckException(0x30, e.getMessage());
    }
  }

  public byte[] sign(ckMechanism mechanism, ckObject key, byte[] data) throws ckException {
    key.require(CKA_SIGN);
    if (!SIGNATURES.containsKey(mechanism.type)) {
      throw new ckException(0x70, "mechanism invalid");
    }
    try {
      Signature s = Signature.getInstance(SIGNATURES.get(mechanism.type));
      s.initSign((PrivateKey) key.key);
      s.update(data);
      return s.sign();
    } catch (GeneralSecurityException e) {
      throw new ckException(0x30, e.getMessage());
    }
  }

  public byte[] encrypt(ckMechanism mechanism, ckObject key, byte[] data) throws ckException {
    key.require(CKA_ENCRYPT);
    return crypt(Cipher.ENCRYPT_MODE, mechanism, key, data);
  }

  public byte[] decrypt(ckMechanism mechanism, ckObject key, byte[] data) throws ckException {
    key.require(CKA_DECRYPT);
    return crypt(Cipher.DECRYPT_MODE, mechanism, key, data);
  }

  /** Encrypts or decrypts with the key; the mechanism parameter is the IV. */
  public byte[] crypt(int mode, ckMechanism mechanism, ckObject key, byte[] data) throws ckException {
    if (!CIPHERS.containsKey(mechanism.type)) {
      throw new ckException(0x70, "mechanism invalid");
    }
    try {
      Cipher c = Cipher.getInstance(CIPHERS.get(mechanism.type));
      c.init(mode, key.key, mechanism.parameter == null ? null : new IvParameterSpec(mechanism.parameter));
      return c.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new ckException(0x30, e.getMessage());
    }
  }

  public byte[] generateRandom(int length) {
    byte[] b = new byte[length];
    random.nextBytes(b);
    return b;
  }

  public void seedRandom(byte[] seed) {
    random.setSeed(seed);
  }
}
