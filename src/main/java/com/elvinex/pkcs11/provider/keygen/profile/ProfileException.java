package com.elvinex.pkcs11.provider.keygen.profile;

/**
 * Thrown when a device profile cannot give a key the usage asked for.
 */
public class ProfileException extends Exception {

  public ProfileException(String message) {
    super(message);
  }
}
