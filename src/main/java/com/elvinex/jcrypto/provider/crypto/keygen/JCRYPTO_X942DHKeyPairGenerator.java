package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * X9.42 Diffie-Hellman key pair generator, from bcprov.
 */
public class JCRYPTO_X942DHKeyPairGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyPairGeneratorSpi {
}
