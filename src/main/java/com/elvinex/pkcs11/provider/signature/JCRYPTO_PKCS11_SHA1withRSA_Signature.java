package com.elvinex.pkcs11.provider.signature;

/**
 * SHA-1 with RSA (PKCS#1 v1.5) on the token.
 */
public class JCRYPTO_PKCS11_SHA1withRSA_Signature extends PKCS11RSASignature {

  public JCRYPTO_PKCS11_SHA1withRSA_Signature() {
    super(6, "SHA1withRSA", "SunRsaSign");
  }
}
