package com.elvinex.jpkiplus.pkidevice;

/**
 * What a key provider asks of the application; VaultCallback joins it with the device callbacks.
 */
public interface KeyProviderCallback
{
}
