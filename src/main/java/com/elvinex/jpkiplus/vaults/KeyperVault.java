/*
 * Generates keys and certificates, creates session keys and unwraps content keys, using a PKCS#11
 * token when the primary crypto provider is JCRYPTO_PKCS11 and otherwise deferring to the Vault
 * base class. generateIdentity walks the policy's private key setups. For each one it builds a
 * KeyUsage and generates an RSA or DSA key pair in hardware or software. It stores the private key
 * in the primary and secondary KeyProviders and, when a name is given, attaches a self-signed
 * certificate. generateSessionKey only checks that the token offers the needed key generation
 * mechanism before Vault does the work. unwrapKey finds the matching token private key, unwraps a
 * DES or triple DES key on the token, copies out its raw bytes and may destroy the token copy.
 */
package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkidevice.PKIProviderException;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.policy.GenericSecurityServiceUsageRules;
import com.elvinex.jpkiplus.policy.KeyManagementRules;
import com.elvinex.jpkiplus.policy.KeyProperties;
import com.elvinex.jpkiplus.policy.PrivateKeySetup;
import com.elvinex.jpkiplus.policy.SigningServiceUsageRule;
import com.elvinex.jpkiplus.policy.XMLPolicyException;
import com.elvinex.jpkiplus.utils.SymmetricCiphers;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.capability.MechanismList;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.keygen.profile.ProfileException;
import com.elvinex.pkcs11.provider.keygen.profile.SureWareProfile;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;
import com.elvinex.pkcs11.util.skp;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
* A Vault Class which is capable of interacting with JCRYPTO_PKCS11 Keyper Devices.
* The generateIdentity(), generateSessionKey() and unwrapKey() methods are overridden
* to use the capabilities of the PKCS#11 device where it is the crypto provider.
*/
public class KeyperVault extends Vault
{

	/**
	* Creates the Keyper Vault.
	*/
	public KeyperVault(PKIPolicy pki_policy, VaultCallback callback) throws VaultException, PKIDeviceException
	{
		// Only hands the policy and callback to Vault; each method looks up its key and crypto
		// providers again through the inherited accessors when it runs.
		super(pki_policy, callback);
	}

