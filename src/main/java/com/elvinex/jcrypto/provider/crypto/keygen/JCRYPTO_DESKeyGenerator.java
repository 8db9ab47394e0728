package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * DES key generator, from bcprov.
 */
public class JCRYPTO_DESKeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.DES.KeyGenerator {
}
