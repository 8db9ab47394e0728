package com.elvinex.jcrypto.provider.crypto.hash;

/**
 * MD2, from bcprov.
 */
public class JCRYPTO_MD2MessageDigest extends org.bouncycastle.jcajce.provider.digest.MD2.Digest {
}
