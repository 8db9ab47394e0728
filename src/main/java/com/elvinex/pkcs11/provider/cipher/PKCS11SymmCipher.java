/*
 * A JCA CipherSpi that buffers all input and sends it to the current session in one encrypt or
 * decrypt call at doFinal. The subclass supplies three mechanism codes, for ECB, CBC and CBC with
 * padding. Init records the key, the direction and the IV, and for CBC encryption with no IV given
 * it draws 8 random bytes from the token. Update returns no output. The buffer is cleared at init
 * and after each doFinal, whether it succeeds or fails.
 */
package com.elvinex.pkcs11.provider.cipher;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the token's DES ciphers: ECB or CBC (the default), with PKCS#5 padding (the default; CBC
 * only) or none, done by the token in one call at doFinal with a PKCS11_SecretKeySpec.
 */
public abstract class PKCS11SymmCipher extends CipherSpi {

  /**
   * The codes the subclass passes, in the order ECB, CBC, CBC with padding.
   */
  private int ecb, cbc, cbcPad;
  /**
   * The defaults are CBC with PKCS5 padding; encrypt is set at each init.
   */
  private boolean useCbc = true, pad = true, encrypt;
  private PKCS11_SecretKeySpec key;
  private byte[] iv;
  /**
   * The whole message gathers here until doFinal.
   */
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  protected PKCS11SymmCipher(int ecb, int cbc, int cbcPad) {
    this.ecb = ecb;
    this.cbc = cbc;
    this.cbcPad = cbcPad;
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (!mode.matches("(?i)ECB|CBC")) {
      throw new NoSuchAlgorithmException("the token takes ECB or CBC");
    }
    useCbc = mode.equalsIgnoreCase("CBC");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (!padding.matches("(?i)NoPadding|PKCS5Padding")) {
      throw new NoSuchPaddingException("the token takes NoPadding or PKCS5Padding");
    }
    pad = padding.equalsIgnoreCase("PKCS5Padding");
    // The check reads the mode as set so far, so setMode("ECB") followed by
    // setPadding("PKCS5Padding") throws; ECB with the default pad still runs, because doFinal then
    // picks the ECB code.
    if (pad && !useCbc) {
      throw new NoSuchPaddingException("the token pads in CBC mode only");
    }
  }

  protected int engineGetBlockSize() {
    return 8;
  }

  protected int engineGetOutputSize(int inputLen) {
    // Buffered bytes plus new bytes plus one 8-byte block, which leaves room for padding.
    return buffer.size() + inputLen + 8;
  }

  protected byte[] engineGetIV() {
    return iv == null ? null : iv.clone();
  }

  protected AlgorithmParameters engineGetParameters() {
    try {
      AlgorithmParameters p = AlgorithmParameters.getInstance("DES");
      p.init(new IvParameterSpec(iv));
      return p;
    } catch (Exception e) {
      return null; // no IV in ECB mode
    }
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    try {
      // Passes a null spec on; an InvalidAlgorithmParameterException, such as CBC decryption with
      // no IV, becomes InvalidKeyException because this signature cannot throw the other.
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    } catch (InvalidAlgorithmParameterException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    try {
      // Takes an IvParameterSpec out of the parameters; null parameters pass on as a null spec.
      engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
    } catch (java.security.spec.InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (!(key instanceof PKCS11_SecretKeySpec)) {
      throw new InvalidKeyException("a PKCS11_SecretKeySpec on the token is expected");
    }
    this.key = (PKCS11_SecretKeySpec) key;
    // Wrap counts as encryption; every other mode, unwrap included, decrypts.
    encrypt = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
    // A spec that is not an IvParameterSpec is ignored and leaves the IV null.
    iv = params instanceof IvParameterSpec ? ((IvParameterSpec) params).getIV() : null;
    // CBC decryption cannot go on without the sender's IV. CBC encryption makes one instead, and
    // ECB keeps the IV null.
    if (useCbc && iv == null) {
      if (!encrypt) {
        throw new InvalidAlgorithmParameterException("CBC needs an IV to decrypt");
      }
      iv = pkcs11Session.current().getckSession().generateRandom(8);
    }
    // Drops input left from an earlier use of this cipher.
    buffer.reset();
  }

  protected byte[] engineUpdate(byte[] input, int offset, int len) {
    buffer.write(input, offset, len);
    // The input is only buffered, so no output appears before doFinal.
    return new byte[0];
  }

  protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) {
    buffer.write(input, offset, len);
    return 0;
  }

  protected byte[] engineDoFinal(byte[] input, int offset, int len) throws BadPaddingException {
    buffer.write(input, offset, len);
    // ECB uses the ECB code; CBC uses cbcPad when padding and cbc when not. Only CBC passes the
    // IV.
    ckMechanism m = new ckMechanism(!useCbc ? ecb : pad ? cbcPad : cbc, useCbc ? iv : null);
    try {
      ckSession s = pkcs11Session.current().getckSession();
      return encrypt ? s.encrypt(m, key.getKey(), buffer.toByteArray()) : s.decrypt(m, key.getKey(), buffer.toByteArray());
    } catch (ckException e) {
      // Any token error is reported as BadPaddingException, the one checked exception this method
      // declares.
      throw new BadPaddingException(e.getMessage());
    } finally {
      // Clears the buffer even on failure, so the next doFinal starts empty.
      buffer.reset();
    }
  }

  protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
      throws BadPaddingException, javax.crypto.ShortBufferException {
    // Runs the whole operation first and checks the room afterwards: 16 bytes out, into an array
    // of length 20 at offset 8, throws.
    byte[] out = engineDoFinal(input, offset, len);
    if (output.length - outputOffset < out.length) {
      throw new javax.crypto.ShortBufferException(out.length + " bytes needed");
    }
    System.arraycopy(out, 0, output, outputOffset, out.length);
    return out.length;
  }
}
