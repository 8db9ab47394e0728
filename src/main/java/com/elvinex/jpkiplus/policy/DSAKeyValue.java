package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * A DSA key of a prime length, with the base64 encoding of its parameters (the community) if the policy fixes them.
 */
public class DSAKeyValue extends PolicyElement
{
	public DSAKeyValue(Element element)
	{
		super(element);
	}

	public int getPLength() throws XMLPolicyException
	{
		return number("PLength");
	}

	public boolean hasCommunity()
	{
		return count("Community") > 0;
	}

	public String getCommunity() throws XMLPolicyException
	{
		return text("Community", 0);
	}
}
