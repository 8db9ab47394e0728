package com.elvinex.jcrypto.provider.crypto.keygen;

import org.bouncycastle.jcajce.provider.symmetric.util.BaseSecretKeyFactory;

/**
 * RC4 secret key factory, from bcprov.
 */
public class JCRYPTO_RC4KeyFactory extends BaseSecretKeyFactory {

	public JCRYPTO_RC4KeyFactory() {
		super("RC4", null);
	}
}
