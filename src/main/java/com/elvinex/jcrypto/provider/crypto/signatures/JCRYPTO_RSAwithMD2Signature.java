package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * MD2 with RSA (PKCS#1 v1.5), from bcprov.
 */
public class JCRYPTO_RSAwithMD2Signature extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.MD2 {
}
