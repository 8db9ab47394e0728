/*
 * RC2 cipher on the shared block cipher base; it changes only how the key parameters are built.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 block cipher; an RC2ParameterSpec gives the effective key bits.
 */
public class JCRYPTO_RC2Cipher extends JCRYPTO_BlockCipher {

	public JCRYPTO_RC2Cipher() {
		super(new RC2Engine());
	}

	/**
	 * With an RC2ParameterSpec, the effective key bits come from it, for example 40. Otherwise
	 * bcprov's RC2Parameters default applies.
	 */
	protected CipherParameters keyParameters(byte[] key, AlgorithmParameterSpec params) {
		return params instanceof RC2ParameterSpec
			? new RC2Parameters(key, ((RC2ParameterSpec)params).getEffectiveKeyBits()) : new RC2Parameters(key);
	}
}
