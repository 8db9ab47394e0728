package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES and Triple-DES secret key factory: bcprov's Triple-DES factory, which also takes a
 * DESKeySpec and gives a DES key for it.
 */
public class JCRYPTO_DESSecretKeyFactory extends org.bouncycastle.jcajce.provider.symmetric.DESede.KeyFactory {

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (keySpec instanceof DESKeySpec) {
			return new SecretKeySpec(((DESKeySpec)keySpec).getKey(), "DES");
		}
		return super.engineGenerateSecret(keySpec);
	}
}
