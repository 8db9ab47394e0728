package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * DSA key factory, from bcprov.
 */
public class JCRYPTO_DSAKeyFactory extends org.bouncycastle.jcajce.provider.asymmetric.dsa.KeyFactorySpi {
}
