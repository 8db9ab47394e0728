package com.elvinex.jcrypto.prng;

import java.security.SecureRandom;

/**
 * The toolkit's shared random number generators.
 */
public final class prng {

	/** The generator used for salts and other random values. */
	public static final SecureRandom DefaultRandom = new SecureRandom();

	private prng() {
	}
}
