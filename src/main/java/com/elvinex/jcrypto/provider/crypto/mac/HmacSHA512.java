package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with SHA-512, from bcprov.
 */
public class HmacSHA512 extends org.bouncycastle.jcajce.provider.digest.SHA512.HashMac {
}
