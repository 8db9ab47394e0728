package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * RC2 key generator, from bcprov.
 */
public class JCRYPTO_RC2KeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.RC2.KeyGenerator {
}
