package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * SHA-512 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class SHA512withRSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA512 {
}
