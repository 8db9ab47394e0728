package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The key management rules of a policy: its key cycles.
 */
public class KeyManagementRules extends PolicyElement
{
	public KeyManagementRules(Element element)
	{
		super(element);
	}

	public InitialCycle getInitialCycle(int index) throws XMLPolicyException
	{
		return new InitialCycle(child("InitialCycle", index));
	}
}
