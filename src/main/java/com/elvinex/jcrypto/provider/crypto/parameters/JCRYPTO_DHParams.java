package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * Diffie-Hellman parameters, from bcprov.
 */
public class JCRYPTO_DHParams extends org.bouncycastle.jcajce.provider.asymmetric.dh.AlgorithmParametersSpi {
}
