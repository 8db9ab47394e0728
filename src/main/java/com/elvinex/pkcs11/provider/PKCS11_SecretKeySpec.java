package com.elvinex.pkcs11.provider;

import com.elvinex.jcryptoki.Objects.ckDESKey;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

/**
 * A DES or Triple DES secret key held on a PKCS#11 token.
 */
public class PKCS11_SecretKeySpec
    implements KeySpec, SecretKey {
  /** The key. */
  ckDESKey key = null;

  /** The des variant. */
  int desVariant = 1;

  /**
   * Creates a DES key based on the ckDESKey structure.
   *
   * @param _key the _key
   */
  public PKCS11_SecretKeySpec(ckDESKey _key) {
    // Stored as given, without a copy or a null check.
    key = _key;
  }

  /**
   * Creates a DES key based on the ckDESKey structure and variant.
   *
   * @param _key the _key
   * @param _variant the _variant; 3 denotes Triple DES
   */
  public PKCS11_SecretKeySpec(ckDESKey _key, int _variant) {
    this(_key);
    // Only 3 selects DES3; any other value, such as the default 1 or a 2, reports DES.
    desVariant = _variant;
  }

  /**
   * Returns the algorithm bound to this key: <code>DES3</code> if the
   * variant is 3, otherwise <code>DES</code>.
   *
   * @return the String naming the bound algorithm.
   */
  public String getAlgorithm() {
    return new StringBuffer("DES").append(desVariant == 3 ? "3" : "").toString();
  }

  /**
   * Gets the encoded.
   *
   * @return null byte array. The key only exists in the PKCS#11 token.
   */
  public byte[] getEncoded() {
    // The key material stays on the token; callers must use getKey to reach it.
    return null;
  }

  /**
   * Returns the key format (RAW).
   *
   * @return the String naming the key format.
   */
  public String getFormat() {
    return "RAW";
  }

  /**
   * Returns the underlying token key object.
   *
   * @return the ckDESKey object.
   */
  public ckDESKey getKey() {
    return key;
  }

  /**
   * Returns a nicely formatted string for use in tracing / logging.
   *
   * @return A printable string representation of this class.
   */
  public String toString() {
    // Example: SecretKey {DES3/RAW}.
    return new StringBuffer("SecretKey {").append(getAlgorithm()).append("/").
        append(getFormat()).append("}").toString();
  }
}
