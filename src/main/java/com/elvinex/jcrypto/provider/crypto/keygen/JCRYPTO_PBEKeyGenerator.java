/*
 * Keeps a password length and a random source between calls; the key-size init sets both, the
 * random-only init keeps the length, a spec init is refused, and each generateKey draws a fresh
 * password.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.prng.prng;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBE key generator: a random password of printable characters, one for each 8 bits of the key
 * size (16 by default), as a key of JCRYPTO_PBEKeyFactory.
 */
public class JCRYPTO_PBEKeyGenerator extends KeyGeneratorSpi {

	private int length = 16;
	private SecureRandom random = prng.DefaultRandom;

	protected void engineInit(SecureRandom random) {
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("PBE key generation takes a key size only");
	}

	protected void engineInit(int keysize, SecureRandom random) {
		// Whole bytes of the size become characters, with at least one: 128 gives 16, while 7 or 0
		// gives 1.
		length = Math.max(1, keysize / 8);
		this.random = random;
	}

	protected SecretKey engineGenerateKey() {
		char[] password = new char[length];
		for (int i = 0; i < length; i++) {
			// '!' plus 0 to 93 covers '!' through '~', which is printable ASCII without the space.
			password[i] = (char)('!' + random.nextInt(94));
		}
		try {
			// If the factory refuses the spec, the failure surfaces as an IllegalStateException.
			return new JCRYPTO_PBEKeyFactory().engineGenerateSecret(new PBEKeySpec(password));
		} catch (InvalidKeySpecException e) {
			throw new IllegalStateException(e);
		}
	}
}
