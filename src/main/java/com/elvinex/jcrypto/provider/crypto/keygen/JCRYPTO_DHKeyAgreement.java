package com.elvinex.jcrypto.provider.crypto.keygen;

/**
 * Diffie-Hellman key agreement, from bcprov.
 */
public class JCRYPTO_DHKeyAgreement extends org.bouncycastle.jcajce.provider.asymmetric.dh.KeyAgreementSpi {
}
