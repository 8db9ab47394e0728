package com.elvinex.jcrypto.prng;

import java.security.SecureRandomSpi;

import org.bouncycastle.crypto.Digest;

/**
 * Base of the digest generators: the state is the digest of the seeds given, each output block
 * the digest of the state and a counter, and the state moves on after every request. The same
 * seed, given before any output, gives the same bytes; without one a seed is taken from
 * DefaultRandom.
 */
public abstract class DigestRandom extends SecureRandomSpi {

	private Digest digest;
	private byte[] state;
	private long counter = 0;

	protected DigestRandom(Digest digest) {
		this.digest = digest;
	}

	private byte[] digest(byte[] a, byte[] b) {
		byte[] out = new byte[digest.getDigestSize()];
		digest.update(a, 0, a.length);
		digest.update(b, 0, b.length);
		digest.doFinal(out, 0);
		return out;
	}

	protected synchronized void engineSetSeed(byte[] seed) {
		state = digest(state == null ? new byte[0] : state, seed);
	}

	protected synchronized void engineNextBytes(byte[] bytes) {
		if (state == null) {
			engineSetSeed(prng.DefaultRandom.generateSeed(32));
		}
		for (int i = 0; i < bytes.length; ) {
			byte[] block = digest(state, java.math.BigInteger.valueOf(counter++).toByteArray());
			int n = Math.min(block.length, bytes.length - i);
			System.arraycopy(block, 0, bytes, i, n);
			i += n;
		}
		state = digest(state, new byte[] {1});
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		return prng.DefaultRandom.generateSeed(numBytes);
	}
}