	/**
	* Generates a key pair for each PrivateKeySetup of the PKIPolicy's initial cycle, according to the
	* PKIPolicy and the parameters passed in. Keys are generated in hardware when the crypto provider is
	* JCRYPTO_PKCS11. Unless the name is null, a self-signed certificate is created for each key.
	*/
	public void generateIdentity(AlgorithmParameterSpec algorithmParams,
										 Name myDistinguishedName)
	throws VaultException
	{
		Provider provider = null;
		KeyProvider keyProvider = null;
		KeyProvider secondaryKeyProvider = null;
		PKIPolicy pki_policy = getPolicy();
		// Declared outside the profile loop, so once one DSA profile has set it, later DSA
		// profiles reuse the same domain parameters instead of decoding or generating new ones.
		AlgorithmParameterSpec dsa_spec = null;
		// These flags are never reset inside the loop; once one profile sets them true they stay
		// true for every remaining profile.
		boolean isSureWare = false;
		boolean useHSM = false;

		getRandomData(1);

		PKIDeviceCallback vaultCallback = getCurrentCallback();
		keyProvider = primaryKeyProvider();
		provider = primaryCryptoProvider();
		secondaryKeyProvider = secondaryKeyProvider();
		try
		{
			GenericSecurityServiceUsageRules ssur = pki_policy.getSecurityServiceUsageRules();
			KeyManagementRules kmr = pki_policy.getKeyManagementRules();

			// The count comes from initial cycle 0, while each setup inside the loop is fetched
			// from the initial cycle of getContext(); an empty setup list aborts before any key is
			// generated.
			int total_nb_key_profiles =
					kmr.getInitialCycle(0).numPrivateKeySetups();
			// fetch nb profiles in key cycle set
			int keyProfile;

			if (total_nb_key_profiles == 0)
			{
				throw new VaultException("Vault.generateIdentity() - No PrivateKey Setups specified in Policy");
			}
			for (keyProfile = 0; keyProfile < total_nb_key_profiles; keyProfile++)
			{
				// hwDev is the primary key provider's parent device, or null when there is no
				// primary provider, and goes with every callback notification for this profile.
				PKIDevice hwDev = null;
				if (keyProvider == null)
				{
					hwDev = null;
				}
				else
				{
					hwDev = keyProvider.parentDevice();
				}
				vaultCallback.notifyWarning(hwDev,
													10, (new StringBuffer("KeyProfile #").append(keyProfile).toString()));
				// RSA is the fallback: a setup with neither an RSA nor a DSA key value keeps RSA
				// with a bit length of 0.
				String algorithm = "RSA";
				int AllowedKeyBitLength = 0;
				KeyUsage keyUsage = new KeyUsage();
				PrivateKeySetup privateKeySetup = kmr.getInitialCycle(getContext()).getPrivateKeySetup(keyProfile);
				KeyProperties kp = privateKeySetup.getKeyProperties();
				if (kp.hasRSAKeyValue())
				{
					algorithm = "RSA";
					AllowedKeyBitLength = kp.getRSAKeyValue().getAllowedKeyBitLength(); // PKIPolicy Key Modulus Value
				}
				else if (privateKeySetup.getKeyProperties().hasDSAKeyValue())
				{
					algorithm = "DSA";
					AllowedKeyBitLength = kp.getDSAKeyValue().getPLength();
					// DSA domain parameters are chosen in priority order: a DSAParameterSpec
					// passed by the caller, then the Base64 community in the policy, then freshly
					// generated parameters with a P of the policy's length.
					if (algorithmParams instanceof DSAParameterSpec)
					{
						dsa_spec = algorithmParams;
						vaultCallback.notifyWarning(keyProvider.parentDevice(), 10, "Using DSA Community supplied.");
					}

					// Use the DSA Community from the policy if present & valid, or create a new one.
					if ((dsa_spec == null) && (privateKeySetup.getKeyProperties().getDSAKeyValue().hasCommunity()))
					{
						try
						{
							// The community text is Base64 holding encoded DSA parameters that
							// AlgorithmParameters.init(byte[]) parses; any decoding or parsing
							// failure only raises a warning and leaves dsa_spec null, so
							// generation below takes over.
							byte community[] = Base64Coder.decode(privateKeySetup.getKeyProperties().getDSAKeyValue().getCommunity().getBytes());
							AlgorithmParameters community_param = AlgorithmParameters.getInstance("DSA");

							community_param.init(community);
							dsa_spec = community_param.getParameterSpec(DSAParameterSpec.class);

							vaultCallback.notifyWarning(keyProvider.parentDevice(), 10, "Using DSA Community from XML Policy");
						}
						catch (Exception e)
						{
							vaultCallback.notifyWarning(keyProvider.parentDevice(), 13, "Failed to parse/decode DSA Community from XML Policy");
						}
					}

					if (dsa_spec == null)
					{
						try
						{
							AlgorithmParameterGenerator dsa_params_gen = getParameterGenerator("DSA");
							// The policy's P length, for example 1024, sets the prime size of the
							// new parameters, which are drawn with the vault's random source.
							dsa_params_gen.init(AllowedKeyBitLength, random);
							AlgorithmParameters params = dsa_params_gen.generateParameters();
							dsa_spec = params.getParameterSpec(DSAParameterSpec.class);

							vaultCallback.notifyWarning(keyProvider.parentDevice(), 10, "Generating DSA Community");
						}
						catch (java.security.spec.InvalidParameterSpecException e)
						{
							throw new VaultException("Failed to generate DSA parameters");
						}

					}
				}
				int numUsages = kp.numKeyUsages();
				// Each policy usage name sets its X.509 KeyUsage bit (digitalSignature 0,
				// nonRepudiation 1, keyEncipherment 2, dataEncipherment 3, keyAgreement 4,
				// keyCertSign 5, cRLSign 6); for example DigitalSignature plus NonRepudiation sets
				// bits 0 and 1, and an unrecognised name sets nothing.
				for (int i = 0; i < numUsages; i++)
				{
					String usage = (kp.getKeyUsage(i)).toString();

					// The next series of if statements sets the Usage's from the requested Usages.
					if (usage.equals("DigitalSignature"))
					{
						keyUsage.setField(0, true);
					}
					if (usage.equals("CertificateSigning"))
					{
						keyUsage.setField(5, true);
					}
					if (usage.equals("CRLSigning"))
					{
						keyUsage.setField(6, true);
					}
					if (usage.equals("DataEncipherment"))
					{
						keyUsage.setField(3, true);
					}
					if (usage.equals("KeyAgreement"))
					{
						keyUsage.setField(4, true);
					}
					if (usage.equals("KeyEncipherment"))
					{
						keyUsage.setField(2, true);
					}
					if (usage.equals("NonRepudiation"))
					{
						keyUsage.setField(1, true);
					}
				}
				// The same KeyUsage later configures the PKCS#11 profile and becomes the
				// certificate's extension, so both see identical bits.
				vaultCallback.notifyWarning(hwDev, 10, (new StringBuffer("KeyUsage: ").append(keyUsage).toString()));
	
	
				String keyFriendlyName = null;
				try
				{
					// The friendly name labels both PKCS#11 templates and the private key in each
					// KeyProvider; if the callback throws PKIDeviceException the fixed Default
					// Name is used, so several keys can end up with one label.
					keyFriendlyName = vaultCallback.getString(null, 2, "FriendlyName for Key", true);
				}
				catch (PKIDeviceException pki_hwe)
				{
					keyFriendlyName = "Default Name";
				}
				
				PKCS11_RSA_KeyPairGenerationSpec pkcs11Spec = null;
				// Hardware generation is chosen by provider name alone; templates are prepared
				// only when the caller passed a PKCS11_RSA_KeyPairGenerationSpec, and DSA is
				// refused on that path.
				if (provider.getName().equalsIgnoreCase("JCRYPTO_PKCS11"))
				{
					useHSM = true;
					vaultCallback.notifyWarning(hwDev, 12, "Preparing PKCS#11 Templates for KeyGeneration");
					if (algorithmParams instanceof PKCS11_RSA_KeyPairGenerationSpec)
					{
						if (algorithm.equalsIgnoreCase("DSA"))
						{
							throw new VaultException("Cannot generate DSA keys on PKCS11 Devices");
						}

						if (algorithmParams instanceof SureWareProfile)
						{
							isSureWare = true;
						}

						if (algorithmParams != null)
						{
							// A fresh instance of the caller's profile class is created, but the
							// templates it receives are the ones taken from the caller's own spec
							// and filled in below.
							pkcs11Spec = (PKCS11_RSA_KeyPairGenerationSpec) algorithmParams.getClass().newInstance();
						}
						else
						{
							pkcs11Spec = new GenericProfile();
						}

						PKCS11RSAPrivateKeyTemplate privateTemplate = ((PKCS11_RSA_KeyPairGenerationSpec) algorithmParams).getPrivateTemplate();
						PKCS11RSAPublicKeyTemplate publicTemplate = ((PKCS11_RSA_KeyPairGenerationSpec) algorithmParams).getPublicTemplate();


						// The modulus size comes from the policy; the DER-encoded subject is added
						// to both templates only when a name is given, and an encoding failure
						// just leaves it out.
						publicTemplate.addModulusBits(AllowedKeyBitLength);
						publicTemplate.addLabel(keyFriendlyName);
						privateTemplate.addLabel(keyFriendlyName);
						if (myDistinguishedName != null)
						{
							try
							{
								byte[] distinguishedName = DERCoder.encode(myDistinguishedName);
								privateTemplate.addSubject(distinguishedName);
								publicTemplate.addSubject(distinguishedName);
							}
							catch (Exception e)
							{
							}
						}

						pkcs11Spec.setTemplates(publicTemplate, privateTemplate);
						try
						{
							// The profile derives further template attributes from the KeyUsage; a
							// ProfileException means the usages conflict with the device and is
							// reported with an explanation and the profile's message on
							// CRLF-separated lines.
							pkcs11Spec.configureFromIntendedKeyUsage(keyUsage);
						}
						catch (ProfileException profExcpt)
						{
							try
							{
								String NEW_LINE = "\r\n";
								try
								{
									System.getProperties().getProperty("line.separator");
								}
								catch (Exception E)
								{
								}

								StringBuffer errorMsg = new StringBuffer("There was a problem generating a Template for PKCS11 KeyGeneration");
								errorMsg.append(NEW_LINE);
								errorMsg.append("This was due to the KeyUsage in the policy conflicting with the abilities of the device");
								errorMsg.append(NEW_LINE);
								errorMsg.append(profExcpt.getMessage());
								throw new VaultException(errorMsg.toString(), profExcpt);
							}
							catch (RuntimeException e2)
							{
							}
						}
					}
				}
	
				KeyPair myKeyPair = null;

				try
				{
					// RSA in hardware is initialised with the PKCS#11 spec, RSA in software with
					// only the bit length, and DSA always in software with the chosen domain
					// parameters.
					KeyPairGenerator kpg = (KeyPairGenerator) getEngine(KeyPairGenerator.class, algorithm);
					if (algorithm.equalsIgnoreCase("RSA"))
					{
						if (useHSM)
						{
							vaultCallback.notifyWarning(hwDev, 10, "Generating RSA KeyPair in Hardware");
							kpg.initialize(pkcs11Spec);
						}
						else
						{
							vaultCallback.notifyWarning(hwDev, 10, "Generating RSA KeyPair in Software");
							kpg.initialize(AllowedKeyBitLength);
						}
					}
					else
					{
						vaultCallback.notifyWarning(hwDev, 10, "Generating DSA KeyPair in Software");
						kpg.initialize(dsa_spec);
					}

					myKeyPair = kpg.generateKeyPair();
				}
				catch (InvalidAlgorithmParameterException algoParamErr)
				{
						// Rejected generator parameters end the whole run; only the message is
						// kept, not the original exception.
						throw new VaultException(algoParamErr.getMessage());
				}
	
				if (myKeyPair == null)
				{
					throw new VaultException("Returned KeyPair was null");
				}

				// Store the private key in the KeyProvider(s)
				try
				{
					vaultCallback.notifyWarning(hwDev, 10, "Adding PrivateKey to KeyProvider(s)");
					// The private key goes to the primary and then the secondary KeyProvider, each
					// skipped when absent; it is stored before certificate work, and the chain is
					// later attached to this same key object; a failure in either store aborts
					// with a VaultException.
					if (keyProvider != null)
					{
						keyProvider.addPrivateKey(myKeyPair.getPrivate(), keyFriendlyName);
					}
					if (secondaryKeyProvider != null)
					{
						secondaryKeyProvider.addPrivateKey(myKeyPair.getPrivate(), keyFriendlyName);
					}
				}
				catch (Exception addKeyExcpt)
				{
					throw new VaultException("Failed to add PrivateKey to KeyProvider(s)", addKeyExcpt);
				}
	
				// Now Process the Certificate
				// 1 Add the DistinguishedName
				// 2 Mark Usage from the PKIPolicy
				// 3 Pick a SigningAlgorithmOID allowed by the Policy
				// 4 Add PublicKey from PairGenerated
				// 5 Sign & Add Chain to KeyProvider(s)

				if (myDistinguishedName == null)
				{
					// No certificate is wanted for this key, go on with the next
					vaultCallback.notifyWarning(hwDev, 10, "No Distinguished Name specified, stopping after KeyGen");
					continue;
				}
	
				JCRYPTO_X509Certificate jcryptoCert = null;
	
				Validity validity = new Validity(1);
	
				// Pick the signing algorithm for DSA or RSA keys from the allowed OIDs
	
				AlgorithmIdentifier SigningAlgorithmID = null;
				
				// Only the first GenericSecurityServiceUsageRule's signing rule is consulted, and
				// its OIDs are scanned in policy order.
				SigningServiceUsageRule ssur_sa =
					ssur.getGenericSecurityServiceUsageRule(0).getSigningServiceUsageRule();
				new ASN1ObjectIdentifier(
							ssur_sa.getSigningAlgorithmOID(0));
				
				// DSA keys accept only dsaWithSha1; RSA keys take the first of
				// sha1WithRSAEncryption or md5WithRSAEncryption listed, so a policy listing MD5
				// before SHA-1 gets MD5, and if nothing fits SigningAlgorithmID stays null.
				if (algorithm.equalsIgnoreCase("DSA"))
				{
					for (int sa_x = 0; sa_x < ssur_sa.numSigningAlgorithmOIDs(); sa_x++)
					{
						ASN1ObjectIdentifier sa_oid = new ASN1ObjectIdentifier(ssur_sa.getSigningAlgorithmOID(sa_x));
						if (sa_oid.equals(OIDs.dsaWithSha1))
						{
							SigningAlgorithmID = new AlgorithmIdentifier(sa_oid, new ASN1Null());
							break;
						}
					}
				}
	
				if (algorithm.equalsIgnoreCase("RSA"))
				{
					for (int sa_x = 0; sa_x < ssur_sa.numSigningAlgorithmOIDs(); sa_x++)
					{
						ASN1ObjectIdentifier sa_oid = new ASN1ObjectIdentifier(ssur_sa.getSigningAlgorithmOID(sa_x));
						if (sa_oid.equals(OIDs.sha_1WithRSAEncryption))
						{
							SigningAlgorithmID = new AlgorithmIdentifier(sa_oid, new ASN1Null());
							break;
						}
	
						if (sa_oid.equals(OIDs.md5WithRSAEncryption))
						{
							SigningAlgorithmID = new AlgorithmIdentifier(sa_oid, new ASN1Null());
							break;
						}
					}
				}
	
				// Eight random bytes from the vault's random source form the serial number, a
				// value of at most 64 bits.
				byte serialBytes[] = new byte[8];
				random.nextBytes(serialBytes);
	
				vaultCallback.notifyWarning(hwDev, 10, "Preparing Certificate for Signature");
				// Issuer and subject are both the given name, and the pair's own public key is
				// embedded, so the result is a self-signed certificate whose extensions hold only
				// the KeyUsage.
				TBSCertificate my_cert = new TBSCertificate(2, // version
						new mpa_num(serialBytes),                          // Serial Number                         
						SigningAlgorithmID, // SigningAlgorithm
						myDistinguishedName, // issuer
						validity, myDistinguishedName, // subject
						new SubjectPublicKeyInfo(myKeyPair.getPublic()), null, // issuerUniqueID,
						null, // subjectUniqueID
						null);
	
				JCRYPTO_X509Extensions jCryptoExtensions = new JCRYPTO_X509Extensions();
				jCryptoExtensions.addExtension(keyUsage);
				my_cert.setExtensions(jCryptoExtensions);
				try
				{
					jcryptoCert = new JCRYPTO_X509Certificate(my_cert, SigningAlgorithmID);
					jcryptoCert.setSignatureAlgorithm(SigningAlgorithmID,
																	null);
		
					vaultCallback.notifyWarning(hwDev, 10, "Signing Certificate");
	
					// Built only for comparison: it equals keyUsage only when the policy asked for
					// KeyEncipherment and nothing else.
					KeyUsage keyEnciphermentOnly = new KeyUsage();
					keyEnciphermentOnly.setField(2, true);
	
					// On a SureWare device, a key with KeyEncipherment usage only gets a signature copy before signing
					if (isSureWare && useHSM && keyEnciphermentOnly.equals(keyUsage))
					{
						// The casts rely on this branch running only with the JCRYPTO_PKCS11
						// provider and a hardware-generated key; the signature copy is made in the
						// provider's current session before sign() uses the private key.
						JCRYPTO_PKCS11 jcryptoPKCS11 = (JCRYPTO_PKCS11) provider;
						PKCS11_RSA_PrivateKeyHolder pvt = (PKCS11_RSA_PrivateKeyHolder) myKeyPair.getPrivate();
						skp.createSignatureCopy(jcryptoPKCS11.getCurrentSession(), pvt, random);
					}
					jcryptoCert.sign(myKeyPair.getPrivate());
		          
					vaultCallback.notifyWarning(hwDev, 10, "Adding Certificate to KeyProvider(s)");
					// The one-certificate chain is attached to the same private key object in each
					// KeyProvider that is present.
					if (keyProvider != null)
					{
						keyProvider.addCertChainToKey(myKeyPair.getPrivate(),
									new com.elvinex.jpkiplus.pkcs7.CertificateChain(jcryptoCert));
					}
					if (secondaryKeyProvider != null)
					{
						secondaryKeyProvider.addCertChainToKey(myKeyPair.getPrivate(),
									new com.elvinex.jpkiplus.pkcs7.CertificateChain(jcryptoCert));
					}
				}
				catch (java.security.cert.CertificateException e)
				{
					throw new VaultException("Error creating Certificate", e);
				}
			}
		}
		catch (XMLPolicyException e2)
		{
			throw new VaultException("Vault.generateIdentity() - " + e2.getMessage(), e2);
		}
		catch (Exception e)
		{
			// Any other exception reaching this point, such as a failed newInstance or engine
			// lookup, is wrapped in a VaultException with an empty message and the original as
			// cause.
			throw new VaultException("", e);
		}
	}


