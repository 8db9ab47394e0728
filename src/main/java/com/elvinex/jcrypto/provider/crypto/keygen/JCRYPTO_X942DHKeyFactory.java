package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * X9.42 Diffie-Hellman key factory, from bcprov.
 */
public class JCRYPTO_X942DHKeyFactory extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyFactorySpi {
}
