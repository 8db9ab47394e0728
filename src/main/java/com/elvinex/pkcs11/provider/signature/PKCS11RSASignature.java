/*
 * Buffers the message between init and the final call, then either sends it to the token in one
 * sign call or feeds it to a software verifier. Each init clears the buffer, and sign and verify
 * clear it after use, so an instance can be reused, but it switches between signing and verifying
 * only through another init.
 */
package com.elvinex.pkcs11.provider.signature;

import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Base of the token's RSA signatures: the token signs with a token private key (its signing copy
 * if it has one) through its mechanism; verifying is done in software with the public key.
 */
public abstract class PKCS11RSASignature extends SignatureSpi {

  private int mechanism;
  private String algorithm, provider;
  private PKCS11_RSA_PrivateKeyHolder key;
  private Signature verifier;
  /**
   * Holds every byte since the last init, sign or verify, because the token receives the message
   * in a single call.
   */
  private ByteArrayOutputStream data = new ByteArrayOutputStream();

  protected PKCS11RSASignature(int mechanism, String algorithm, String provider) {
    this.mechanism = mechanism;
    this.algorithm = algorithm;
    this.provider = provider;
  }

  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    if (!(privateKey instanceof PKCS11_RSA_PrivateKeyHolder)) {
      throw new InvalidKeyException("a token private key is expected");
    }
    key = (PKCS11_RSA_PrivateKeyHolder) privateKey;
    verifier = null;
    data.reset();
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    try {
      // A fresh verifier is made on each init from the named provider; a failed lookup is reported
      // as InvalidKeyException with its message.
      verifier = Signature.getInstance(algorithm, provider);
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage());
    }
    verifier.initVerify(publicKey);
    data.reset();
  }

  protected void engineUpdate(byte b) {
    data.write(b);
  }

  protected void engineUpdate(byte[] b, int off, int len) {
    data.write(b, off, len);
  }

  protected byte[] engineSign() throws SignatureException {
    try {
      // The session is found at sign time, not at init, so the provider's current session at that
      // moment is the one used.
      return pkcs11Session.current().getckSession().sign(new ckMechanism(mechanism, null),
          key.getSigningKey(), data.toByteArray());
    } catch (Exception e) {
      throw new SignatureException(e.getMessage(), e);
    } finally {
      // Cleared on failure too, so the next message starts empty.
      data.reset();
    }
  }

  protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
    verifier.update(data.toByteArray());
    data.reset();
    return verifier.verify(sigBytes);
  }

  protected void engineSetParameter(String param, Object value) {
    throw new UnsupportedOperationException();
  }

  protected Object engineGetParameter(String param) {
    throw new UnsupportedOperationException();
  }
}