	/**
	 * For a PKCS#11 crypto provider, checks that the token lists the key generation mechanism for
	 * the requested cipher and then lets Vault generate the key; other providers go straight to
	 * Vault.
	 */
	public SecretKey generateSessionKey(int spcID,ASN1ObjectIdentifier contentEncryptionAlgorithm) throws VaultException, 
																																						NoSuchAlgorithmException
	{
		getPolicy();
		getRandomData(1);

		getCurrentCallback();
		primaryKeyProvider(); // Fetch Primary KeyProvider
		Provider cryptoProvider = primaryCryptoProvider(); // FETCH PKCS#11 PROVIDER
		secondaryKeyProvider(); // Fetch backup KeyProvider

		if (contentEncryptionAlgorithm == null)
		{
			// a null OID is rejected, an empty one selects the default
			throw new NullPointerException("Don't use null to get the default, pass in 'new ASN1ObjectIdentifier()' instead.");
		}
		
		// An empty OID is filled in place with the default content encryption OID, so the caller's
		// object names the chosen algorithm afterwards.
		if (contentEncryptionAlgorithm.toString().length() == 0)
		{
			contentEncryptionAlgorithm.setValue(getDefaultContentEncryptionOID(true));
		}

		if (cryptoProvider instanceof JCRYPTO_PKCS11)
		{
			JCRYPTO_PKCS11 pkcs11Provider = (JCRYPTO_PKCS11) cryptoProvider;
			// The mechanism list comes from the token behind the provider's current session.
			MechanismList tokenMechanisms = pkcs11Provider.getCurrentSession().getTokenCapabilities().getMechanismList();

			// Key algorithm name for the OID
			String oidName = SymmetricCiphers.getKeyFromCipher(SymmetricCiphers.getCipherFromOID(contentEncryptionAlgorithm.toString()));
			
			// PKCS#11 names Triple-DES key generation DES3
			if (oidName.equalsIgnoreCase("Triple-DES") ||
					oidName.equalsIgnoreCase("DESede"))
			{
				oidName = "DES3";
			}
			
			final String CKM = "CKM_";
			final String KEY_GEN = "_KEY_GEN";

			// A key name of DES3 yields CKM_DES3_KEY_GEN, following PKCS#11 mechanism naming; a
			// name the token does not list ends in NoSuchAlgorithmException.
			String cipherKeyMechanism = CKM + oidName + KEY_GEN;

			try
			{
				if (tokenMechanisms.isSupported(cipherKeyMechanism))
				{
					// The token supports it, let the superclass generate the key
				}
				else
				{                               
					throw new NoSuchAlgorithmException("There is no mechanism "+cipherKeyMechanism+"available");
				}                  
			}
			catch (PKCS11Exception pkcs11Excpt)
			{
				// A failure while querying the token is reported as VaultException rather than
				// NoSuchAlgorithmException.
				throw new VaultException("Error while checking mechanisms", pkcs11Excpt);
			}
		}
		return super.generateSessionKey(spcID,contentEncryptionAlgorithm);

	}

