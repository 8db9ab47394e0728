package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An element of an XML policy, read through its child elements.
 */
public class PolicyElement
{
	protected Element element;

	protected PolicyElement(Element element)
	{
		this.element = element;
	}

	/** The number of child elements with the name. */
	protected int count(String name)
	{
		NodeList children = element.getElementsByTagName(name);
		int n = 0;
		for (int i = 0; i < children.getLength(); i++)
		{
			n += children.item(i).getParentNode() == element ? 1 : 0;
		}
		return n;
	}

	/** The child element with the name at the index among them. */
	protected Element child(String name, int index) throws XMLPolicyException
	{
		NodeList children = element.getElementsByTagName(name);
		for (int i = 0, n = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getParentNode() == element && n++ == index)
			{
				return (Element)children.item(i);
			}
		}
		throw new XMLPolicyException("no " + name + " #" + index + " in " + element.getTagName(), null);
	}

	protected String text(String name, int index) throws XMLPolicyException
	{
		return child(name, index).getTextContent().trim();
	}

	protected int number(String name) throws XMLPolicyException
	{
		try
		{
			return Integer.parseInt(text(name, 0));
		}
		catch (NumberFormatException e)
		{
			throw new XMLPolicyException(name + " of " + element.getTagName() + " is not a number", e);
		}
	}
}
