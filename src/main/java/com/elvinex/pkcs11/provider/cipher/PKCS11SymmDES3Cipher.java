package com.elvinex.pkcs11.provider.cipher;

/**
 * Triple-DES on the token.
 */
public class PKCS11SymmDES3Cipher extends PKCS11SymmCipher {

  public PKCS11SymmDES3Cipher() {
    super(0x132, 0x133, 0x136);
  }
}
