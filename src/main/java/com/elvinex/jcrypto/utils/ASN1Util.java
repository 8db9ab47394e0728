package com.elvinex.jcrypto.utils;

import com.elvinex.jcrypto.coders.CoderException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the parts of a DER element from a stream.
 */
public final class ASN1Util {

	private ASN1Util() {
	}

	public static boolean checkTag(int expected, int tag) {
		return expected == tag;
	}

	public static void assertTag(int expected, int tag) throws CoderException {
		if (expected != tag) {
			throw new CoderException("tag " + tag + " where " + expected + " was expected");
		}
	}

	/**
	 * Reads the length octets and gives the content length; -1 for an indefinite length.
	 */
	public static int getLength(InputStream in) throws IOException {
		int b = read(in);
		if (b < 0x80) {
			return b;
		}
		if (b == 0x80) {
			return -1;
		}
		if (b > 0x84) {
			throw new CoderException("length of " + (b & 0x7f) + " octets");
		}
		int len = 0;
		for (int i = b & 0x7f; i > 0; i--) {
			len = len << 8 | read(in);
		}
		if (len < 0) {
			throw new CoderException("negative length");
		}
		return len;
	}

	/**
	 * Reads the first length octet and gives the number of length octets.
	 */
	public static int getLengthOfLength(InputStream in) throws IOException {
		int b = read(in);
		return b <= 0x80 ? 1 : 1 + (b & 0x7f);
	}

	public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		System.arraycopy(readFully(in, len), 0, b, off, len);
	}

	/**
	 * Reads exactly len bytes; the end of the stream before them is an error.
	 */
	public static byte[] readFully(InputStream in, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (len > 0) {
			int n = in.read(buf, 0, Math.min(len, buf.length));
			if (n < 0) {
				throw new CoderException("truncated: " + len + " bytes missing");
			}
			out.write(buf, 0, n);
			len -= n;
		}
		return out.toByteArray();
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new CoderException("truncated length");
		}
		return b;
	}
}
