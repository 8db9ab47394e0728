package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * SHA-256, from bcprov.
 */
public class SHA256 extends org.bouncycastle.jcajce.provider.digest.SHA256.Digest {
}
