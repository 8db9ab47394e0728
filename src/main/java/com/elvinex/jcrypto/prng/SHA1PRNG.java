package com.elvinex.jcrypto.prng;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * A random generator over SHA-1.
 */
public class SHA1PRNG extends DigestRandom {

	public SHA1PRNG() {
		super(new SHA1Digest());
	}
}
