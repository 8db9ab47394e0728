package com.elvinex.jpkiplus.vaults;

/**
 * Thrown when a vault cannot do what is asked.
 */
public class VaultException extends Exception
{
	public VaultException(String message)
	{
		super(message);
	}

	public VaultException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
