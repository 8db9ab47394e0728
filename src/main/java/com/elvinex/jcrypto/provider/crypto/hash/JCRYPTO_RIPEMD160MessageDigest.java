package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * RIPEMD-160, from bcprov.
 */
public class JCRYPTO_RIPEMD160MessageDigest extends org.bouncycastle.jcajce.provider.digest.RIPEMD160.Digest {
}
