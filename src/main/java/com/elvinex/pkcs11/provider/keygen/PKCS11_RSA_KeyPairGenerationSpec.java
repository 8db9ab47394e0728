package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.profile.ProfileException;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The templates of an RSA key pair to generate on a token, and the rules of a device for them;
 * also the AlgorithmParameters.RSA of JCRYPTO_PKCS11. This generic device gives a key decryption
 * for data encipherment and unwrapping for key encipherment, and lets every key sign (its own
 * certificate at least). An RSA key cannot agree keys.
 */
public class PKCS11_RSA_KeyPairGenerationSpec extends AlgorithmParametersSpi
    implements AlgorithmParameterSpec {

  private PKCS11RSAPublicKeyTemplate publicTemplate = new PKCS11RSAPublicKeyTemplate();
  private PKCS11RSAPrivateKeyTemplate privateTemplate = new PKCS11RSAPrivateKeyTemplate();

  public PKCS11RSAPublicKeyTemplate getPublicTemplate() {
    return publicTemplate;
  }

  public PKCS11RSAPrivateKeyTemplate getPrivateTemplate() {
    return privateTemplate;
  }

  public void setTemplates(PKCS11RSAPublicKeyTemplate publicTemplate,
      PKCS11RSAPrivateKeyTemplate privateTemplate) {
    this.publicTemplate = publicTemplate;
    this.privateTemplate = privateTemplate;
  }

  public void configureFromIntendedKeyUsage(KeyUsage usage) throws ProfileException {
    if (usage.getField(4)) {
      throw new ProfileException("an RSA key cannot be used for key agreement");
    }
    set(ckObjectTemplate.CKA_DECRYPT, ckObjectTemplate.CKA_ENCRYPT, usage.getField(3));
    set(ckObjectTemplate.CKA_UNWRAP, ckObjectTemplate.CKA_WRAP, usage.getField(2));
  }

  /** Gives the private key the ability and the public key its counterpart, or takes them away. */
  protected void set(int privateAbility, int publicAbility, boolean value) {
    privateTemplate.add(privateAbility, value);
    publicTemplate.add(publicAbility, value);
  }

  protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
    if (!(spec instanceof PKCS11_RSA_KeyPairGenerationSpec)) {
      throw new InvalidParameterSpecException("a PKCS11_RSA_KeyPairGenerationSpec is expected");
    }
    setTemplates(((PKCS11_RSA_KeyPairGenerationSpec) spec).publicTemplate,
        ((PKCS11_RSA_KeyPairGenerationSpec) spec).privateTemplate);
  }

  protected void engineInit(byte[] params) throws IOException {
    throw new IOException("token key templates have no encoding");
  }

  protected void engineInit(byte[] params, String format) throws IOException {
    engineInit(params);
  }

  protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
      throws InvalidParameterSpecException {
    if (!paramSpec.isInstance(this)) {
      throw new InvalidParameterSpecException("a PKCS11_RSA_KeyPairGenerationSpec is given");
    }
    return paramSpec.cast(this);
  }

  protected byte[] engineGetEncoded() throws IOException {
    return engineGetEncoded(null);
  }

  protected byte[] engineGetEncoded(String format) throws IOException {
    throw new IOException("token key templates have no encoding");
  }

  protected String engineToString() {
    return getClass().getName() + " " + publicTemplate.attributes + " " + privateTemplate.attributes;
  }
}
