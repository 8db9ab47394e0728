package com.elvinex.jcryptoki.Query;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a mechanism (CKM_ code) and its parameter.
 */
public class ckMechanism {
  public final int type;
  public final byte[] parameter;

  public ckMechanism(int type, byte[] parameter) {
    this.type = type;
    this.parameter = parameter;
  }
}
