/*
 * Stands for no padding in both roles: block ciphers get no padding object, and RSA keeps its raw
 * engine.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

/**
 * No padding, for block ciphers and for RSA.
 */
public class No implements Supplier<BlockCipherPadding>, UnaryOperator<AsymmetricBlockCipher> {

	public BlockCipherPadding get() {
		return null;
	}

	public AsymmetricBlockCipher apply(AsymmetricBlockCipher rsa) {
		// The same engine comes back unwrapped.
		return rsa;
	}
}
