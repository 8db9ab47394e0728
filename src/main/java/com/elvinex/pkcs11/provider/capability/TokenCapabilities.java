/*
 * Holds the MechanismList given at construction and returns it; it runs no checks of its own.
 */
package com.elvinex.pkcs11.provider.capability;

/**
 * What a token can do.
 */
public class TokenCapabilities {

  private MechanismList mechanisms;

  public TokenCapabilities(MechanismList mechanisms) {
    this.mechanisms = mechanisms;
  }

  public MechanismList getMechanismList() {
    return mechanisms;
  }
}
