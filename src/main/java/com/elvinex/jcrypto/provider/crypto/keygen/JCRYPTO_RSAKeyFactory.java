package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * RSA key factory, from bcprov.
 */
public class JCRYPTO_RSAKeyFactory extends org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi {
}
