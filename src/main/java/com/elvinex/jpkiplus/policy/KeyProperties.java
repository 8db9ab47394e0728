/*
 * Reads one KeyProperties element: whether it holds an RSA or DSA key value, that value as a new
 * wrapper, and its trimmed KeyUsage texts by index.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The algorithm, size and usages of a key.
 */
public class KeyProperties extends PolicyElement
{
	public KeyProperties(Element element)
	{
		super(element);
	}

	/**
	 * Counts direct children only, so an RSAKeyValue nested deeper does not make this true.
	 */
	public boolean hasRSAKeyValue()
	{
		return count("RSAKeyValue") > 0;
	}

	public RSAKeyValue getRSAKeyValue() throws XMLPolicyException
	{
		return new RSAKeyValue(child("RSAKeyValue", 0));
	}

	public boolean hasDSAKeyValue()
	{
		return count("DSAKeyValue") > 0;
	}

	public DSAKeyValue getDSAKeyValue() throws XMLPolicyException
	{
		return new DSAKeyValue(child("DSAKeyValue", 0));
	}

	public int numKeyUsages()
	{
		return count("KeyUsage");
	}

	/** A usage, such as DigitalSignature or KeyEncipherment. */
	public String getKeyUsage(int index) throws XMLPolicyException
	{
		return text("KeyUsage", index);
	}
}
