package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * GOST R 34.10-2001 (elliptic curve) key factory, from bcprov.
 */
public class GOSTR3410ELKeyFactory extends org.bouncycastle.jcajce.provider.asymmetric.ecgost.KeyFactorySpi {
}
