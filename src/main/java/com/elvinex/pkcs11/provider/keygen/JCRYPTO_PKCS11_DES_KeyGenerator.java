/*
 * Builds a template allowing encryption, decryption and extraction, and asks the current session
 * to generate a key with the mechanism code set at construction. The result is wrapped in a
 * PKCS11_SecretKeySpec together with the variant number. The three engineInit overloads are empty,
 * so the key size, parameters and random source have no effect. Any failure becomes an unchecked
 * ProviderException.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Generates a DES key on the token (a session object that encrypts and decrypts).
 */
public class JCRYPTO_PKCS11_DES_KeyGenerator extends KeyGeneratorSpi {

  /**
   * Fixed for each instance: the no-argument constructor uses 0x120 and 1, and subclasses pass
   * their own values.
   */
  private int mechanism, variant;

  public JCRYPTO_PKCS11_DES_KeyGenerator() {
    this(0x120, 1);
  }

  protected JCRYPTO_PKCS11_DES_KeyGenerator(int mechanism, int variant) {
    this.mechanism = mechanism;
    this.variant = variant;
  }

  protected void engineInit(SecureRandom random) {
  }

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
  }

  protected void engineInit(int keysize, SecureRandom random) {
  }

  protected SecretKey engineGenerateKey() {
    ckDESKeyTemplate t = new ckDESKeyTemplate(false);
    t.addClass();
    t.addEncrypt(true);
    t.addDecrypt(true);
    t.addExtractable(true);
    try {
      // The session's result is cast to ckDESKey, so a different object type fails here and
      // reaches the catch.
      return new PKCS11_SecretKeySpec((ckDESKey) pkcs11Session.current().getckSession()
          .generateKey(new ckMechanism(mechanism, null), t), variant);
    } catch (Exception e) {
      // engineGenerateKey cannot throw checked exceptions, so any failure is wrapped with its
      // cause.
      throw new ProviderException(e.getMessage(), e);
    }
  }
}
