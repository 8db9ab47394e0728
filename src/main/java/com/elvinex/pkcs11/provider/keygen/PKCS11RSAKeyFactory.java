/*
 * Hands public-key work to the platform's RSA KeyFactory and refuses any call that would build or
 * export a private key, because token private keys exist here only as PKCS11_RSA_PrivateKeyHolder
 * handles. translateKey returns holders and RSA public keys unchanged and rejects all other keys.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * The key factory of token RSA keys: public keys are software keys, private keys stay on the
 * token as their holders, so no private key spec goes in or out.
 */
public class PKCS11RSAKeyFactory extends KeyFactorySpi {

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    try {
      // A missing platform RSA factory becomes an InvalidKeySpecException.
      return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new InvalidKeySpecException(e);
    }
  }

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
    throw new InvalidKeySpecException("token private keys are generated on the token");
  }

  protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
      throws InvalidKeySpecException {
    // The holder is checked first, so it never reaches the platform factory; other keys, software
    // private keys included, go on to the platform.
    if (key instanceof PKCS11_RSA_PrivateKeyHolder) {
      throw new InvalidKeySpecException("a token private key does not leave the token");
    }
    try {
      return KeyFactory.getInstance("RSA").getKeySpec(key, keySpec);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new InvalidKeySpecException(e);
    }
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Returns the same object, with no conversion.
    if (key instanceof PKCS11_RSA_PrivateKeyHolder || key instanceof RSAPublicKey) {
      return key;
    }
    throw new InvalidKeyException("neither a token private key nor an RSA public key");
  }
}
