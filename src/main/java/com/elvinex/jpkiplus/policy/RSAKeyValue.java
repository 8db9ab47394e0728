package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * An RSA key of a modulus length.
 */
public class RSAKeyValue extends PolicyElement
{
	public RSAKeyValue(Element element)
	{
		super(element);
	}

	public int getAllowedKeyBitLength() throws XMLPolicyException
	{
		return number("AllowedKeyBitLength");
	}
}
