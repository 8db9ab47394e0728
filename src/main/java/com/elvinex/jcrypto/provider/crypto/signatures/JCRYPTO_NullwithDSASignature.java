package com.elvinex.jcrypto.provider.crypto.signatures;

/**
 * DSA over data the caller has digested, from bcprov.
 */
public class JCRYPTO_NullwithDSASignature extends org.bouncycastle.jcajce.provider.asymmetric.dsa.DSASigner.noneDSA {
}
