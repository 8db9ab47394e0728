package com.elvinex.jcrypto.provider.crypto.keygen;

import org.bouncycastle.jcajce.provider.symmetric.util.BaseSecretKeyFactory;

/**
 * RC2 secret key factory, from bcprov.
 */
public class JCRYPTO_RC2KeyFactory extends BaseSecretKeyFactory {

	public JCRYPTO_RC2KeyFactory() {
		super("RC2", null);
	}
}
