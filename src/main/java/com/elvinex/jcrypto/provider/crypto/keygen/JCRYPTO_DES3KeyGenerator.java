package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * Triple-DES key generator, from bcprov.
 */
public class JCRYPTO_DES3KeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.DESede.KeyGenerator {
}
