package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * RSA key pair generator, from bcprov.
 */
public class JCRYPTO_RSAKeyPairGenerator extends org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi {
}
