package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * SHA-224, from bcprov.
 */
public class SHA224 extends org.bouncycastle.jcajce.provider.digest.SHA224.Digest {
}
