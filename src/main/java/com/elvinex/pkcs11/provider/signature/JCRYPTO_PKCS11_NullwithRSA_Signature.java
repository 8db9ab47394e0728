package com.elvinex.pkcs11.provider.signature;

/**
 * RSA over data the caller has digested (PKCS#1 v1.5) on the token.
 */
public class JCRYPTO_PKCS11_NullwithRSA_Signature extends PKCS11RSASignature {

  public JCRYPTO_PKCS11_NullwithRSA_Signature() {
    super(1, "NONEwithRSA", "SunJCE");
  }
}
