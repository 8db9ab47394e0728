package com.elvinex.jpkiplus.pkidevice;

/**
 * Thrown when a key provider cannot do what is asked.
 */
public class PKIProviderException extends Exception
{
	public PKIProviderException(String message)
	{
		super(message);
	}
}
