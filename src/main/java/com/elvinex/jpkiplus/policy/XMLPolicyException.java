package com.elvinex.jpkiplus.policy;

/**
 * Thrown when a policy is not well-formed XML or lacks an element it must have.
 */
public class XMLPolicyException extends Exception
{
	public XMLPolicyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
