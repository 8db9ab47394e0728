package com.elvinex.jcrypto.provider.crypto.keygen;

import org.bouncycastle.jcajce.provider.symmetric.util.BaseSecretKeyFactory;

/**
 * Blowfish secret key factory, from bcprov.
 */
public class JCRYPTO_BlowfishKeyFactory extends BaseSecretKeyFactory {

	public JCRYPTO_BlowfishKeyFactory() {
		super("Blowfish", null);
	}
}
