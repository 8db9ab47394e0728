package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.Supplier;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO10126d2Padding;

/**
 * XML Encryption padding: random bytes and a last byte giving their count, from bcprov.
 */
public class XMLENC implements Supplier<BlockCipherPadding> {

	public BlockCipherPadding get() {
		return new ISO10126d2Padding();
	}
}
