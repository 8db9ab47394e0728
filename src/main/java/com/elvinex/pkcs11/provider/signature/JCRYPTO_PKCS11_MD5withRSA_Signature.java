package com.elvinex.pkcs11.provider.signature;

/**
 * MD5 with RSA (PKCS#1 v1.5) on the token.
 */
public class JCRYPTO_PKCS11_MD5withRSA_Signature extends PKCS11RSASignature {

  public JCRYPTO_PKCS11_MD5withRSA_Signature() {
    super(5, "MD5withRSA", "SunRsaSign");
  }
}
