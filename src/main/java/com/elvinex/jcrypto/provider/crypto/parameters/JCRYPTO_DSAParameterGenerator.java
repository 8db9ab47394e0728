package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * DSA parameter generator, from bcprov.
 */
public class JCRYPTO_DSAParameterGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dsa.AlgorithmParameterGeneratorSpi {
}
