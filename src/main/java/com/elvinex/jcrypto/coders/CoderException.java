package com.elvinex.jcrypto.coders;

import java.io.IOException;

/**
 * Thrown when bytes cannot be encoded or decoded.
 */
public class CoderException extends IOException {

	public CoderException(String message) {
		super(message);
	}

	public CoderException(Throwable cause) {
		super(cause);
	}
}
