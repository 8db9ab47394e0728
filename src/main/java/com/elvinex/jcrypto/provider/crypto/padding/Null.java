package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.Supplier;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;

/**
 * Null padding: zero bytes up to the block size; trailing zeros are removed again, from bcprov.
 */
public class Null implements Supplier<BlockCipherPadding> {

	public BlockCipherPadding get() {
		return new ZeroBytePadding();
	}
}
