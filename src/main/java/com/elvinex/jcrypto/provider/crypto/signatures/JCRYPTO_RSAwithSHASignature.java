package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * SHA-1 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class JCRYPTO_RSAwithSHASignature extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA1 {
}
