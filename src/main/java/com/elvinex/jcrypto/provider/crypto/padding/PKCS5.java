/*
 * Supplies a fresh padding object on each call.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.Supplier;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;

/**
 * PKCS#5 padding, from bcprov.
 */
public class PKCS5 implements Supplier<BlockCipherPadding> {

	public BlockCipherPadding get() {
		// PKCS7Padding does PKCS#5 padding for any block size: n bytes, each of value n.
		return new PKCS7Padding();
	}
}
