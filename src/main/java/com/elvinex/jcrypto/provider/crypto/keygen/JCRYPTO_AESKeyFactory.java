package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * AES secret key factory, from bcprov.
 */
public class JCRYPTO_AESKeyFactory extends org.bouncycastle.jcajce.provider.symmetric.AES.KeyFactory {
}
