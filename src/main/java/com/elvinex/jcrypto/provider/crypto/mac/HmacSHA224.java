package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with SHA-224, from bcprov.
 */
public class HmacSHA224 extends org.bouncycastle.jcajce.provider.digest.SHA224.HashMac {
}
