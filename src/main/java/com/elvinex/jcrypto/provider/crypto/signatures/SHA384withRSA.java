package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * SHA-384 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class SHA384withRSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA384 {
}
