package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The signing algorithms a policy allows, as dotted object identifiers.
 */
public class SigningServiceUsageRule extends PolicyElement
{
	public SigningServiceUsageRule(Element element)
	{
		super(element);
	}

	public int numSigningAlgorithmOIDs()
	{
		return count("SigningAlgorithmOID");
	}

	public String getSigningAlgorithmOID(int index) throws XMLPolicyException
	{
		return text("SigningAlgorithmOID", index);
	}
}
