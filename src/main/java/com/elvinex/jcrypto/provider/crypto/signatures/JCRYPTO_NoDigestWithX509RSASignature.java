package com.elvinex.jcrypto.provider.crypto.signatures;

import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;

/**
 * Raw (X.509) RSA over data the caller has digested and padded, from bcprov.
 */
public class JCRYPTO_NoDigestWithX509RSASignature
	extends org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi {

	public JCRYPTO_NoDigestWithX509RSASignature() {
		super(new NullDigest(), new RSABlindedEngine());
	}
}
