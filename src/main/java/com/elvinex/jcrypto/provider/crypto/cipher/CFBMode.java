package com.elvinex.jcrypto.provider.crypto.cipher;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;

/**
 * The CFB (full-block feedback) mode: bcprov's mode around a block cipher engine.
 */
public class CFBMode implements UnaryOperator<BlockCipher> {

	public BlockCipher apply(BlockCipher engine) {
		return CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
	}
}