	// Unwraps a content encryption key, on the token when the private key is held there
	public SecretKey unwrapKey(byte[] wrappedKey, ASN1ObjectIdentifier KeyWrapAlgorithmOID, java.security.cert.X509Certificate keyEncryptionKeyCert, ASN1ObjectIdentifier contentEncryptionAlgorithmOID)
	throws com.elvinex.jpkiplus.vaults.VaultException
	{
		// Null or empty wrapped data is rejected before any key lookup.
		if ((wrappedKey == null) || (wrappedKey.length == 0))
			throw new VaultException("Vault.unwrapKey() - No data provided.");

		SecretKey secretKey = null;
		KeyProvider keyProvider = primaryKeyProvider();

		Key dekPrivateKey = null;
		try
		{
			// The primary KeyProvider maps the key encryption certificate to its private key; a
			// lookup error and a missing key both end in VaultException.
			dekPrivateKey = keyProvider.getPrivateKeyForCert(keyEncryptionKeyCert);
		}
		catch (PKIProviderException keyExcpt)
		{
			throw new VaultException("Vault.unwrapKey()", keyExcpt);
		}

		if (dekPrivateKey == null)
		{
			throw new VaultException("Vault.unwrapKey() - Could not find a keyEncipherment usage PrivateKey.");
		}

		// The class name is compared as a string, so only a PKCS11_RSA_PrivateKeyHolder is
		// unwrapped on the token; every other key type goes to Vault.
		if (dekPrivateKey.getClass().getName().equalsIgnoreCase("com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder"))
		{
			// PKCS11 unwrap
			try
			{
				// The provider registered under the name JCRYPTO_PKCS11 is fetched from
				// java.security.Security; if none is registered, the null leads to a
				// NullPointerException that is caught below and wrapped.
				JCRYPTO_PKCS11 pkcs11Provider = (JCRYPTO_PKCS11) Security.getProvider("JCRYPTO_PKCS11");
				ckSession session = pkcs11Provider.getCurrentSession().getckSession();
				// An empty template matches every object on the token, so all objects are walked
				// and each RSA private key among them is checked.
				session.findInit(new ckObjectTemplate());
				ckRSAPrivateKey hwKey = null;
				ckObject ckObj = null;
				while((ckObj = session.findNext())!=null)
				{
					if (ckObj instanceof ckRSAPrivateKey)
					{
						// Each candidate's CKA_ID and unwrap flag are read; it is kept only when
						// the ID bytes equal the holder's getEncoded() bytes and unwrap is
						// allowed, and since the loop does not stop, the last match wins.
						ckRSAPrivateKeyTemplate rsaPrivTmpl = new ckRSAPrivateKeyTemplate(false);
						rsaPrivTmpl.addID(new byte[0]);
						rsaPrivTmpl.addUnwrap(true);
						ckObj.getAttributes(rsaPrivTmpl);
						if (Utils.cmpByteArrays(rsaPrivTmpl.getID(),dekPrivateKey.getEncoded()) &&
								rsaPrivTmpl.getUnwrap())
						{
							hwKey = (ckRSAPrivateKey) ckObj;
						}
					}
				}
				// Ends the search operation on the session; PKCS#11 lets no new object search
				// start on it until this is done.
				session.findFinal();
				if (hwKey == null)
				{
					throw new InvalidKeyException("PrivateKey does not match any found on the token.");
				}
				ckDESKeyTemplate unwrappedKeyTemplate = null;
				int algType = 0;

				// key type 19 is CKK_DES, 21 is CKK_DES3
				if (contentEncryptionAlgorithmOID.equals(OIDs.desCBC))
				{
					unwrappedKeyTemplate = new ckDESKeyTemplate(false);
					unwrappedKeyTemplate.addKeyType(19);
					algType = 1;
				}
				else
					if (contentEncryptionAlgorithmOID.equals(OIDs.desCBCPad))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(19);
						algType = 1;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.desECBPad))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(19);
						algType = 1;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.des3CBC))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(21);
						algType = 3;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.des_3ECBPad))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(21);
						algType = 3;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.DES_EDE3_CBC))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(21);
						algType = 3;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.DES_EDE3_CBC_x942))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(21);
						algType = 3;
					}
					else if (contentEncryptionAlgorithmOID.equals(OIDs.DES3_EDE3_CBC_x942))
					{
						unwrappedKeyTemplate = new ckDESKeyTemplate(false);
						unwrappedKeyTemplate.addKeyType(21);
						algType = 3;
					}
					else
					{
						throw new NullPointerException("The OID passed in to unWrapKey() was not a known OID.  The OID is: "+contentEncryptionAlgorithmOID.getDescription()+" "+contentEncryptionAlgorithmOID.toString());                        
					}
				// The new token key is private and usable for encrypt and decrypt, and is marked
				// extractable so its CKA_VALUE can be read out afterwards.
				unwrappedKeyTemplate.addClass();
				unwrappedKeyTemplate.addPrivate(true);
				unwrappedKeyTemplate.addEncrypt(true);
				unwrappedKeyTemplate.addDecrypt(true);
				unwrappedKeyTemplate.addExtractable(true);
				unwrappedKeyTemplate.addModifiable(true);
				// mechanism 1 is CKM_RSA_PKCS
				ckMechanism unwrapMech = new ckMechanism(1,null);
				// hwKey unwraps the data with mechanism 1 and no parameters, producing a DES key
				// object on the token; KeyWrapAlgorithmOID has no effect on this path.
				ckDESKey hwKeySecretKey = (ckDESKey) hwKey.unwrap(unwrapMech,wrappedKey,unwrappedKeyTemplate);

				// Requesting CKA_VALUE with an empty buffer asks the token for the key's raw
				// bytes; a sensitive key refuses with the error code checked below.
				ckDESKeyTemplate secretReq = new ckDESKeyTemplate(false);
				secretReq.addValue(new byte[0]);
				try
				{
					hwKeySecretKey.getAttributes(secretReq);
				}
				catch (ckException e2)
				{
					// 17 is CKR_ATTRIBUTE_SENSITIVE
					if (e2.getErrorCode() == 17)
					{
						throw new VaultException("The SecretKey is marked Sensitive and cannot be extracted");
					}
					else
					{
						throw new VaultException("Error while extracting SecretKey", e2);
					}
				}
				byte[] secretBytes = secretReq.getValue();


				// The Java key algorithm name comes from the OID through the same SymmetricCiphers
				// lookup generateSessionKey uses, and the raw bytes are wrapped in a
				// SecretKeySpec.
				String newSecretKeyAlgorithm = SymmetricCiphers.getKeyFromCipher(SymmetricCiphers.getCipherFromOID(contentEncryptionAlgorithmOID.toString()));
				secretKey = new SecretKeySpec(secretBytes,newSecretKeyAlgorithm);
				try
				{
					// The token copy is destroyed unless the system property
					// KeyperVault.unwrapkey.deleteHWKey is set to something other than true; a
					// failed destroy is ignored and the extracted key is still returned.
					if (System.getProperties().getProperty("KeyperVault.unwrapkey.deleteHWKey", "true").equalsIgnoreCase("true"))
					{
						hwKeySecretKey.destroy();
					}
				}
				catch (Exception E2)
				{
				}
				return secretKey;
			}
			catch (ckException e)
			{
				// Token, key-matching and unknown-OID errors all surface as VaultException with
				// the original as cause.
				throw new VaultException("Vault.unwrapKey()", e);
			}
			catch (InvalidKeyException keyExcpt)
			{
				throw new VaultException("Vault.unwrapKey()", keyExcpt);
			}
			catch (NullPointerException nulExcpt)
			{
				throw new VaultException("Vault.unwrapKey()", nulExcpt);
			}
		}
		else
		{
			// Keys not held on the token use Vault's own unwrap with all four arguments unchanged.
			return super.unwrapKey(wrappedKey,
								   KeyWrapAlgorithmOID,
								   keyEncryptionKeyCert,
								   contentEncryptionAlgorithmOID);
		}
	}
}
