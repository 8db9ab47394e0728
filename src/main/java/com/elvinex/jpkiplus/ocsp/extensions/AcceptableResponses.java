/*
 * Builds and parses the OCSP acceptable-responses extension value, a DER SEQUENCE OF object
 * identifiers kept in an ordered list. Callers add OIDs one at a time, and getExtensionValue
 * encodes them in insertion order. setExtensionValue replaces the whole list from decoded octets
 * and goes through addResponseType, so null entries are skipped on both paths.
 */
package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Vector;

public class AcceptableResponses extends Extension {

	/**
	 * Holds ASN1ObjectIdentifier entries in insertion order and never holds null, because every
	 * insertion passes through addResponseType.
	 */
	private Vector responseTypes = new Vector();
	
	public AcceptableResponses(){
		super(OIDs.id_pkix_ocsp_response);
	}
	
	public void addResponseType(ASN1ObjectIdentifier oid){
		if (oid == null){
			return;
		}
		responseTypes.addElement(oid);
	}
	
	public  ASN1OctetString getExtensionValue() throws ExtensionsException{
		try{
			// Tag 6 is the universal OBJECT IDENTIFIER tag, so each element is typed as an OID.
			ASN1SequenceOf result = new ASN1SequenceOf(new ASNTag(6, "OBJECT IDENTIFIER"));
			for (int i = 0; i < getNumberOfResponseTypes(); i++){
				result.addComponent(getResponseType(i));
			}
			return new ASN1OctetString(DERCoder.encode(result));
		}catch (Exception e){
			throw new ExtensionsException(e.getMessage());
		}
		
	}
	
	public int getNumberOfResponseTypes(){
		return responseTypes.size();
	}
	
	public ASN1ObjectIdentifier getResponseType(int index){
		// Any index out of range, including every index on an empty list, returns null instead of
		// throwing.
		if (index < 0 || index >= responseTypes.size()){
			return null;
		}
		return (ASN1ObjectIdentifier)responseTypes.elementAt(index);
	}
	
	public  void setExtensionValue(ASN1OctetString os) throws ExtensionsException{
		try{
			// The list is cleared first, so a decode failure leaves it empty or holding only the
			// OIDs read before the failure.
			responseTypes.removeAllElements();
			ASN1Sequence sum = (ASN1Sequence)DERCoder.decode(os.getValue());
			for (int i = 0; i < sum.getNumberOfComponents(); i++){
				// A component that is not an object identifier fails this cast, and the
				// ClassCastException is wrapped like any other error.
				addResponseType((ASN1ObjectIdentifier)sum.getComponent(i));
			}
		}catch (Exception e){
			throw new ExtensionsException(e.getMessage());
		}
	}
}
