package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * RC4 key generator, from bcprov.
 */
public class JCRYPTO_RC4KeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.ARC4.KeyGen {
}
