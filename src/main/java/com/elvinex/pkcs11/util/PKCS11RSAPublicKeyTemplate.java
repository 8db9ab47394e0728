package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Templates.ckObjectTemplate;

/**
 * The template of an RSA public key to generate on the token: a token object that may verify,
 * encrypt and wrap until a profile narrows that.
 */
public class PKCS11RSAPublicKeyTemplate extends ckObjectTemplate {

  public PKCS11RSAPublicKeyTemplate() {
    super(true);
    add(CKA_CLASS, CKO_PUBLIC_KEY);
    addKeyType(0);
    add(CKA_VERIFY, true);
    addEncrypt(true);
    add(CKA_WRAP, true);
  }

  public void addModulusBits(int bits) {
    add(CKA_MODULUS_BITS, bits);
  }
}
