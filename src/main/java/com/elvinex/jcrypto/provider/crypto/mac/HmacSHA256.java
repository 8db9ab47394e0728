package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with SHA-256, from bcprov.
 */
public class HmacSHA256 extends org.bouncycastle.jcajce.provider.digest.SHA256.HashMac {
}
