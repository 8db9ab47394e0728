package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.utils.SymmetricCiphers;

import java.lang.reflect.InvocationTargetException;
import java.security.AlgorithmParameterGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A vault: keys and cryptography under a PKI policy, in the key providers and the crypto provider
 * the application gives it, with a random generator seeded through the application's callback.
 */
public class Vault
{
	/** The vault's random generator. */
	protected SecureRandom random;

	private PKIPolicy policy;
	private VaultCallback callback;
	private KeyProvider primaryKeyProvider;
	private KeyProvider secondaryKeyProvider;
	private Provider cryptoProvider;

	/**
	 * Creates the vault, registers it with the callback and seeds its random generator from
	 * firstSeedRNG.
	 */
	public Vault(PKIPolicy pki_policy, VaultCallback callback) throws VaultException, PKIDeviceException
	{
		this.policy = pki_policy;
		this.callback = callback;
		callback.setVault(this);
		try
		{
			random = SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new VaultException("Vault - no SHA1PRNG", e);
		}
		random.setSeed(callback.firstSeedRNG());
	}

	/**
	 * Gives the vault the key providers its keys go to (the secondary one keeps copies and may be
	 * null) and the provider that does its cryptography.
	 */
	public void setProviders(KeyProvider primary, KeyProvider secondary, Provider crypto)
	{
		primaryKeyProvider = primary;
		secondaryKeyProvider = secondary;
		cryptoProvider = crypto;
	}

	public PKIPolicy getPolicy()
	{
		return policy;
	}

	public VaultCallback getCurrentCallback()
	{
		return callback;
	}

	/** The index of the policy's key cycle in use. */
	public int getContext()
	{
		return 0;
	}

	public KeyProvider primaryKeyProvider()
	{
		return primaryKeyProvider;
	}

	public KeyProvider secondaryKeyProvider()
	{
		return secondaryKeyProvider;
	}

	public Provider primaryCryptoProvider()
	{
		return cryptoProvider;
	}

	/**
	 * Random bytes, after reseeding with the callback's subsequentSeed; a new seed goes to the
	 * callback's setSeed to be saved.
	 */
	public byte[] getRandomData(int length)
	{
		byte[] seed = callback.subsequentSeed();
		if (seed != null)
		{
			random.setSeed(seed);
		}
		byte[] data = new byte[length];
		random.nextBytes(data);
		seed = new byte[20];
		random.nextBytes(seed);
		callback.setSeed(seed);
		return data;
	}

	/** An AlgorithmParameterGenerator of the algorithm, as getEngine gives it. */
	protected AlgorithmParameterGenerator getParameterGenerator(String algorithm) throws NoSuchAlgorithmException
	{
		return (AlgorithmParameterGenerator)getEngine(AlgorithmParameterGenerator.class, algorithm);
	}

	/**
	 * An engine of the class (KeyPairGenerator, Cipher, ...) for the algorithm from the crypto
	 * provider, or from any installed provider when the crypto provider has none.
	 */
	protected Object getEngine(Class engine, String algorithm) throws NoSuchAlgorithmException
	{
		try
		{
			try
			{
				return engine.getMethod("getInstance", String.class, Provider.class).invoke(null, algorithm, cryptoProvider);
			}
			catch (InvocationTargetException e)
			{
				return engine.getMethod("getInstance", String.class).invoke(null, algorithm);
			}
		}
		catch (InvocationTargetException e)
		{
			throw new NoSuchAlgorithmException(algorithm + ": " + e.getCause().getMessage());
		}
		catch (ReflectiveOperationException e)
		{
			throw new NoSuchAlgorithmException(e.toString());
		}
	}

	/** The dotted identifier of the default content-encryption algorithm: Triple-DES, or DES when not strong. */
	protected String getDefaultContentEncryptionOID(boolean strong)
	{
		return (strong ? OIDs.des3CBC : OIDs.desCBC).toString();
	}

	/**
	 * A new key for the content-encryption algorithm, from the crypto provider.
	 */
	public SecretKey generateSessionKey(int spcID, ASN1ObjectIdentifier contentEncryptionAlgorithm)
		throws VaultException, NoSuchAlgorithmException
	{
		String algorithm = SymmetricCiphers.getKeyFromCipher(SymmetricCiphers.getCipherFromOID(contentEncryptionAlgorithm.toString()));
		if (algorithm == null)
		{
			throw new NoSuchAlgorithmException("unknown content-encryption algorithm " + contentEncryptionAlgorithm);
		}
		KeyGenerator generator = (KeyGenerator)getEngine(KeyGenerator.class, algorithm);
		generator.init(random);
		return generator.generateKey();
	}

	/**
	 * Unwraps a content-encryption key that is RSA-encrypted (PKCS#1 v1.5) for the certificate,
	 * with the certificate's private key from the primary key provider.
	 */
	public SecretKey unwrapKey(byte[] wrappedKey, ASN1ObjectIdentifier KeyWrapAlgorithmOID,
		X509Certificate keyEncryptionKeyCert, ASN1ObjectIdentifier contentEncryptionAlgorithmOID) throws VaultException
	{
		if (!OIDs.rsaEncryption.equals(KeyWrapAlgorithmOID))
		{
			throw new VaultException("Vault.unwrapKey() - unsupported key wrap algorithm " + KeyWrapAlgorithmOID);
		}
		try
		{
			PrivateKey key = primaryKeyProvider.getPrivateKeyForCert(keyEncryptionKeyCert);
			if (key == null)
			{
				throw new VaultException("Vault.unwrapKey() - no private key for the certificate");
			}
			Cipher rsa = (Cipher)getEngine(Cipher.class, "RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			return new SecretKeySpec(rsa.doFinal(wrappedKey),
				SymmetricCiphers.getKeyFromCipher(SymmetricCiphers.getCipherFromOID(contentEncryptionAlgorithmOID.toString())));
		}
		catch (VaultException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new VaultException("Vault.unwrapKey()", e);
		}
	}
}
