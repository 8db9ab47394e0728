package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A key provider in memory, for software keys and for the holders of token keys alike: a token
 * key stays on its token, and the holder kept here refers to it by its CKA_ID.
 */
public class MemoryKeyProvider implements KeyProvider
{
	private Vector keys = new Vector();
	private Vector names = new Vector();
	private Vector chains = new Vector();

	public PKIDevice parentDevice()
	{
		return null;
	}

	public void addPrivateKey(PrivateKey key, String friendlyName)
	{
		keys.addElement(key);
		names.addElement(friendlyName);
		chains.addElement(null);
	}

	public void addCertChainToKey(PrivateKey key, CertificateChain chain) throws PKIProviderException
	{
		int i = keys.indexOf(key);
		if (i < 0)
		{
			throw new PKIProviderException("MemoryKeyProvider - the key is not held here");
		}
		chains.setElementAt(chain, i);
	}

	public PrivateKey getPrivateKeyForCert(X509Certificate certificate)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			if (chains.elementAt(i) != null && certificate.equals(getCertChain(i).getCertificate()))
			{
				return getPrivateKey(i);
			}
		}
		return null;
	}

	public int getNumberOfKeys()
	{
		return keys.size();
	}

	public PrivateKey getPrivateKey(int index)
	{
		return (PrivateKey)keys.elementAt(index);
	}

	public String getFriendlyName(int index)
	{
		return (String)names.elementAt(index);
	}

	/** The key's certificate chain, or null if it has none yet. */
	public CertificateChain getCertChain(int index)
	{
		return (CertificateChain)chains.elementAt(index);
	}
}
