package com.elvinex.jcryptoki.Templates;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a template for an RSA private key.
 */
public class ckRSAPrivateKeyTemplate extends ckObjectTemplate {

  public ckRSAPrivateKeyTemplate(boolean token) {
    super(token);
    add(CKA_CLASS, CKO_PRIVATE_KEY);
  }
}
