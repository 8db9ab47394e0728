/*
 * Registers the JCRYPTO security provider. Its constructor fills the provider's property table
 * with entries that map a service type and an algorithm name, such as Cipher.DES, to the name of
 * the implementing class. It also adds Alg.Alias entries that map further names onto those
 * algorithm names. Before any entry is added, the constructor checks whether a JCE class can be
 * loaded and stores the result in the static jce121 flag. That flag decides whether SHA-1, MD5 and
 * the X.509 certificate factory come from this library or from sun.security.provider classes, and
 * toString reports it after the provider's standard description.
 */
package com.elvinex.jcrypto.provider;

import java.security.Provider;

public final class JCRYPTO extends Provider {

	/**
	 * Description and version number passed to the Provider constructor; Provider's own toString
	 * shows the name and version, e.g. "JCRYPTO version 5.2".
	 */
	private static String info = "KeyTools Crypto Provider";
	private static double version = 5.2;
	/**
	 * Set by every constructor call from the class check. Because it is static and public, every
	 * instance and any outside code see the result of the most recent construction, and toString
	 * on any instance reports that value.
	 */
	public static boolean jce121 = false;

	public JCRYPTO() {
		// The superclass call must come first in a constructor, so the name, version and
		// description are fixed before the class check and before any entry is put.
		super("JCRYPTO", version, info);

		// check if JCE 1.2.1
		try {
			// Loading javax.crypto.ExemptionMechanism by name only tests whether it is present. If
			// it loads, the flag becomes true and the digest and X.509 branches further down
			// choose the sun.security.provider class names.
			Class.forName("javax.crypto.ExemptionMechanism");
			jce121 = true;
		} catch (Exception nse) {
			jce121 = false;
		} catch (Error e) {
			jce121 = false;
		}

		//
		// AlgorithmParameters
		//

		put("AlgorithmParameters.IV", 
				"com.elvinex.jcrypto.provider.crypto.parameters.IvParameters");
		put("AlgorithmParameters.RC2",
			"com.elvinex.jcrypto.provider.crypto.parameters.RC2Parameters");
		put("AlgorithmParameters.DSA", 
			"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DSAParams");
		put("AlgorithmParameters.DH", 
			"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DHParams");
		// An Alg.Alias key maps the name after the type onto an algorithm name already registered
		// for that type, so a request for AlgorithmParameters "DiffieHellman" from this provider
		// is served by the class under DH. The target must match a registered name exactly.
		put("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");
		put("AlgorithmParameters.X942DH", 
			"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_X942DHParams");
		put("AlgorithmParameters.PBE", 
			"com.elvinex.jcrypto.provider.crypto.parameters.PBEParameters");

		//
		// AlgorithmParameterGenerators
		//

		put("AlgorithmParameterGenerator.DSA", 
		"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DSAParameterGenerator");
		put("AlgorithmParameterGenerator.DH", 
		"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DHParameterGenerator");
		put("Alg.Alias.AlgorithmParameterGenerator.DiffieHellman", "DH");
		put("AlgorithmParameterGenerator.X942DH", 
		"com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_X942DHParameterGenerator");
		put("AlgorithmParameterGenerator.PBE", 
				"com.elvinex.jcrypto.provider.crypto.parameters.PBEParameterGenerator");

		//
		// KeyAgreements
		//

		put("KeyAgreement.DH", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyAgreement");
		put("Alg.Alias.KeyAgreement.DiffieHellman", "DH");
		put("KeyAgreement.X942DH",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyAgreement");

		//
		// Symmetric Ciphers (BlockCiphers)
		//

		put("Cipher.DES", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DESCipher");
		// Triple-DES, DES3 and DESede are three primary names for the same class, whereas 3DES
		// below is an alias that resolves through DESede.
		put("Cipher.Triple-DES", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
		put("Cipher.DES3", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
		put("Cipher.DESede", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
		put("Alg.Alias.Cipher.3DES", "DESede");

		//
		// Public-Key Cryptography
		//

		put("Cipher.RSA", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RSACipher");

		//
		// Symmetric Cipher (Stream Cipher)
		//

		put("Cipher.RC4", 
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RC4Cipher");
		put("Cipher.RC2",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RC2Cipher");

		put("Cipher.Blowfish",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_BlowfishCipher");

		// AES is registered without any alias, so only this exact name, in whatever case the
		// lookup allows, reaches the class.
		put("Cipher.AES",
			"com.elvinex.jcrypto.provider.crypto.cipher.AES");

		//
		// Password-Based-Encryption
		//

		put("Cipher.PBEWithMD5AndDES",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithMD5AndDES");
		put("Cipher.PBEWithMD2AndDES",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithMD2AndDES");
		put("Cipher.PBEWithSHA1AndTripleDES",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1AndTripleDES");
		put("Cipher.PBEWithSHA1And128BitRC2",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1And128BitRC2");
		put("Cipher.PBEWithSHA1And128BitRC4",
			"com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1And128BitRC4");

		//
		// KeyFactories
		//

		put("KeyFactory.RSA", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RSAKeyFactory");
		put("KeyFactory.DSA", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DSAKeyFactory");
		// These dotted-number names are aliases that resolve to DSA, so a KeyFactory requested
		// under either name gets JCRYPTO_DSAKeyFactory.
		put("Alg.Alias.KeyFactory.1.3.14.3.2.12", "DSA");
		put("Alg.Alias.KeyFactory.1.2.840.10040.4.1", "DSA");
		// DiffieHellman is registered here as its own KeyFactory entry and again below as an alias
		// of DH; both lead to JCRYPTO_DHKeyFactory.
		put("KeyFactory.DiffieHellman", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyFactory");
		put("KeyFactory.DH", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyFactory");
		put("KeyFactory.X942DH",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyFactory");
		put("Alg.Alias.KeyFactory.DiffieHellman", "DH");
		// GOST, GOSTR3410EL, cryptoPro_GOSTR3410_EL and the dotted-number name are each registered
		// directly rather than as aliases, and all four point at GOSTR3410ELKeyFactory.
		put("KeyFactory.GOST", 
			"com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
		put("KeyFactory.GOSTR3410EL", 
			"com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
		put("KeyFactory.cryptoPro_GOSTR3410_EL", 
			"com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
		put("KeyFactory.1.2.643.2.2.19", 
			"com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");

		//
		// KeyGenerators
		//

		put("KeyGenerator.DES", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESKeyGenerator");
		put("KeyGenerator.Triple-DES",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
		put("KeyGenerator.DES3",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
		put("KeyGenerator.DESede",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
		// Same naming scheme as the ciphers: three primary names share the DES3 key generator, and
		// 3DES resolves through DESede.
		put("Alg.Alias.KeyGenerator.3DES", "DESede");
		put("KeyGenerator.RC4",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC4KeyGenerator");
		put("KeyGenerator.RC2",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC2KeyGenerator");
		put("KeyGenerator.Blowfish",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_BlowfishKeyGenerator");
		put("KeyGenerator.AES",
			"com.elvinex.jcrypto.provider.crypto.keygen.AESKeyGenerator");

		//
		// Password-Based-Encryption
		//

		put("KeyGenerator.PBE",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyGenerator");

		//
		// KeyPairGenerators
		//

		put("KeyPairGenerator.RSA",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RSAKeyPairGenerator");
		put("KeyPairGenerator.DSA",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DSAKeyPairGenerator");
		// The same two dotted-number aliases used for KeyFactory are repeated here, because
		// aliases apply per service type; without them KeyPairGenerator lookups by these names
		// would fail.
		put("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12",
			"DSA");
		put("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1",
			"DSA");
		put("KeyPairGenerator.DH",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyPairGenerator");
		put("Alg.Alias.KeyPairGenerator.DiffieHellman", "DH");
		put("KeyPairGenerator.X942DH",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyPairGenerator");

		//
		// MessageDigests
		//

		put("MessageDigest.MD2",
			"com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_MD2MessageDigest");

		// The source of SHA-1 and MD5 depends on the class check. If the class was not found, this
		// library's classes are used; if it was found, the sun.security.provider class names are
		// used. The SHA and SHA1 aliases are identical in both branches, so lookups by those names
		// work either way.
		if (!jce121) {
			put("MessageDigest.SHA-1",
				"com.elvinex.jcrypto.provider.crypto.hash.SHA1");
			put("MessageDigest.MD5",
				"com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_MD5MessageDigest");

			put("Alg.Alias.MessageDigest.SHA", "SHA-1");
			put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		}
		else {
			put("MessageDigest.SHA-1",
				"sun.security.provider.SHA");
			put("MessageDigest.MD5",
				"sun.security.provider.MD5");

			put("Alg.Alias.MessageDigest.SHA", "SHA-1");
			put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		}

		// The SHA-2 digests are registered unconditionally from this library, each with a
		// dash-free alias; for example, SHA256 resolves to SHA-256.
		put("MessageDigest.SHA-256",
			"com.elvinex.jcrypto.provider.crypto.hash.SHA256");
		put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
		put("MessageDigest.SHA-384",
			"com.elvinex.jcrypto.provider.crypto.hash.SHA384");
		put("Alg.Alias.MessageDigest.SHA384", "SHA-384");
		put("MessageDigest.SHA-512",
			"com.elvinex.jcrypto.provider.crypto.hash.SHA512");
		put("Alg.Alias.MessageDigest.SHA512", "SHA-512");


                put("MessageDigest.SHA-224",
                        "com.elvinex.jcrypto.provider.crypto.hash.SHA224");
                put("Alg.Alias.MessageDigest.SHA224", "SHA-224");

		// RIPEMD160 without the dash is an alias, so both spellings reach
		// JCRYPTO_RIPEMD160MessageDigest.
		put("MessageDigest.RIPEMD-160",
			"com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_RIPEMD160MessageDigest");
		put("Alg.Alias.MessageDigest.RIPEMD160", "RIPEMD-160");

		//
		// Message Authentication Codes (MAC)
		//

		put("Mac.DES",
			"com.elvinex.jcrypto.provider.crypto.mac.DESMAC");
		put("Mac.HmacMD2",
			"com.elvinex.jcrypto.provider.crypto.mac.HMACwithMD2");
		put("Mac.HmacMD5",
			"com.elvinex.jcrypto.provider.crypto.mac.HMACwithMD5");
		put("Mac.HmacSHA1",
			"com.elvinex.jcrypto.provider.crypto.mac.HMACwithSHA1");
		put("Mac.HmacSHA256",
			"com.elvinex.jcrypto.provider.crypto.mac.HmacSHA256");
		put("Mac.HmacSHA384",
			"com.elvinex.jcrypto.provider.crypto.mac.HmacSHA384");
		put("Mac.HmacSHA512",
			"com.elvinex.jcrypto.provider.crypto.mac.HmacSHA512");

		put("Mac.HmacSHA224",
			"com.elvinex.jcrypto.provider.crypto.mac.HmacSHA224");

		put("Mac.HmacRIPEMD160",
			"com.elvinex.jcrypto.provider.crypto.mac.HMACwithRIPEMD160");

		// DESMAC and HMACwithDES resolve to the DES MAC. The remaining spelling variants,
		// including FIPS-198 and FIPS198, resolve to HmacMD2, HmacMD5, HmacSHA1 or HmacRIPEMD160.
		// The SHA-2 MACs have no aliases and need their exact names.
		put("Alg.Alias.Mac.DESMAC", "DES");
		put("Alg.Alias.Mac.HMACwithDES", "DES");
		put("Alg.Alias.Mac.HMACwithMD2", "HmacMD2");
		put("Alg.Alias.Mac.HMAC/MD5", "HmacMD5");
		put("Alg.Alias.Mac.HMACMD5", "HmacMD5");
		put("Alg.Alias.Mac.HMACwithMD5", "HmacMD5");
		put("Alg.Alias.Mac.HMAC/SHA", "HmacSHA1");
		put("Alg.Alias.Mac.HMACSHA1", "HmacSHA1");
		put("Alg.Alias.Mac.HMACwithSHA", "HmacSHA1");
		put("Alg.Alias.Mac.HMACwithSHA1", "HmacSHA1");
		put("Alg.Alias.Mac.HMACwithSHA-1", "HmacSHA1");
		put("Alg.Alias.Mac.HMACwithRIPEMD160", "HmacRIPEMD160");
		put("Alg.Alias.Mac.HMACwithRIPEMD-160", "HmacRIPEMD160");
		put("Alg.Alias.Mac.FIPS-198", "HmacSHA1");
		put("Alg.Alias.Mac.FIPS198", "HmacSHA1");

		//
		// Modes
		//

		put("Mode.CBC",
			"com.elvinex.jcrypto.provider.crypto.cipher.CBCMode");
		// Mode and Padding are not engine types that the JCA getInstance methods look up. These
		// entries, such as Mode.CBC or Padding.PKCS5Padding, are therefore reached only by code
		// that reads this provider's properties by key.
		put("Mode.ECB",
			"com.elvinex.jcrypto.provider.crypto.cipher.ECBMode");
		put("Mode.CFB",
			"com.elvinex.jcrypto.provider.crypto.cipher.CFBMode");
		put("Mode.OFB",
			"com.elvinex.jcrypto.provider.crypto.cipher.OFBMode");


		//
		// Paddings
		//

		put("Padding.NoPadding",
			"com.elvinex.jcrypto.provider.crypto.padding.No");
		put("Padding.Null",
			"com.elvinex.jcrypto.provider.crypto.padding.Null");
		// NULL is an alias of Null, so an all-caps padding name still finds the Null padding
		// class.
		put("Alg.Alias.Padding.NULL", "Null");
		put("Padding.PKCS1Padding",
			"com.elvinex.jcrypto.provider.crypto.padding.PKCS1");
		// PKCS#1 and PKCS1 resolve to PKCS1Padding, and the PKCS5 pair below works the same way
		// for PKCS5Padding.
		put("Alg.Alias.Padding.PKCS#1", "PKCS1Padding");
		put("Alg.Alias.Padding.PKCS1", "PKCS1Padding");

		put("Padding.PKCS5Padding",
			"com.elvinex.jcrypto.provider.crypto.padding.PKCS5");
		put("Alg.Alias.Padding.PKCS#5", "PKCS5Padding");
		put("Alg.Alias.Padding.PKCS5", "PKCS5Padding");

		put("Padding.OAEP",
			"com.elvinex.jcrypto.provider.crypto.padding.OAEP");

		put("Padding.XMLENCPadding", 
			"com.elvinex.jcrypto.provider.crypto.padding.XMLENC");


		//
		// Signatures
		//

		put("Signature.MD2withRSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithMD2Signature");
		// RSAwithMD2 and MD2/RSA are alternative word orders that resolve to MD2withRSA. The MD5
		// and SHA1 RSA signatures below follow the same pattern with more variants.
		put("Alg.Alias.Signature.RSAwithMD2", "MD2withRSA");
		put("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");

		put("Signature.MD5withRSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithMD5Signature");
		put("Alg.Alias.Signature.RSAwithMD5", "MD5withRSA");
		put("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");

		put("Signature.SHA1withRSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithSHASignature");
		put("Alg.Alias.Signature.SHA/RSA", "SHA1withRSA");

		put("Alg.Alias.Signature.SHA1/RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.SHA-1/RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.RSAwithSHA-1", "SHA1withRSA");
		put("Alg.Alias.Signature.RSAwithSHA1", "SHA1withRSA");
		put("Alg.Alias.Signature.RSAwithSHA", "SHA1withRSA");

		put("Signature.SHA1withDSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_DSASignature");
		// The bare name DSA resolves to SHA1withDSA, so a Signature request for "DSA" from this
		// provider returns JCRYPTO_DSASignature.
		put("Alg.Alias.Signature.DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA1/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA-1/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.DSAwithSHA", "SHA1withDSA");
		put("Alg.Alias.Signature.DSAwithSHA1", "SHA1withDSA");
		put("Alg.Alias.Signature.DSAwithSHA-1", "SHA1withDSA");

		// NullwithDSA, NullwithRSA and NoDigestwithX509RSA have no aliases, so only these exact
		// names find their classes.
		put("Signature.NullwithDSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NullwithDSASignature");

		put("Signature.NullwithRSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NullwithRSASignature");

		put("Signature.NoDigestwithX509RSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NoDigestWithX509RSASignature");

		// The SHA-2 and RIPEMD-160 RSA signatures are registered without aliases, unlike the SHA1
		// and MD5 ones above.
		put("Signature.SHA256withRSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.SHA256withRSA");

		put("Signature.SHA384withRSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.SHA384withRSA");

		put("Signature.SHA512withRSA",
		"com.elvinex.jcrypto.provider.crypto.signatures.SHA512withRSA");


		put("Signature.SHA224withRSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.SHA224withRSA");

		put("Signature.RIPEMD160withRSA",
			"com.elvinex.jcrypto.provider.crypto.signatures.RIPEMD160withRSA");

		//
		// SecureRandom
		//

		put("SecureRandom.BBS", 
			"com.elvinex.jcrypto.prng.bbs");
		// Both bbs and BlumBlumShub resolve to BBS.
		put("Alg.Alias.SecureRandom.bbs", "BBS");
		put("Alg.Alias.SecureRandom.BlumBlumShub", "BBS");
		put("SecureRandom.FIPS-186-2-ChangeNotice-1-X",
			"com.elvinex.jcrypto.prng.FIPS186_2_CN1_X");
		put("SecureRandom.FIPS-186-2-ChangeNotice-1-KR", 
			"com.elvinex.jcrypto.prng.FIPS186_2_CN1_KR");
		// FIPS, FIPS186 and FIPS-186 all resolve to the X variant; the KR variant is reachable
		// only by its full name.
		put("Alg.Alias.SecureRandom.FIPS", "FIPS-186-2-ChangeNotice-1-X");
		put("Alg.Alias.SecureRandom.FIPS186", "FIPS-186-2-ChangeNotice-1-X");
		put("Alg.Alias.SecureRandom.FIPS-186", "FIPS-186-2-ChangeNotice-1-X");

		put("SecureRandom.MD5PRNG",
			"com.elvinex.jcrypto.prng.MD5PRNG");
		put("Alg.Alias.SecureRandom.MD5", "MD5PRNG");

		// SHA1PRNG has no alias, unlike MD5PRNG, which is also reachable as MD5.
		put("SecureRandom.SHA1PRNG",
			"com.elvinex.jcrypto.prng.SHA1PRNG");


		//
		// X.509 Classes
		//

		if (!jce121)
			put("CertificateFactory.X.509",
				"com.elvinex.jpkiplus.x509.X509CertificateFactoryImpl");
		else
			put("CertificateFactory.X.509",
				"sun.security.provider.X509Factory");

		//
		// PKCS12
		//

		put("KeyStore.PKCS12",
			"com.elvinex.jpkiplus.pkcs12.PKCS12KeyStoreImpl");

		//
		// PKCS11
		//

		put("KeyStore.PKCS11",
			"com.elvinex.pkcs11.provider.keystore.PKCS11KeyStoreImpl");

		//
		// SecretKeyFactories
		//

		put("SecretKeyFactory.PBEWithMD5AndDES", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyFactory");
		// Every PBE spelling from here down, whichever digest or cipher it names, is an alias of
		// PBEWithMD5AndDES. Each one therefore resolves to JCRYPTO_PBEKeyFactory, the same class
		// also registered as SecretKeyFactory.PBE.
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndTripleDESCipher",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES-CBC", 
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES-CBC",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES-CBC",
			"PBEWithMD5AndDES");

		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2-CBC", 
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2-CBC",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2-CBC",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2",
			"PBEWithMD5AndDES");

		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And128BitRC4",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And40BitRC4",
			"PBEWithMD5AndDES");

		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And3-KeyTripleDES-CBC",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And2-KeyTripleDES-CBC",
			"PBEWithMD5AndDES");

		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And128BitRC2-CBC",
			"PBEWithMD5AndDES");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And40BitRC2-CBC",
			"PBEWithMD5AndDES");

		// DES and DESede share one factory class, and TripleDES is an alias of DESede.
		put("SecretKeyFactory.DES", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESSecretKeyFactory");
		put("SecretKeyFactory.DESede",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESSecretKeyFactory");
		put("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");

		// AES, RC2, RC4 and Blowfish each have their own factory class and no aliases.
		put("SecretKeyFactory.AES",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_AESKeyFactory");

		put("SecretKeyFactory.RC2", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC2KeyFactory");
		put("SecretKeyFactory.RC4", 
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC4KeyFactory");
		put("SecretKeyFactory.Blowfish",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_BlowfishKeyFactory");
		put("SecretKeyFactory.PBE",
			"com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyFactory");

	}

	/**
	 * Appends the static flag to Provider's text. This gives, for example, "JCRYPTO version 5.2
	 * (JCE 1.2.1 enabled)" when the class was found, and otherwise "JCRYPTO version 5.2 JCE 1.2.1
	 * disabled". Because the flag is static, the text reflects the latest constructor run rather
	 * than this instance.
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(super.toString()))
			.append(" ").append(
				(jce121) ? 
					"(JCE 1.2.1 enabled)" : 
					"JCE 1.2.1 disabled"
			).toString();
	}

}
