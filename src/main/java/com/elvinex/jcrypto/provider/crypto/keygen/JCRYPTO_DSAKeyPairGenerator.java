package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * DSA key pair generator, from bcprov.
 */
public class JCRYPTO_DSAKeyPairGenerator extends org.bouncycastle.jcajce.provider.asymmetric.dsa.KeyPairGeneratorSpi {
}
