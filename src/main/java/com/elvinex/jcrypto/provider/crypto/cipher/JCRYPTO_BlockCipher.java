/*
 * Adapts a bcprov block cipher engine to the JCE CipherSpi contract. The subclass fixes the
 * engine; engineSetMode wraps it in a mode object fetched from the provider, and engineSetPadding
 * swaps the padding. Both must come before engineInit, which builds the buffered cipher from the
 * mode and padding current at that time. engineInit also takes or makes the IV for every mode
 * other than ECB. The update and doFinal calls then stream data through that buffered cipher and
 * map bcprov exceptions onto the JCE ones.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCRYPTO;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Base of the provider's block ciphers: a bcprov engine in the mode and with the padding of the
 * transformation, each looked up, aliases included, in the provider's Mode and Padding entries.
 * The default is ECB with PKCS#5 padding.
 */
public abstract class JCRYPTO_BlockCipher extends CipherSpi {

	/**
	 * A provider instance used only as a lookup table for Mode, Padding and IV entries, shared by
	 * every instance of every subclass and by the RSA cipher's padding lookup.
	 */
	private static final Provider TABLE = new JCRYPTO();

	private BlockCipher engine;
	/**
	 * The engine as wrapped by the current mode. ECB returns the engine itself, so mode == engine
	 * is how engineInit tells that no IV is needed.
	 */
	private BlockCipher mode;
	/**
	 * Default padding. A Padding entry whose supplier gives null makes engineInit choose the
	 * unpadded buffered cipher.
	 */
	private BlockCipherPadding padding = new PKCS7Padding();
	/**
	 * Null until engineInit, and rebuilt on each init.
	 */
	private BufferedBlockCipher cipher;
	private byte[] iv;

	protected JCRYPTO_BlockCipher(BlockCipher engine) {
		this.engine = engine;
		this.mode = engine;
	}

	/**
	 * A new instance of the class the provider registers under the type and name.
	 */
	static Object lookup(String type, String name) throws NoSuchAlgorithmException {
		// A missing entry gives NoSuchAlgorithmException, and newInstance(null) builds the
		// registered class with no constructor argument.
		Provider.Service s = TABLE.getService(type, name);
		if (s == null) {
			throw new NoSuchAlgorithmException(type + " " + name + " is not supported");
		}
		return s.newInstance(null);
	}

	protected void engineSetMode(String name) throws NoSuchAlgorithmException {
		// The mode is always applied to the raw engine, so a second call replaces the first mode
		// rather than stacking on it; for example, CBC gives a CBCBlockCipher around the engine.
		mode = ((UnaryOperator<BlockCipher>)lookup("Mode", name)).apply(engine);
	}

	protected void engineSetPadding(String name) throws NoSuchPaddingException {
		try {
			// An entry that is not a Supplier, such as the UnaryOperator the RSA cipher expects,
			// fails the cast and is reported like an unknown name.
			padding = ((Supplier<BlockCipherPadding>)lookup("Padding", name)).get();
		} catch (NoSuchAlgorithmException | ClassCastException e) {
			throw new NoSuchPaddingException(name + " is not a block cipher padding");
		}
	}

	/**
	 * The engine's key parameters for the raw key.
	 */
	protected CipherParameters keyParameters(byte[] key, AlgorithmParameterSpec params) {
		// Hook for engines that need more than the raw key; the spec is unused here.
		return new KeyParameter(key);
	}

	protected int engineGetBlockSize() {
		return engine.getBlockSize();
	}

	protected int engineGetOutputSize(int inputLen) {
		// Before init only a bound is given, one extra block; for example, 10 bytes of AES input
		// give 26. After init, the buffered cipher counts its pending bytes and padding.
		return cipher == null ? inputLen + engine.getBlockSize() : cipher.getOutputSize(inputLen);
	}

	protected byte[] engineGetIV() {
		// A copy, so callers cannot change the IV that getParameters reports.
		return iv == null ? null : iv.clone();
	}

