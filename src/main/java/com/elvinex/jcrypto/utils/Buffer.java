package com.elvinex.jcrypto.utils;

import java.util.Arrays;

/**
 * A growable buffer of bytes.
 */
public class Buffer {
	private byte[] buf;
	private int size = 0;

	public Buffer() throws BufferException {
		this(16);
	}

	/**
	 * An empty buffer with room for capacity bytes.
	 */
	public Buffer(int capacity) throws BufferException {
		if (capacity < 0) {
			throw new BufferException("Buffer::Buffer(int) - negative capacity " + capacity);
		}
		buf = new byte[capacity];
	}

	/**
	 * A buffer holding a copy of the bytes.
	 */
	public Buffer(byte[] data) throws BufferException {
		this(data.length);
		addToBuf(data);
	}

	public int size() {
		return size;
	}

	public void addToBuf(byte b) throws BufferException {
		addToBuf(new byte[] {b});
	}

	public void addToBuf(byte[] data) throws BufferException {
		if (size + data.length > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + data.length));
		}
		System.arraycopy(data, 0, buf, size, data.length);
		size += data.length;
	}

	/**
	 * Copies the contents into dest, which must have room for them all.
	 */
	public void getBuf(byte[] dest) throws BufferException {
		if (dest.length < size) {
			throw new BufferException("Buffer::getBuf() - " + dest.length + " bytes for " + size);
		}
		System.arraycopy(buf, 0, dest, 0, size);
	}
}
