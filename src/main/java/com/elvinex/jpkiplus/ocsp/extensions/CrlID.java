/*
 * Encodes and decodes an OCSP extension value that holds an optional URL, CRL number and time.
 * getExtensionValue builds a DER sequence from whichever fields are set and wraps it in an octet
 * string. setExtensionValue decodes such octets and passes the sequence to decodeComponents, which
 * fills the same fields. Decoding only overwrites fields whose tags appear, so a value set earlier
 * but absent from the input is kept.
 */
package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Date;

/**
 * OCSP extension with three optional fields, each explicitly tagged 0, 1 or 2 and omitted from the
 * encoding when unset.
 */
public class CrlID extends Extension {

	private static final int TAG_URL = 0;
	private static final int TAG_NUMBER = 1;
	private static final int TAG_TIME = 2;
	
	
	/**
	 * Sentinel for an absent number, so a real CRL number of -1 cannot be encoded.
	 */
	private static final int NOT_SET = -1;
	
	private int number = NOT_SET;
	private Date time = null;
	private String url = null;
	
	
	public CrlID(){
		super(OIDs.id_pkix_ocsp_crl);
	}
	
	/**
	 * Passing null for url or time, or -1 for number, leaves that field out of the encoding; for
	 * example, CrlID(null, null, 5) encodes a sequence holding only the [1] integer 5.
	 */
	public CrlID(String url, Date time, int number){
		this();
		setNumber(number);
		setTime(time);
		setUrl(url);
	}
	
	
	public  ASN1OctetString getExtensionValue()throws ExtensionsException{
		ASN1Object component = null;
		try{
			ASN1Sequence result = new ASN1Sequence();
			
			// Fields are added in tag order 0, 1, 2, matching the order the sequence expects.
			if (url != null){
				component = new ASN1IA5String(url);
				component.setExplicit(TAG_URL);
				component.setOptional(true);
				result.addComponent(component);
			}
			
			// Only exactly -1 counts as absent, so other negative numbers are still encoded.
			if (number != NOT_SET){
				component = new ASN1Integer(number);
				component.setExplicit(TAG_NUMBER);
				component.setOptional(true);
				result.addComponent(component);
			}
			
			if (time != null){
				component = new ASN1GeneralizedTime(time);
				component.setExplicit(TAG_TIME);
				component.setOptional(true);
				result.addComponent(component);
			}
			
			return new ASN1OctetString(DERCoder.encode(result));
		}catch (Exception e){
			throw new ExtensionsException(e.getMessage());
		}
	}
	
	/**
	 * Returns -1 when no number was set or decoded.
	 */
	public int getNumber(){
		return this.number;
	}
	
	public Date getTime(){
		return this.time;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	
	private void decodeComponents(ASN1Object obj) throws ExtensionsException{
		ASN1Object newObj = null;
		
		if (obj == null){
			throw new ExtensionsException("ASN1Object is null.");
		}
		if (! (obj instanceof ASN1Sequence)){
			throw new ExtensionsException("ASN1Sequence expected.");
		}
		ASN1Sequence sum = (ASN1Sequence)obj;
		
		for (int i = 0; i < sum.getNumberOfComponents(); i++){
			try{
				newObj = sum.getComponent(i);
				// Components with any other tag are skipped without error.
				switch (newObj.taggedValue()){
					case TAG_URL:
						// The explicit tag wraps the value, so component 0 of the tagged object is
						// the inner string.
						ASN1String cs = (ASN1IA5String)newObj.getComponent(0);
						url = new String(cs.getValue());
						break;
					case TAG_NUMBER:
						number = ((ASN1Integer)newObj.getComponent(0)).getIntValue();
						break;
					case TAG_TIME:
						ASN1GeneralizedTime gt = (ASN1GeneralizedTime)newObj.getComponent(0);
						// The decoded time is copied into a new Date, so this extension holds its
						// own instance.
						time = new Date(gt.getTimeValue().getTime());
						break;
				}
			}catch (ASN1Exception e){
				throw new ExtensionsException("ASN1Sequence component invalid.");
			}
		}
	}
	
	public  void setExtensionValue(ASN1OctetString valueOctets)throws ExtensionsException{
	      if (valueOctets == null){
	      		throw new ExtensionsException("ASN1OctetString is null.");
	      }
			try {
				// Decoder failures are reported as ExtensionsException here, while structural
				// problems come from decodeComponents.
				decodeComponents(DERCoder.decode(valueOctets.getValue()));
			} catch (CoderException e) {
				throw new ExtensionsException("Could not decode ASN1OctetString.");
			}
	}
	
	
	public void setNumber(int number){
		this.number = number;
	}
	
	public void setTime(Date time){
		// A non-null date is copied so later changes to the caller's Date do not affect this
		// extension.
		if(time == null)
			this.time = time;
		else
			this.time = new Date(time.getTime());
	}
	
	public void setUrl(String url){
		this.url = url;
	}
}
