/*
 * Holds one date for the OCSP archive-cutoff extension and converts it to and from a DER
 * GeneralizedTime wrapped in an octet string. Incoming dates are copied, so later changes to the
 * caller's Date do not alter the stored value. A null argument to the constructor or the setter
 * leaves the current value unchanged.
 */
package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Date;

public class ArchiveCutoff extends Extension{

	private Date archiveCutoff = null;
	
	
	public ArchiveCutoff(){
		super(OIDs.id_pkix_ocsp_archive_cutoff);
	}
	
	public ArchiveCutoff(Date archiveCutoff){
		this();
		if (archiveCutoff != null){
			this.archiveCutoff = new Date(archiveCutoff.getTime());
		}
	}
	
	
	/**
	 * Returns the stored Date itself, not a copy, so a caller that modifies it changes this
	 * extension's value.
	 */
	public Date getArchiveCutoff(){
		return this.archiveCutoff;
	}
	
	public ASN1OctetString getExtensionValue()throws ExtensionsException{
		try{
			return new ASN1OctetString (DERCoder.encode(new ASN1GeneralizedTime(archiveCutoff)));
		}catch (Exception e){
			throw new ExtensionsException("ArchiveCutoff::getExtensionValue() "+e.getMessage());
		}
	}
	
	public void setArchiveCutoff(Date date){
		if (date != null){
			this.archiveCutoff = new Date(date.getTime());
		}
	}
	
	public  void setExtensionValue(ASN1OctetString valueOctets)throws ExtensionsException{
		if (valueOctets == null){
			throw new ExtensionsException("ArchiveCutoff::setExtensionValue() octets are null.");
		}
		try{
			// The decoded time replaces the stored value directly, and a value that is not a
			// GeneralizedTime fails the cast and is reported as an ExtensionsException.
			this.archiveCutoff = ((ASN1GeneralizedTime)DERCoder.decode(valueOctets.getValue())).getTimeValue();
		}catch (Exception e){
			throw new ExtensionsException("ArchiveCutoff::setExtensionValue() "+e.getMessage());
		}
	}
}
