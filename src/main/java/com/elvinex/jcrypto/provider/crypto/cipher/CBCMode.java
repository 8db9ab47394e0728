package com.elvinex.jcrypto.provider.crypto.cipher;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * The CBC mode: bcprov's mode around a block cipher engine.
 */
public class CBCMode implements UnaryOperator<BlockCipher> {

	public BlockCipher apply(BlockCipher engine) {
		return CBCBlockCipher.newInstance(engine);
	}
}
