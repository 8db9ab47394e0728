package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * X9.42 Diffie-Hellman key agreement, from bcprov.
 */
public class JCRYPTO_X942DHKeyAgreement extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyAgreementSpi {
}
