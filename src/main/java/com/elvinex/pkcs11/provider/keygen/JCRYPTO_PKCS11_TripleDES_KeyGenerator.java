package com.elvinex.pkcs11.provider.keygen;

/**
 * Generates a Triple-DES key on the token.
 */
public class JCRYPTO_PKCS11_TripleDES_KeyGenerator extends JCRYPTO_PKCS11_DES_KeyGenerator {

  public JCRYPTO_PKCS11_TripleDES_KeyGenerator() {
    super(0x131, 3);
  }
}
