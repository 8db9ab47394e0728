package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.security.Key;
import java.util.Map;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: an RSA private key on the token.
 */
public class ckRSAPrivateKey extends ckObject {

  public ckRSAPrivateKey(ckSession session, Map<Integer, Object> attributes, Key key) {
    super(session, attributes, key);
  }

  /** Unwraps a key wrapped with CKM_RSA_PKCS into a new DES key object made from the template. */
  public ckObject unwrap(ckMechanism mechanism, byte[] wrapped, ckObjectTemplate template) throws ckException {
    require(ckObjectTemplate.CKA_UNWRAP);
    return session.store(session.secretKey(session.crypt(javax.crypto.Cipher.DECRYPT_MODE, mechanism, this, wrapped), template.attributes));
  }
}
