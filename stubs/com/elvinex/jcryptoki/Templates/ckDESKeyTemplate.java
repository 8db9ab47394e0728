package com.elvinex.jcryptoki.Templates;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a template for a DES or Triple-DES key.
 */
public class ckDESKeyTemplate extends ckObjectTemplate {

  public ckDESKeyTemplate(boolean token) {
    super(token);
  }

  public void addClass() {
    add(CKA_CLASS, CKO_SECRET_KEY);
  }
}
