/*
 * Encodes and decodes the OCSP service-locator extension value as a DER SEQUENCE of an issuer Name
 * followed by an optional AuthorityInformationAccess. Both parts are held by reference rather than
 * copied, and they can be set through the constructor or the setters. Encoding always writes the
 * issuer. Decoding reads component 0 as the issuer and a second component, if present, as the
 * locator.
 */
package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.AuthorityInformationAccess;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

public class ServiceLocator  extends Extension{
	private Name issuer = null;
	private AuthorityInformationAccess locator = null;
	
	public ServiceLocator(){
		super(OIDs.id_pkix_ocsp_service_locator);
	}
	
	public ServiceLocator(Name n, AuthorityInformationAccess aia){
		this();
		this.issuer = n;
		this.locator = aia;
	}
	
	public  ASN1OctetString getExtensionValue()throws ExtensionsException{
		try{
			ASN1Sequence  result = new ASN1Sequence();
			
			// A missing issuer is encoded as an empty Name, and that empty Name stays in the field
			// afterwards, so getIssuer no longer returns null.
			if (issuer == null){
				this.issuer = new Name();
			}
			result.addComponent(issuer.toASN1Object());
		
			// Without a locator the sequence has only one component, which setExtensionValue reads
			// back as a null locator.
			if (locator != null){
				result.addComponent(locator.toASN1Object());
			}
			
			return new ASN1OctetString(DERCoder.encode(result));
		}catch (Exception e){
			throw new ExtensionsException("ServiceLocator::getExtensionValue() "+e.getMessage());
		}
	}
	
	public Name getIssuer(){
		return this.issuer;
	}
	
	public AuthorityInformationAccess getLocator(){
		return this.locator;
	}
	
	public  void setExtensionValue(ASN1OctetString valueOctets)throws ExtensionsException{
		try{
			// A null argument raises a NullPointerException inside the try, so it surfaces as an
			// ExtensionsException.
			ASN1Sequence sum = (ASN1Sequence)DERCoder.decode(valueOctets.getValue());
			// An existing issuer object is refilled in place, so a Name passed in earlier by a
			// caller is changed as well.
			if (issuer == null){
				issuer = new Name();
			}
			issuer.fromASN1Object(sum.getComponent(0));
			
			// The locator is cleared before the length check, so a value holding only the issuer
			// drops any locator left from an earlier call.
			locator = null;
			if (sum.getNumberOfComponents()>1){
				locator = new AuthorityInformationAccess();
				locator.fromASN1Object(sum.getComponent(1));
			}
				
		}catch (Exception e){
			throw new ExtensionsException("ServiceLocator::setExtensionValue(ASN1OctetString) "+e.getMessage());
		}
	}
	
	public void setIssuer(Name n){
		this.issuer = n;
	}
	
	public void setLocator(AuthorityInformationAccess aia){
		this.locator = aia;
	}
}
