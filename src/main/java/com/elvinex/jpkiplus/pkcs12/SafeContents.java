/*
 * Builds and reads a PKCS#12 SafeContents kept as one ASN1Sequence of bags, each bag being a
 * sequence of type OID, value tagged [0] and, when present, an attributes set. addBag appends to
 * that sequence, and the index-based getters read from the same sequence, so indexes follow
 * insertion or parse order. fromASN1Object takes the given sequence as the bag list and
 * toASN1Object returns it, so the protection algorithm is held beside the bags but never encoded
 * or parsed.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * SafeContents ::= SEQUENCE OF SafeBag { bagId, bagValue [0] EXPLICIT, bagAttributes OPTIONAL },
 * the attributes being a friendly name and a local key id. The protection algorithm records how
 * the AuthenticatedSafe holding it was encrypted, if it was.
 */
public class SafeContents implements ASN1Interface {

	/**
	 * The single bag list; encoding, indexing and toString all read this sequence.
	 */
	private ASN1Sequence bags = new ASN1Sequence();
	/**
	 * Stays null unless setProtectionAlgorithm is called.
	 */
	private ASN1ObjectIdentifier protectionAlgorithm = null;

	public SafeContents() {
	}

	public SafeContents(ASN1Object obj) throws ASN1Exception {
		fromASN1Object(obj);
	}

	/**
	 * Adds a bag; the friend name and the local key id may be null.
	 */
	public void addBag(ASN1ObjectIdentifier type, ASN1Object value, String friendlyName, byte[] localKeyId) throws ASN1Exception {
		ASN1Sequence bag = new ASN1Sequence();
		bag.addComponent(type);
		value.setExplicit(0);
		bag.addComponent(value);
		Attributes attributes = new Attributes();
		if (friendlyName != null) {
			attributes.addAttribute(OIDs.friendlyName, new ASN1BMPString(friendlyName));
		}
		if (localKeyId != null) {
			attributes.addAttribute(OIDs.localKeyId, new ASN1OctetString(localKeyId));
		}
		// Attributes are added only when at least one was given, so a bag has two or three
		// components, and getAttribute relies on that count.
		if (friendlyName != null || localKeyId != null) {
			bag.addComponent(attributes.toASN1Object());
		}
		bags.addComponent(bag);
	}

	public int getNumberOfBags() {
		return bags.getNumberOfComponents();
	}

	public ASN1ObjectIdentifier getBagType(int index) throws ASN1Exception {
		return (ASN1ObjectIdentifier)bags.getComponent(index).getComponent(0);
	}

	/** The value of the bag, inside its [0] tag. */
	public ASN1Object getBagValue(int index) throws ASN1Exception {
		ASN1Object value = bags.getComponent(index).getComponent(1);
		// A value whose explicit tag reads 0, as addBag leaves it, is returned as it is; any other
		// is taken as a wrapper and its first component returned.
		return value.getExplicitTag() == 0 ? value : value.getComponent(0);
	}

	private ASN1Object getAttribute(int index, ASN1ObjectIdentifier type) throws ASN1Exception {
		ASN1Object bag = bags.getComponent(index);
		// Two components means the bag has no bagAttributes, so both friendly name and local key
		// id read as null.
		if (bag.getNumberOfComponents() < 3) {
			return null;
		}
		Attributes attributes = new Attributes();
		// The attributes are parsed again on each call; nothing is cached between lookups.
		attributes.fromASN1Object(bag.getComponent(2));
		return attributes.getAttributeValue(type);
	}

	public String getFriendlyName(int index) throws ASN1Exception {
		ASN1Object name = getAttribute(index, OIDs.friendlyName);
		return name == null ? null : ((ASN1String)name).getValue();
	}

	public byte[] getLocalKeyId(int index) throws ASN1Exception {
		ASN1Object id = getAttribute(index, OIDs.localKeyId);
		return id == null ? null : ((ASN1OctetString)id).getValue();
	}

	public void setProtectionAlgorithm(ASN1ObjectIdentifier algorithm) {
		protectionAlgorithm = algorithm;
	}

	public ASN1ObjectIdentifier getProtectionAlgorithm() {
		return protectionAlgorithm;
	}

	public ASN1Object toASN1Object() {
		return bags;
	}

	public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
		if (!(obj instanceof ASN1Sequence)) {
			throw new ASN1Exception("SafeContents::fromASN1Object() - a SEQUENCE is expected");
		}
		// The caller's sequence is kept by reference, so later addBag calls add to that same
		// object.
		bags = (ASN1Sequence)obj;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		// One line per bag; a bag whose type or name cannot be read prints "SafeBag ?" and the
		// loop goes on, and a missing friendly name appends as the text null inside the quotes.
		for (int i = 0; i < getNumberOfBags(); i++) {
			try {
				s.append("  SafeBag ").append(getBagType(i).getDescription()).append(" \"")
					.append(getFriendlyName(i)).append("\"\n");
			} catch (ASN1Exception e) {
				s.append("  SafeBag ?\n");
			}
		}
		return s.toString();
	}
}
