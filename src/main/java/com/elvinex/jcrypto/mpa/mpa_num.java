package com.elvinex.jcrypto.mpa;

import java.math.BigInteger;

/**
 * A non-negative multi-precision number, as certificate serial numbers use.
 */
public class mpa_num extends BigInteger {

	/**
	 * The number whose unsigned big-endian magnitude the bytes give.
	 */
	public mpa_num(byte[] magnitude) {
		super(1, magnitude);
	}
}
