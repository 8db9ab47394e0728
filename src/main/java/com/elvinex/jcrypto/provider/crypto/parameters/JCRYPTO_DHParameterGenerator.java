package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * Diffie-Hellman parameter generator, from bcprov.
 */
public class JCRYPTO_DHParameterGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dh.AlgorithmParameterGeneratorSpi {
}
