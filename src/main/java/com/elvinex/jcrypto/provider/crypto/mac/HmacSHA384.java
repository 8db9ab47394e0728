package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with SHA-384, from bcprov.
 */
public class HmacSHA384 extends org.bouncycastle.jcajce.provider.digest.SHA384.HashMac {
}
