package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.SecureRandom;

/**
 * Signing key pairs (skp) on a token.
 */
public class skp {

  /**
   * Gives a token key that may not sign a signing copy: a copy of the key, with a random
   * CKA_ID, that may sign and do nothing else. The key signs with it from then on.
   */
  public static void createSignatureCopy(pkcs11Session session, PKCS11_RSA_PrivateKeyHolder key,
      SecureRandom random) {
    ckObjectTemplate t = new ckObjectTemplate();
    byte[] id = new byte[16];
    random.nextBytes(id);
    t.addID(id);
    t.add(ckObjectTemplate.CKA_SIGN, true);
    t.addDecrypt(false);
    t.addUnwrap(false);
    key.setSigningKey((ckRSAPrivateKey) session.getckSession().copyObject(key.getKey(), t));
  }
}
