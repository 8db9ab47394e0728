/*
 * Collects byte arrays end to end and hands back their concatenation.
 */
package com.elvinex.jcrypto.utils;

import java.io.ByteArrayOutputStream;

/**
 * Bytes appended in turn.
 */
public class ByteArray {
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public ByteArray(byte[] data) {
		append(data);
	}

	public void append(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public byte[] getBytes() {
		// Each call returns a new copy of all the bytes so far.
		return bytes.toByteArray();
	}
}
