package com.elvinex.jcrypto.provider.crypto.padding;

import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.OAEPEncoding;

/**
 * OAEP padding of RSA, with SHA-1 and MGF1, from bcprov.
 */
public class OAEP implements UnaryOperator<AsymmetricBlockCipher> {

	public AsymmetricBlockCipher apply(AsymmetricBlockCipher rsa) {
		return new OAEPEncoding(rsa);
	}
}
