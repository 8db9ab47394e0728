package com.elvinex.jcrypto.provider.crypto.parameters;

/**
 * IV parameters, from bcprov.
 */
public class IvParameters extends org.bouncycastle.jcajce.provider.symmetric.util.IvAlgorithmParameters {
}
