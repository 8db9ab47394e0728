package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * PBE with MD5 and DES-CBC (PKCS#5), from bcprov.
 */
public class JCRYPTO_PBEWithMD5AndDES extends org.bouncycastle.jcajce.provider.symmetric.DES.PBEWithMD5 {
}
