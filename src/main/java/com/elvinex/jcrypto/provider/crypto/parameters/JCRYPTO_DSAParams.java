package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * DSA parameters, from bcprov.
 */
public class JCRYPTO_DSAParams extends org.bouncycastle.jcajce.provider.asymmetric.dsa.AlgorithmParametersSpi {
}
