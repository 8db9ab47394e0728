package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * RIPEMD-160 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class RIPEMD160withRSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.RIPEMD160 {
}
