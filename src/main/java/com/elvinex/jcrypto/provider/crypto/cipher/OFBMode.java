package com.elvinex.jcrypto.provider.crypto.cipher;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;

/**
 * The OFB (full-block feedback) mode: bcprov's mode around a block cipher engine.
 */
public class OFBMode implements UnaryOperator<BlockCipher> {

	public BlockCipher apply(BlockCipher engine) {
		return new OFBBlockCipher(engine, engine.getBlockSize() * 8);
	}
}
