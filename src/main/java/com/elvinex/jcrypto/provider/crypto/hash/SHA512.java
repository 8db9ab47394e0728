package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * SHA-512, from bcprov.
 */
public class SHA512 extends org.bouncycastle.jcajce.provider.digest.SHA512.Digest {
}
