/*
 * Counts the bytes consumed through the stream and rewinds the count together with reset.
 */
package com.elvinex.jcrypto.utils;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read from it; it supports mark and reset.
 */
public class ByteCountingInputStream extends FilterInputStream {
	private long count = 0;
	private long mark = 0;

	public ByteCountingInputStream(InputStream in) {
		// Wrapping streams that lack mark support guarantees that mark and reset work.
		super(in.markSupported() ? in : new BufferedInputStream(in));
	}

	public long getCount() {
		return count;
	}

	public int read() throws IOException {
		int b = super.read();
		// The end of the stream (-1) adds nothing.
		count += b < 0 ? 0 : 1;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// FilterInputStream.read(byte[]) routes here, so whole-array reads are counted once.
		int n = super.read(b, off, len);
		count += n < 0 ? 0 : n;
		return n;
	}

	public long skip(long n) throws IOException {
		long s = super.skip(n);
		count += s;
		return s;
	}

	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		mark = count;
	}

	public synchronized void reset() throws IOException {
		super.reset();
		// The count goes back to its value at mark, matching the rewound position.
		count = mark;
	}
}
