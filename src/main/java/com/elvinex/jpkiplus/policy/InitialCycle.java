package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * A key cycle: the private keys to set up in it.
 */
public class InitialCycle extends PolicyElement
{
	public InitialCycle(Element element)
	{
		super(element);
	}

	public int numPrivateKeySetups()
	{
		return count("PrivateKeySetup");
	}

	public PrivateKeySetup getPrivateKeySetup(int index) throws XMLPolicyException
	{
		return new PrivateKeySetup(child("PrivateKeySetup", index));
	}
}
