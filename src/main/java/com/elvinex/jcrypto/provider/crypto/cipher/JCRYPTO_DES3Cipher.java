/*
 * Triple-DES cipher: bcprov's DESede engine run through the shared block cipher base.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple-DES (DESede) block cipher.
 */
public class JCRYPTO_DES3Cipher extends JCRYPTO_BlockCipher {

	public JCRYPTO_DES3Cipher() {
		super(new DESedeEngine());
	}
}
