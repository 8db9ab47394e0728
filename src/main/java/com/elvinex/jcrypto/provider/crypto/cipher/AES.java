/*
 * AES cipher: bcprov's AES engine run through the shared block cipher base.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES block cipher.
 */
public class AES extends JCRYPTO_BlockCipher {

	public AES() {
		super(AESEngine.newInstance());
	}
}
