package com.elvinex.jcrypto.provider.crypto.cipher;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.BlockCipher;

/**
 * The ECB mode: the block cipher engine itself.
 */
public class ECBMode implements UnaryOperator<BlockCipher> {

	public BlockCipher apply(BlockCipher engine) {
		return engine;
	}
}
