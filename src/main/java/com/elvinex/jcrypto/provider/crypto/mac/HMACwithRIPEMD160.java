package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with RIPEMD-160, from bcprov.
 */
public class HMACwithRIPEMD160 extends org.bouncycastle.jcajce.provider.digest.RIPEMD160.HashMac {
}
