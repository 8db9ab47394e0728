package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with SHA-1, from bcprov.
 */
public class HMACwithSHA1 extends org.bouncycastle.jcajce.provider.digest.SHA1.HashMac {
}
