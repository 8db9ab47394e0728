package com.elvinex.jcrypto.utils;

/**
 * Thrown when a Buffer cannot be made or read as asked.
 */
public class BufferException extends Exception {

	public BufferException(String message) {
		super(message);
	}
}
