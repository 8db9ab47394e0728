/*
 * Wraps a PrivateKeySetup element; getKeyProperties wraps its first direct KeyProperties child, or
 * throws XMLPolicyException when it has none.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The setup of one private key.
 */
public class PrivateKeySetup extends PolicyElement
{
	public PrivateKeySetup(Element element)
	{
		super(element);
	}

	public KeyProperties getKeyProperties() throws XMLPolicyException
	{
		return new KeyProperties(child("KeyProperties", 0));
	}
}
