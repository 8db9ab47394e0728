/*
 * Wraps a SecurityServiceUsageRules element and hands out its direct
 * GenericSecurityServiceUsageRule children by position.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The security service usage rules of a policy.
 */
public class GenericSecurityServiceUsageRules extends PolicyElement
{
	public GenericSecurityServiceUsageRules(Element element)
	{
		super(element);
	}

	public GenericSecurityServiceUsageRule getGenericSecurityServiceUsageRule(int index) throws XMLPolicyException
	{
		// An index past the last direct child throws XMLPolicyException.
		return new GenericSecurityServiceUsageRule(child("GenericSecurityServiceUsageRule", index));
	}
}
