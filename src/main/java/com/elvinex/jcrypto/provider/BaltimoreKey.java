package com.elvinex.jcrypto.provider;

import java.util.Calendar;

/**
 *	Defines methods that must be implemented by objects that wrap PKI objects
 *	either in software or hardware. Typically these objects will wrap either
 *	software private keys or hardware ones.
 */

public abstract class BaltimoreKey {
	/**
	 *	Defines that a hardware object is to be implemented. Actual implementations
	 *	of the PrivateKey interface may be hardware based. The object could typically
	 *	be a smart card or a "Smart Card Reader/Writer combo.
	 */
	public static final String IMPL_HARDWARE = "Hardware";
	/**	Defines that a software object is to be implemented	*/
	public static final String IMPL_SOFTWARE = "Software";

	/**
	 *	Specifies the start date of the Object
	 *
	 *	@param start Start date
	 */
	public abstract void setStartDate(Calendar start);
	/**
	 *	Specifies the end date of the Object
	 *
	 *	@param end End date
	 */
	public abstract void setEndDate(Calendar end);
	/**	Specifies the ID of the Object	*/
	public abstract void setID(byte[] id);
	/**	Specifies the friendly name of the Object */
	public abstract void setFriendlyName(String name);
	/**	Specifies the key usage of the Object	*/
	public abstract void setKeyUsage(boolean[] keyUsage);

	/**
	 *	Returns the start date of the Object
	 *
	 *	@return The start date of the Object
	 */
	public abstract Calendar getStartDate();

	/**
	 *	Returns the end date of the Object
	 *
	 *	@return The end date of the Object
	 */
	public abstract Calendar getEndDate();

	/**
	 *	Returns the ID of the Object
	 *
	 *	@return The ID of the Object
	 */
	public abstract byte[] getID();

	/**
	 *	Returns the friendly name of the Object
	 *
	 *	@return The friendly name of the Object
	 */
	public abstract String getFriendlyName();

	/**
	 *	Returns the key usage of the Object
	 *
	 *	@return The key usage of the Object
	 */
	public abstract boolean[] getKeyUsage();

	/**
	 *	Returns whether the Object is implemented in hardware or software
	 *
	 *	@return A String defining "Software"
	 */
	public String implementedIn() {
		// Subclasses that do not override this report software, even if they wrap a hardware
		// object. A hardware-backed subclass has to override it to return IMPL_HARDWARE. The
		// returned string is one of the two constants, so callers can compare it against
		// IMPL_HARDWARE or IMPL_SOFTWARE instead of a literal.
		return IMPL_SOFTWARE;
	}
}
