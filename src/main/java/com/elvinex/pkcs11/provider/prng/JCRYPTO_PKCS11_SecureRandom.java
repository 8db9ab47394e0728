/*
 * Routes SecureRandom calls to the token of the provider's current session: seeds go to the token,
 * and nextBytes fills the array from a token seed-generation call of the same length.
 */
package com.elvinex.pkcs11.provider.prng;

import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.SecureRandomSpi;

/**
 * The token's random number generator.
 */
public class JCRYPTO_PKCS11_SecureRandom extends SecureRandomSpi {

  protected void engineSetSeed(byte[] seed) {
    pkcs11Session.current().getckSession().seedRandom(seed);
  }

  protected void engineNextBytes(byte[] bytes) {
    byte[] b = engineGenerateSeed(bytes.length);
    System.arraycopy(b, 0, bytes, 0, b.length);
  }

  protected byte[] engineGenerateSeed(int numBytes) {
    return pkcs11Session.current().getckSession().generateRandom(numBytes);
  }
}
