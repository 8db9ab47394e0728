package com.elvinex.jcrypto.prng;

/**
 * The FIPS 186-2 (change notice 1) random generator for k: KKEY in the place of XKEY, no XSEED
 * (a later seed is added into KKEY), and G started from t = EFCDAB89 98BADCFE 10325476 C3D2E1F0
 * 67452301.
 */
public class FIPS186_2_CN1_KR extends FIPS186_2_CN1_X {

	public FIPS186_2_CN1_KR() {
		super(new int[] {0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0, 0x67452301}, false);
	}
}
