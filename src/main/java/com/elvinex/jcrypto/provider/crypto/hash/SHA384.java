package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * SHA-384, from bcprov.
 */
public class SHA384 extends org.bouncycastle.jcajce.provider.digest.SHA384.Digest {
}
