package com.elvinex.jpkiplus.policies;

import com.elvinex.jpkiplus.policy.GenericSecurityServiceUsageRules;
import com.elvinex.jpkiplus.policy.KeyManagementRules;
import com.elvinex.jpkiplus.policy.PolicyElement;
import com.elvinex.jpkiplus.policy.XMLPolicyException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A PKI policy read from XML: a PKIPolicy element with SecurityServiceUsageRules and
 * KeyManagementRules (see pkipolicy.xml, the sample that ships with the library).
 */
public class PKIPolicy extends PolicyElement
{
	public PKIPolicy(InputStream xml) throws XMLPolicyException
	{
		super(null);
		try
		{
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new XMLPolicyException("the policy is not well-formed XML", e);
		}
	}

	public GenericSecurityServiceUsageRules getSecurityServiceUsageRules() throws XMLPolicyException
	{
		return new GenericSecurityServiceUsageRules(child("SecurityServiceUsageRules", 0));
	}

	public KeyManagementRules getKeyManagementRules() throws XMLPolicyException
	{
		return new KeyManagementRules(child("KeyManagementRules", 0));
	}
}
