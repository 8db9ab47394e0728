package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * HMAC with MD2, from bcprov.
 */
public class HMACwithMD2 extends org.bouncycastle.jcajce.provider.digest.MD2.HashMac {
}
