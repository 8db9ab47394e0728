package com.elvinex.jcryptoki.Exceptions;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a token error with its CKR_ code.
 */
public class ckException extends Exception {
  private int errorCode;

  public ckException(int errorCode, String message) {
    super(message + " (CKR 0x" + Integer.toHexString(errorCode) + ")");
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
