package com.elvinex.jpkiplus.pkidevice;

/**
 * A device that holds keys, such as a token; key providers name theirs.
 */
public interface PKIDevice
{
}
