/*
 * Blowfish cipher: bcprov's Blowfish engine under the shared block cipher base and its modes.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.BlowfishEngine;

/**
 * Blowfish block cipher.
 */
public class JCRYPTO_BlowfishCipher extends JCRYPTO_BlockCipher {

	public JCRYPTO_BlowfishCipher() {
		super(new BlowfishEngine());
	}
}
