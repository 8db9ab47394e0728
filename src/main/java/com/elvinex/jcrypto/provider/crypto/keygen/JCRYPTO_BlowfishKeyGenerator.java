package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * Blowfish key generator, from bcprov.
 */
public class JCRYPTO_BlowfishKeyGenerator extends org.bouncycastle.jcajce.provider.symmetric.Blowfish.KeyGen {
}
