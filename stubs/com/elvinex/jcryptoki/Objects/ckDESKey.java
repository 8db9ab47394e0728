package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.ckSession;

import java.security.Key;
import java.util.Map;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a DES or Triple-DES key on the token.
 */
public class ckDESKey extends ckObject {

  public ckDESKey(ckSession session, Map<Integer, Object> attributes, Key key) {
    super(session, attributes, key);
  }
}
