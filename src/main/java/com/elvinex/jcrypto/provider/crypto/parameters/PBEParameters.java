package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * PBE parameters (salt and iteration count), from bcprov.
 */
public class PBEParameters extends org.bouncycastle.jcajce.provider.symmetric.PBEPKCS12.AlgParams {
}
