package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * X9.42 Diffie-Hellman parameter generator, from bcprov.
 */
public class JCRYPTO_X942DHParameterGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dh.AlgorithmParameterGeneratorSpi {
}
