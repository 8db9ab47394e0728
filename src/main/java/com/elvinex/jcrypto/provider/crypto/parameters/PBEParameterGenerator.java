/*
 * Keeps a salt length and a random source between calls; the size init replaces both, a spec init
 * is refused, and each generation draws a new salt.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.prng.prng;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * PBE parameter generator: a random salt of 8 bytes (or the size given, in bytes) and 2048
 * iterations, as the PBE parameters of an installed provider.
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {

	private int saltLength = 8;
	private SecureRandom random = prng.DefaultRandom;

	protected void engineInit(int size, SecureRandom random) {
		// The size is taken as bytes without checks; a negative size fails later, when the salt
		// array is made.
		saltLength = size;
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("PBE parameter generation takes a salt size only");
	}

	protected AlgorithmParameters engineGenerateParameters() {
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		try {
			// The first installed provider offering PBE parameters builds them, which is not
			// necessarily this package's class.
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE");
			params.init(new PBEParameterSpec(salt, 2048));
			return params;
		} catch (Exception e) {
			// A lookup or init failure becomes an unchecked exception with the same message.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
