package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * Diffie-Hellman key factory, from bcprov.
 */
public class JCRYPTO_DHKeyFactory extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyFactorySpi {
}
