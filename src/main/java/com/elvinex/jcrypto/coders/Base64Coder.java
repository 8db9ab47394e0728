package com.elvinex.jcrypto.coders;

import java.util.Base64;

/**
 * Base64 (RFC 2045) decoding; line breaks and other characters outside the alphabet are skipped.
 */
public final class Base64Coder {

	private Base64Coder() {
	}

	public static byte[] decode(byte[] base64) {
		return Base64.getMimeDecoder().decode(base64);
	}
}
