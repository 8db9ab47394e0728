package com.elvinex.jpkiplus.x509.extensions;

/**
 * Thrown when an extension value cannot be built or read.
 */
public class ExtensionsException extends Exception {

	public ExtensionsException(String message) {
		super(message);
	}
}
