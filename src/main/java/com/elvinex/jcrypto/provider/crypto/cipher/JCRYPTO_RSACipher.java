/*
 * Adapts bcprov's blinded RSA engine, wrapped in a padding, to CipherSpi. Update calls only buffer
 * their input and return nothing. doFinal sends all buffered bytes plus its own input through the
 * padded engine as one block. engineSetPadding replaces the wrapping function, which takes effect
 * at the next engineInit; each init builds a new padded engine for the key.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.function.UnaryOperator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;

/**
 * RSA in ECB mode with the padding of the transformation, looked up in the provider's Padding
 * entries (PKCS#1 v1.5 by default); the input of one doFinal is one block.
 */
public class JCRYPTO_RSACipher extends CipherSpi {

	/**
	 * Wraps a raw engine in a padding, with PKCS1Encoding::new as the default. A Padding entry
	 * must be a function of this same kind.
	 */
	private UnaryOperator<AsymmetricBlockCipher> padding = PKCS1Encoding::new;
	private AsymmetricBlockCipher cipher;
	/**
	 * Holds input across update calls until doFinal.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Any other mode name is refused; the comparison ignores case.
		if (!mode.equalsIgnoreCase("ECB")) {
			throw new NoSuchAlgorithmException("RSA takes ECB mode only");
		}
	}

	protected void engineSetPadding(String name) throws NoSuchPaddingException {
		try {
			padding = (UnaryOperator<AsymmetricBlockCipher>)JCRYPTO_BlockCipher.lookup("Padding", name);
		} catch (NoSuchAlgorithmException | ClassCastException e) {
			throw new NoSuchPaddingException(name + " is not an RSA padding");
		}
	}

	protected int engineGetBlockSize() {
		// 0 is the JCE value for a cipher with no block size.
		return 0;
	}

	protected int engineGetOutputSize(int inputLen) {
		// Does not depend on inputLen: it is the output block size of the padded engine set by
		// engineInit, for example 256 bytes when encrypting under a 2048-bit key.
		return cipher.getOutputBlockSize();
	}

	protected byte[] engineGetIV() {
		return null;
	}

	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			// A public key is decoded with PublicKeyFactory and any other key as private, both
			// from the encoded form. The random feeds blinding and padding, and any failure
			// becomes InvalidKeyException.
			cipher = padding.apply(new RSABlindedEngine());
			cipher.init(opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE, new ParametersWithRandom(
				key instanceof PublicKey ? PublicKeyFactory.createKey(key.getEncoded())
					: PrivateKeyFactory.createKey(key.getEncoded()), random == null ? new SecureRandom() : random));
			// Drops input left over from an earlier use.
			buffer.reset();
		} catch (Exception e) {
			throw new InvalidKeyException("not an RSA key: " + e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException {
		// Parameters are ignored; this cipher takes none.
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException {
		engineInit(opmode, key, random);
	}

	protected byte[] engineUpdate(byte[] input, int offset, int len) {
		buffer.write(input, offset, len);
		// Output is always empty until doFinal.
		return new byte[0];
	}

	protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) {
		buffer.write(input, offset, len);
		// Nothing is written to output, so 0 bytes are reported.
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int offset, int len) throws BadPaddingException {
		if (len > 0) {
			buffer.write(input, offset, len);
		}
		byte[] block = buffer.toByteArray();
		// Reset before processing, so the buffer is empty for the next block even when processing
		// fails.
		buffer.reset();
		try {
			return cipher.processBlock(block, 0, block.length);
		} catch (InvalidCipherTextException | RuntimeException e) {
			// Padding errors and bcprov runtime errors, such as input too long for one block, both
			// surface as BadPaddingException.
			throw new BadPaddingException(e.getMessage());
		}
	}

	protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
		throws ShortBufferException, BadPaddingException {
		// The block is processed first, so the space check uses its real length.
		byte[] out = engineDoFinal(input, offset, len);
		if (output.length - outputOffset < out.length) {
			throw new ShortBufferException(out.length + " bytes needed");
		}
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		if (!(key instanceof RSAKey)) {
			throw new InvalidKeyException("not an RSA key");
		}
		// The key size is the modulus bit length, for example 2048.
		return ((RSAKey)key).getModulus().bitLength();
	}
}
