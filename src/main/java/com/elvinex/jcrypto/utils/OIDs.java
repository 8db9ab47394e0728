/*
 * Gathers shared ASN1ObjectIdentifier constants for PKCS#12, PKCS#7 content, attributes and
 * algorithms. Each is built once when the class loads, and users compare them with equals, as the
 * keystore does in its bag-type checks.
 */
package com.elvinex.jcrypto.utils;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers, with the dotted values the standards give.
 */
public final class OIDs {

	/**
	 * Arc that prefixes the six PBE ids (.1.1 to .1.6) and the three bag ids (.10.1.1 to .10.1.3)
	 * below.
	 */
	public static final ASN1ObjectIdentifier pkcs_12 = new ASN1ObjectIdentifier("1.2.840.113549.1.12");
	public static final ASN1ObjectIdentifier pbeWithSHA1And128BitRC4 = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.1");
	public static final ASN1ObjectIdentifier pbeWithSHA1And40BitRC4 = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.2");
	/**
	 * The keystore uses this algorithm both to shroud private keys and to encrypt the certificate
	 * safe.
	 */
	public static final ASN1ObjectIdentifier pbeWithSHA1And3_KeyTripleDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.3");
	public static final ASN1ObjectIdentifier pbeWithSHA1And2_KeyTripleDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.4");
	public static final ASN1ObjectIdentifier pbeWithSHA1And128BitRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.5");
	public static final ASN1ObjectIdentifier pbeWithSHA1And40BitRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.6");
	/**
	 * Two older PBE ids that sit under .1.5 instead of the PKCS#12 arc.
	 */
	public static final ASN1ObjectIdentifier pbeWithMD2AndDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.1");
	public static final ASN1ObjectIdentifier pbeWithMD5AndDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.3");
	/**
	 * Content-type ids, told apart by their last number: data (1), signedData (2), envelopedData
	 * (3) and encryptedData (6).
	 */
	public static final ASN1ObjectIdentifier data = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
	public static final ASN1ObjectIdentifier signedData = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
	public static final ASN1ObjectIdentifier envelopedData = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
	public static final ASN1ObjectIdentifier encryptedData = new ASN1ObjectIdentifier("1.2.840.113549.1.7.6");
	/**
	 * Attribute ids under .1.9; friendlyName and localKeyId label bags with a name and a key id.
	 */
	public static final ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3");
	public static final ASN1ObjectIdentifier messageDigest = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
	public static final ASN1ObjectIdentifier friendlyName = new ASN1ObjectIdentifier("1.2.840.113549.1.9.20");
	public static final ASN1ObjectIdentifier localKeyId = new ASN1ObjectIdentifier("1.2.840.113549.1.9.21");
	/**
	 * Certificate type placed first in each certBag value the keystore writes.
	 */
	public static final ASN1ObjectIdentifier x509Certificate = new ASN1ObjectIdentifier("1.2.840.113549.1.9.22.1");
	/**
	 * Bag types; the keystore loads keyBag and pkcs8ShroudedKeyBag entries as keys and certBag
	 * entries as certificates, and skips every other type.
	 */
	public static final ASN1ObjectIdentifier keyBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.1");
	public static final ASN1ObjectIdentifier pkcs8ShroudedKeyBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.2");
	public static final ASN1ObjectIdentifier certBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.3");
	/**
	 * Digest id written into the AlgorithmIdentifier of the PFX MAC.
	 */
	public static final ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
	/**
	 * Key and signature ids under .1.1: rsaEncryption, then MD5 and SHA-1 with RSA, by last
	 * number.
	 */
	public static final ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
	public static final ASN1ObjectIdentifier md5WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.4");
	public static final ASN1ObjectIdentifier sha_1WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.5");
	public static final ASN1ObjectIdentifier dsaWithSha1 = new ASN1ObjectIdentifier("1.2.840.10040.4.3");
	/**
	 * Cipher ids in two arcs: 1.3.14.3.2 for the DES modes and 1.2.840.113549.3 for Triple-DES
	 * CBC.
	 */
	public static final ASN1ObjectIdentifier desCBC = new ASN1ObjectIdentifier("1.3.14.3.2.7");
	public static final ASN1ObjectIdentifier desCBCPad = new ASN1ObjectIdentifier("1.3.14.3.2.7");
	public static final ASN1ObjectIdentifier desECBPad = new ASN1ObjectIdentifier("1.3.14.3.2.6");
	public static final ASN1ObjectIdentifier des3CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
	public static final ASN1ObjectIdentifier des_3ECBPad = new ASN1ObjectIdentifier("1.3.14.3.2.17");
	public static final ASN1ObjectIdentifier DES_EDE3_CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
	public static final ASN1ObjectIdentifier DES_EDE3_CBC_x942 = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
	public static final ASN1ObjectIdentifier DES3_EDE3_CBC_x942 = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
	/**
	 * The notice qualifier and four OCSP ids, the latter sharing the .48.1 arc.
	 */
	public static final ASN1ObjectIdentifier id_qt_unotice = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.2");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_crl = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_response = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_archive_cutoff = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_service_locator = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.7");
	/**
	 * Message attribute ids that share one arc and are told apart by their last number.
	 */
	public static final ASN1ObjectIdentifier id_messageType = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.2");
	public static final ASN1ObjectIdentifier id_pkiStatus = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.3");
	public static final ASN1ObjectIdentifier id_failInfo = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.4");
	public static final ASN1ObjectIdentifier id_recipientNonce = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.6");

	/**
	 * A private constructor, so no instance can be made.
	 */
	private OIDs() {
	}
}
