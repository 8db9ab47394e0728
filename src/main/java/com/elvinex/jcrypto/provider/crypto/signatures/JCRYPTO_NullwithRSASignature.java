package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * RSA (PKCS#1 v1.5) over data the caller has digested, from bcprov.
 */
public class JCRYPTO_NullwithRSASignature extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.noneRSA {
}
