package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * PBE with SHA-1 and 128-bit RC4 (PKCS#12), from bcprov; a password key of JCRYPTO_PBEKeyFactory is read as a PKCS#12 password.
 */
public class JCRYPTO_PBEWithSHA1And128BitRC4 extends org.bouncycastle.jcajce.provider.symmetric.ARC4.PBEWithSHAAnd128Bit {

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		super.engineInit(opmode, JCRYPTO_PBEKeyFactory.toPKCS12(key), params, random);
	}
}
