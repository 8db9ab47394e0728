package com.elvinex.jpkiplus.pkidevice;

/**
 * What a device, or a vault using one, tells the application and asks of it.
 */
public interface PKIDeviceCallback
{
	/**
	 * Tells the application of a step or a problem; the level grows with its weight.
	 */
	public void notifyWarning(PKIDevice device, int level, String message);

	/**
	 * Asks the application for a string of the kind given, showing the prompt; echo tells whether
	 * the answer may be shown as it is typed.
	 */
	public String getString(PKIDevice device, int kind, String prompt, boolean echo) throws PKIDeviceException;
}
