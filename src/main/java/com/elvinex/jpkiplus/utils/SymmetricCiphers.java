package com.elvinex.jpkiplus.utils;

/**
 * The symmetric ciphers a policy or a vault names by object identifier: their transformations,
 * and the names of their key generators.
 */
public class SymmetricCiphers
{
	private static final String[][] CIPHERS = {{"1.3.14.3.2.7", "DES/CBC/PKCS5Padding"},
		{"1.3.14.3.2.6", "DES/ECB/PKCS5Padding"}, {"1.2.840.113549.3.7", "Triple-DES/CBC/PKCS5Padding"},
		{"1.3.14.3.2.17", "Triple-DES/ECB/PKCS5Padding"}, {"1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding"},
		{"2.16.840.1.101.3.4.1.2", "AES/CBC/PKCS5Padding"}};

	/** The transformation of the cipher with the dotted identifier, or null for an unknown one. */
	public static String getCipherFromOID(String oid)
	{
		for (int i = 0; i < CIPHERS.length; i++)
		{
			if (CIPHERS[i][0].equals(oid))
			{
				return CIPHERS[i][1];
			}
		}
		return null;
	}

	/** The key algorithm of a transformation, such as Triple-DES for Triple-DES/CBC/PKCS5Padding. */
	public static String getKeyFromCipher(String cipher)
	{
		return cipher == null ? null : cipher.split("/")[0];
	}
}
