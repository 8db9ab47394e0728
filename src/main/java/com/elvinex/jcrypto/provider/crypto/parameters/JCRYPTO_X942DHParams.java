package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * X9.42 Diffie-Hellman parameters, from bcprov.
 */
public class JCRYPTO_X942DHParams extends org.bouncycastle.jcajce.provider.asymmetric.dh.AlgorithmParametersSpi {
}
