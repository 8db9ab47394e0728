package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkidevice.KeyProviderCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
* The VaultCallback interface is Implemented and registered with a Vault.<br>
* It combines the KeyProviderCallback and PKIDeviceCallback with the Vault specific callbacks.
*/
public interface VaultCallback extends KeyProviderCallback, PKIDeviceCallback
{
	/*
	* Returns the seed used to first seed the Vault's RNG.
	*/
	public abstract byte[] firstSeedRNG();

	/*
	* Returns seed data for subsequent seeding of the Vault's RNG.
	*/
	public abstract byte[] subsequentSeed();

	/*
	* Provides the RNG seed so that it can be saved.
	*/
	public abstract void setSeed(byte[] seed);

	/**
	* Sets a ref of the Vault using this Callback.
	*/
	public abstract void setVault(Vault vault);

	/**
	* Returns a friendly name for a new key with the given index.
	*/
	public abstract String giveNewKeyFriendlyName(int keyNum);

	/**
	* Notifies the application that the key with the given index is about to expire.
	*/
	public abstract void notifyKeyExpiry(int privKeyIndex, String message, X509Certificate root);

	/**
	* Returns the validity date for the given Certificate.
	*/
	Date giveCertValidityDate(X509Certificate cert);

}
