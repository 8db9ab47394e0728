package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;

/**
 * The template of an RSA private key to generate on the token: a private, sensitive token object
 * that may sign, decrypt and unwrap until a profile narrows that.
 */
public class PKCS11RSAPrivateKeyTemplate extends ckRSAPrivateKeyTemplate {

  public PKCS11RSAPrivateKeyTemplate() {
    super(true);
    addKeyType(0);
    addPrivate(true);
    add(CKA_SENSITIVE, true);
    add(CKA_SIGN, true);
    addDecrypt(true);
    addUnwrap(true);
  }
}
