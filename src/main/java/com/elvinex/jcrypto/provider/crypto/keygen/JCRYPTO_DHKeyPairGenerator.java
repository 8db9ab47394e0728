package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * Diffie-Hellman key pair generator, from bcprov.
 */
public class JCRYPTO_DHKeyPairGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyPairGeneratorSpi {
}
