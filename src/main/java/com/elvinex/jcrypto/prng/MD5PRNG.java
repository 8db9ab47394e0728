package com.elvinex.jcrypto.prng;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * A random generator over MD5.
 */
public class MD5PRNG extends DigestRandom {

	public MD5PRNG() {
		super(new MD5Digest());
	}
}
