/*
 * DES cipher: bcprov's DES engine run through the shared block cipher base.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES block cipher.
 */
public class JCRYPTO_DESCipher extends JCRYPTO_BlockCipher {

	public JCRYPTO_DESCipher() {
		super(new DESEngine());
	}
}
