package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * SHA-1 with DSA, from bcprov.
 */
public class JCRYPTO_DSASignature extends org.bouncycastle.jcajce.provider.asymmetric.dsa.DSASigner.stdDSA {
}