	protected AlgorithmParameters engineGetParameters() {
		if (iv == null) {
			return null;
		}
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("IV", TABLE);
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	protected int engineGetKeySize(Key key) {
		// Encoded length in bits; for example, a 24-byte Triple-DES key gives 192.
		return key.getEncoded().length * 8;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (InvalidAlgorithmParameterException e) {
			// With no parameters, a decrypt in a non-ECB mode fails for lack of an IV, and that
			// failure is reported here as InvalidKeyException.
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			// Only an IvParameterSpec is read from the parameters; null parameters reach the spec
			// overload as null.
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
		} catch (java.security.spec.InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		// WRAP counts as encryption; UNWRAP and DECRYPT count as decryption.
		boolean encrypt = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
		// Key parameters come first so that the IV, when one is used, can wrap them.
		CipherParameters cp = keyParameters(key.getEncoded(), params);
		// Cleared so that an ECB init keeps no IV from an earlier init.
		iv = null;
		if (mode != engine) {
			// An RC2ParameterSpec can carry the IV as well as the effective key bits that
			// JCRYPTO_RC2Cipher reads.
			iv = params instanceof IvParameterSpec ? ((IvParameterSpec)params).getIV()
				: params instanceof RC2ParameterSpec ? ((RC2ParameterSpec)params).getIV() : null;
			if (iv == null && !encrypt) {
				throw new InvalidAlgorithmParameterException("the mode needs an IV to decrypt");
			}
			// Encryption without an IV gets a random one of one block, for example 8 bytes for
			// DES. The caller reads it back through getIV or getParameters.
			if (iv == null) {
				iv = new byte[engine.getBlockSize()];
				(random == null ? new SecureRandom() : random).nextBytes(iv);
			}
			cp = new ParametersWithIV(cp, iv);
		}
		// The mode object itself is reused, and the init below resets it.
		cipher = padding == null ? new DefaultBufferedBlockCipher(mode) : new PaddedBufferedBlockCipher(mode, padding);
		try {
			cipher.init(encrypt, cp);
		} catch (IllegalArgumentException e) {
			// A key the engine rejects at init is reported as InvalidKeyException.
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected byte[] engineUpdate(byte[] input, int offset, int len) {
		// Sized for the worst case, then trimmed to what processBytes wrote; a partial block stays
		// buffered inside the cipher.
		byte[] out = new byte[cipher.getUpdateOutputSize(len)];
		return Arrays.copyOf(out, cipher.processBytes(input, offset, len, out, 0));
	}

	protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
		throws ShortBufferException {
		try {
			return cipher.processBytes(input, offset, len, output, outputOffset);
		} catch (DataLengthException e) {
			// bcprov's length error is taken here as too little room in output.
			throw new ShortBufferException(e.getMessage());
		}
	}

	protected byte[] engineDoFinal(byte[] input, int offset, int len)
		throws IllegalBlockSizeException, BadPaddingException {
		// Sized by getOutputSize, so the nested call has room, and its ShortBufferException is
		// rethrown unchecked.
		byte[] out = new byte[cipher.getOutputSize(len)];
		try {
			return Arrays.copyOf(out, engineDoFinal(input, offset, len, out, 0));
		} catch (ShortBufferException e) {
			throw new IllegalStateException(e);
		}
	}

	protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		try {
			// processBytes is skipped for empty input, and doFinal writes the last block and
			// padding right after the n bytes already written.
			int n = len > 0 ? cipher.processBytes(input, offset, len, output, outputOffset) : 0;
			return n + cipher.doFinal(output, outputOffset + n);
		} catch (InvalidCipherTextException e) {
			// A bad pad on decryption arrives as InvalidCipherTextException. A
			// DataLengthException, such as unpadded input that is not a whole number of blocks,
			// becomes IllegalBlockSizeException.
			throw new BadPaddingException(e.getMessage());
		} catch (DataLengthException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		}
	}
}
