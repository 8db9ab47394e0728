package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * PBE with MD2 and DES-CBC (PKCS#5), from bcprov.
 */
public class JCRYPTO_PBEWithMD2AndDES extends org.bouncycastle.jcajce.provider.symmetric.DES.PBEWithMD2 {
}
