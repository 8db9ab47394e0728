/*
 * Builds and reads the AuthorityInformationAccess certificate extension. Access methods and URI
 * locations sit in two vectors matched by index. getExtensionValue encodes them as a SEQUENCE of
 * SEQUENCE { method, [6] IA5String } inside an OCTET STRING. setExtensionValue clears both vectors
 * and refills them from such an encoding.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The AuthorityInformationAccess extension: access descriptions, each an access method and a URI
 * location.
 */
public class AuthorityInformationAccess extends Extension {

	/**
	 * The GeneralName choice number for uniformResourceIdentifier, the only location form handled.
	 */
	private static final int TAG_URI = 6;

	/**
	 * Only addAccessDescription appends, and always to both vectors, so index i of each describes
	 * the same entry.
	 */
	private Vector methods = new Vector();
	private Vector locations = new Vector();

	public AuthorityInformationAccess() {
		super(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.1"));
	}

	public void addAccessDescription(ASN1ObjectIdentifier accessMethod, String uri) {
		methods.addElement(accessMethod);
		locations.addElement(uri);
	}

	public int getNumberOfAccessDescriptions() {
		return methods.size();
	}

	public ASN1ObjectIdentifier getAccessMethod(int index) {
		return (ASN1ObjectIdentifier)methods.elementAt(index);
	}

	public String getAccessLocation(int index) {
		return (String)locations.elementAt(index);
	}

	public ASN1OctetString getExtensionValue() throws ExtensionsException {
		try {
			ASN1Sequence result = new ASN1Sequence();
			for (int i = 0; i < methods.size(); i++) {
				ASN1Sequence description = new ASN1Sequence();
				description.addComponent(getAccessMethod(i));
				ASN1Object location = new ASN1IA5String(getAccessLocation(i));
				// The implicit tag replaces the IA5String tag, so the location encodes as [6] with
				// the URI bytes as its contents.
				location.setImplicit(TAG_URI);
				description.addComponent(location);
				result.addComponent(description);
			}
			return new ASN1OctetString(DERCoder.encode(result));
		} catch (Exception e) {
			throw new ExtensionsException("AuthorityInformationAccess::getExtensionValue() " + e.getMessage());
		}
	}

	public void setExtensionValue(ASN1OctetString valueOctets) throws ExtensionsException {
		// Cleared before decoding, so a failure part way leaves only the descriptions read before
		// it.
		methods.removeAllElements();
		locations.removeAllElements();
		try {
			ASN1Object seq = DERCoder.decode(valueOctets.getValue());
			for (int i = 0; i < seq.getNumberOfComponents(); i++) {
				ASN1ContextSpecific location = (ASN1ContextSpecific)seq.getComponent(i).getComponent(1);
				// 0x80 | 6 is 0x86, a primitive context tag 6; any other GeneralName form, such as
				// a constructed directoryName, is rejected.
				if (location.getTag() != (0x80 | TAG_URI)) {
					throw new ExtensionsException("only URI locations are supported");
				}
				addAccessDescription((ASN1ObjectIdentifier)seq.getComponent(i).getComponent(0),
					new String(location.getContents(), StandardCharsets.US_ASCII));
			}
		} catch (Exception e) {
			throw new ExtensionsException("AuthorityInformationAccess::setExtensionValue() " + e.getMessage());
		}
	}
}
