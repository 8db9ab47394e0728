package com.elvinex.pkcs11.exception;

/**
 * Thrown when a PKCS#11 token or session cannot do what is asked.
 */
public class PKCS11Exception extends Exception {

  public PKCS11Exception(String message) {
    super(message);
  }

  public PKCS11Exception(String message, Throwable cause) {
    super(message, cause);
  }
}
