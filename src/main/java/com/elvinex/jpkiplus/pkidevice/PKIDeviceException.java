package com.elvinex.jpkiplus.pkidevice;

/**
 * Thrown when a PKI device cannot do what is asked.
 */
public class PKIDeviceException extends Exception
{
	public PKIDeviceException(String message)
	{
		super(message);
	}
}
