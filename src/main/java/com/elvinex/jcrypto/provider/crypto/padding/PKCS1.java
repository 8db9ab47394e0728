/*
 * Turns a raw RSA engine into one that adds and strips PKCS#1 v1.5 block padding.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;

/**
 * PKCS#1 v1.5 padding of RSA, from bcprov.
 */
public class PKCS1 implements UnaryOperator<AsymmetricBlockCipher> {

	public AsymmetricBlockCipher apply(AsymmetricBlockCipher rsa) {
		// Each call builds a new wrapper around the engine it is given.
		return new PKCS1Encoding(rsa);
	}
}
