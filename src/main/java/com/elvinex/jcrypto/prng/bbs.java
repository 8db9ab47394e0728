package com.elvinex.jcrypto.prng;

import java.math.BigInteger;
import java.security.SecureRandomSpi;

/**
 * Blum Blum Shub: x = x^2 mod n, n the product of two 512-bit primes congruent to 3 mod 4, and
 * the low 8 bits of each x are the output. A seed, stretched through SHA1PRNG, is added into x
 * (the first one also fixes the primes). Without a seed, one is taken from DefaultRandom.
 */
public class bbs extends SecureRandomSpi {

	private static final BigInteger THREE = BigInteger.valueOf(3);

	private BigInteger n;
	private BigInteger x;

	protected synchronized void engineSetSeed(byte[] seed) {
		SHA1PRNG source = new SHA1PRNG();
		source.engineSetSeed(seed);
		if (n == null) {
			n = blumPrime(source).multiply(blumPrime(source));
			x = BigInteger.ZERO;
		}
		byte[] b = new byte[128];
		source.engineNextBytes(b);
		x = x.add(new BigInteger(1, b)).modPow(BigInteger.TWO, n);
	}

	private static BigInteger blumPrime(SHA1PRNG source) {
		byte[] b = new byte[64];
		source.engineNextBytes(b);
		BigInteger p = new BigInteger(1, b).setBit(511);
		do {
			p = p.nextProbablePrime();
		} while (!p.and(THREE).equals(THREE));
		return p;
	}

	protected synchronized void engineNextBytes(byte[] bytes) {
		if (n == null) {
			engineSetSeed(prng.DefaultRandom.generateSeed(32));
		}
		for (int i = 0; i < bytes.length; i++) {
			x = x.modPow(BigInteger.TWO, n);
			bytes[i] = x.byteValue();
		}
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		return prng.DefaultRandom.generateSeed(numBytes);
	}
}
