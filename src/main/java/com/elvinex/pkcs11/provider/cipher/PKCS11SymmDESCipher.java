package com.elvinex.pkcs11.provider.cipher;

/**
 * DES on the token.
 */
public class PKCS11SymmDESCipher extends PKCS11SymmCipher {

  public PKCS11SymmDESCipher() {
    super(0x121, 0x122, 0x125);
  }
}
