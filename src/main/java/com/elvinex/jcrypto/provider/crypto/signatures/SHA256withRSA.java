package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * SHA-256 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class SHA256withRSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA256 {
}
