package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * RC4 stream cipher, from bcprov.
 */
public class JCRYPTO_RC4Cipher extends org.bouncycastle.jcajce.provider.symmetric.ARC4.Base {
}
