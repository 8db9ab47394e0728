package com.elvinex.jcrypto.provider.crypto.mac;

/**
 * DES CBC-MAC, from bcprov.
 */
public class DESMAC extends org.bouncycastle.jcajce.provider.symmetric.DES.CBCMAC {
}
