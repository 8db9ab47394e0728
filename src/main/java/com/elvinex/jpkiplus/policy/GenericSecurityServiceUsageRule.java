package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * One rule of the use of security services.
 */
public class GenericSecurityServiceUsageRule extends PolicyElement
{
	public GenericSecurityServiceUsageRule(Element element)
	{
		super(element);
	}

	public SigningServiceUsageRule getSigningServiceUsageRule() throws XMLPolicyException
	{
		return new SigningServiceUsageRule(child("SigningServiceUsageRule", 0));
	}
}
