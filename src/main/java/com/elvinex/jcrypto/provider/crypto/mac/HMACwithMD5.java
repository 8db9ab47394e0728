package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with MD5, from bcprov.
 */
public class HMACwithMD5 extends org.bouncycastle.jcajce.provider.digest.MD5.HashMac {
}
