package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * RC2 parameters, from bcprov.
 */
public class RC2Parameters extends org.bouncycastle.jcajce.provider.symmetric.RC2.AlgParams {
}
