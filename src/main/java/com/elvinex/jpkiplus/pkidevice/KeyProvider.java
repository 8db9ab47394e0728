package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Keeps private keys, each with a friendly name and a certificate chain.
 */
public interface KeyProvider
{
	/** The device the keys are on, or null for keys in software. */
	public PKIDevice parentDevice();

	public void addPrivateKey(PrivateKey key, String friendlyName) throws PKIProviderException;

	public void addCertChainToKey(PrivateKey key, CertificateChain chain) throws PKIProviderException;

	/** The private key whose chain starts with the certificate, or null. */
	public PrivateKey getPrivateKeyForCert(X509Certificate certificate) throws PKIProviderException;
}
