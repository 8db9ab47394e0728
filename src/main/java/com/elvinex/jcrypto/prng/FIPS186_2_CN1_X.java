package com.elvinex.jcrypto.prng;

import java.math.BigInteger;
import java.security.SecureRandomSpi;

/**
 * The FIPS 186-2 (change notice 1) general purpose random generator for x: XKEY of b = 160
 * bits; for each 320 bits of output, twice: XVAL = (XKEY + XSEED) mod 2^b, w = G(t, XVAL),
 * XKEY = (1 + XKEY + w) mod 2^b. G is the SHA-1 compression function started from t. The first
 * seed sets XKEY, later ones the XSEED of the next round. Without a seed, XKEY is taken from
 * DefaultRandom.
 */
public class FIPS186_2_CN1_X extends SecureRandomSpi {

	private static final BigInteger MOD = BigInteger.ONE.shiftLeft(160);

	private int[] t;
	private boolean userSeed;
	private BigInteger xkey;
	private BigInteger xseed = BigInteger.ZERO;
	private byte[] output = new byte[0];
	private int used = 0;

	public FIPS186_2_CN1_X() {
		this(new int[] {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0}, true);
	}

	protected FIPS186_2_CN1_X(int[] t, boolean userSeed) {
		this.t = t;
		this.userSeed = userSeed;
	}

	protected synchronized void engineSetSeed(byte[] seed) {
		BigInteger s = new BigInteger(1, seed).mod(MOD);
		if (xkey == null) {
			xkey = s;
		} else if (userSeed) {
			xseed = s;
		} else {
			xkey = xkey.add(s).mod(MOD);
		}
	}

	protected synchronized void engineNextBytes(byte[] bytes) {
		if (xkey == null) {
			engineSetSeed(prng.DefaultRandom.generateSeed(20));
		}
		for (int i = 0; i < bytes.length; i++) {
			if (used == output.length) {
				output = new byte[40];
				for (int j = 0; j < 2; j++) {
					byte[] w = g(xkey.add(xseed).mod(MOD));
					System.arraycopy(w, 0, output, 20 * j, 20);
					xkey = xkey.add(BigInteger.ONE).add(new BigInteger(1, w)).mod(MOD);
				}
				xseed = BigInteger.ZERO;
				used = 0;
			}
			bytes[i] = output[used++];
		}
	}

	/**
	 * G(t, c): the SHA-1 compression of c, padded with zeros to 512 bits, from the state t.
	 */
	private byte[] g(BigInteger c) {
		int[] w = new int[80];
		byte[] m = c.toByteArray();
		for (int i = 0; i < 20; i++) {
			int b = m.length - 20 + i;
			w[i / 4] |= (b < 0 ? 0 : m[b] & 0xff) << 24 - 8 * (i % 4);
		}
		for (int i = 16; i < 80; i++) {
			w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
		}
		int a = t[0], b = t[1], d = t[3], e = t[4], cc = t[2];
		for (int i = 0; i < 80; i++) {
			int f = i < 20 ? (b & cc | ~b & d) + 0x5a827999 : i < 40 ? (b ^ cc ^ d) + 0x6ed9eba1
				: i < 60 ? (b & cc | b & d | cc & d) + 0x8f1bbcdc : (b ^ cc ^ d) + 0xca62c1d6;
			int tmp = Integer.rotateLeft(a, 5) + f + e + w[i];
			e = d;
			d = cc;
			cc = Integer.rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		int[] h = {t[0] + a, t[1] + b, t[2] + cc, t[3] + d, t[4] + e};
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++) {
			out[i] = (byte)(h[i / 4] >>> 24 - 8 * (i % 4));
		}
		return out;
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		return prng.DefaultRandom.generateSeed(numBytes);
	}
}
