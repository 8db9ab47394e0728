package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * AES key generator, from bcprov.
 */
public class AESKeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.AES.KeyGen {
}
