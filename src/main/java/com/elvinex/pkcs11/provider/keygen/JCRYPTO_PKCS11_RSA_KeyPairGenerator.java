package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Generates an RSA key pair on the token from the templates of a PKCS11_RSA_KeyPairGenerationSpec
 * (a generic one of the key size, 1024 bits by default), both keys with a new random CKA_ID (the
 * private key's CKA_LABEL too, in hexadecimal, unless the template names it). The
 * public key comes back as a software RSA public key, the private key as its token holder.
 */
public class JCRYPTO_PKCS11_RSA_KeyPairGenerator extends KeyPairGeneratorSpi {

  private PKCS11_RSA_KeyPairGenerationSpec spec;

  public void initialize(int keysize, SecureRandom random) {
    spec = new PKCS11_RSA_KeyPairGenerationSpec();
    spec.getPublicTemplate().addModulusBits(keysize);
  }

  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (params == null) {
      initialize(1024, random);
    } else if (params instanceof PKCS11_RSA_KeyPairGenerationSpec) {
      spec = (PKCS11_RSA_KeyPairGenerationSpec) params;
    } else {
      throw new InvalidAlgorithmParameterException("a PKCS11_RSA_KeyPairGenerationSpec is expected");
    }
  }

  public KeyPair generateKeyPair() {
    if (spec == null) {
      initialize(1024, null);
    }
    try {
      ckSession s = pkcs11Session.current().getckSession();
      byte[] id = s.generateRandom(16);
      ckObjectTemplate publicTemplate = new ckObjectTemplate(), privateTemplate = new ckObjectTemplate();
      publicTemplate.attributes.putAll(spec.getPublicTemplate().attributes);
      privateTemplate.attributes.putAll(spec.getPrivateTemplate().attributes);
      publicTemplate.addID(id);
      privateTemplate.addID(id);
      if (privateTemplate.get(ckObjectTemplate.CKA_LABEL) == null) {
        privateTemplate.addLabel(java.util.HexFormat.of().formatHex(id));
      }
      ckObject[] pair = s.generateKeyPair(new ckMechanism(0, null), publicTemplate, privateTemplate);
      RSAPublicKeySpec pub = new RSAPublicKeySpec(
          new BigInteger((byte[]) pkcs11Session.attribute(pair[0], ckObjectTemplate.CKA_MODULUS)),
          new BigInteger((byte[]) pkcs11Session.attribute(pair[0], ckObjectTemplate.CKA_PUBLIC_EXPONENT)));
      return new KeyPair(KeyFactory.getInstance("RSA").generatePublic(pub),
          new PKCS11_RSA_PrivateKeyHolder((ckRSAPrivateKey) pair[1]));
    } catch (Exception e) {
      throw new ProviderException("RSA key pair generation on the token failed: " + e.getMessage(), e);
    }
  }
}
