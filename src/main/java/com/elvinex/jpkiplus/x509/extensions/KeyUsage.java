/*
 * Holds nine usage flags and turns them into, and back from, the DER encoding of a BIT STRING
 * inside an OCTET STRING, which Extension's toASN1Object and fromASN1Object then decode and
 * encode. getExtensionValue packs the flags most significant bit first and drops trailing false
 * flags. setExtensionValue unpacks them and treats any bit past the data as false.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;

/**
 * The KeyUsage extension: a BIT STRING of the nine named usages, field 0 first.
 */
public class KeyUsage extends Extension {

	private static final String[] NAMES = {"DigitalSignature", "NonRepudiation", "KeyEncipherment",
		"DataEncipherment", "KeyAgreement", "CertificateSigning", "CRLSigning", "EncipherOnly",
		"DecipherOnly"};

	/**
	 * Indexed like NAMES, so setField and getField take 0 to 8; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] fields = new boolean[NAMES.length];

	public KeyUsage() {
		super(new ASN1ObjectIdentifier("2.5.29.15"));
	}

	public void setField(int index, boolean value) {
		fields[index] = value;
	}

	public boolean getField(int index) {
		return fields[index];
	}

	public ASN1OctetString getExtensionValue() throws ExtensionsException {
		// Finds the highest set flag; it ends at -1 when no flag is set.
		int last = fields.length - 1;
		while (last >= 0 && !fields[last]) {
			last--;
		}
		// DER drops trailing zero bits
		byte[] bits = new byte[last / 8 + 1];
		for (int i = 0; i <= last; i++) {
			// Flag i goes into byte i / 8 under mask 0x80 >> i % 8, so flag 2 is 0x20 of byte 0
			// and flag 8 is 0x80 of byte 1.
			bits[i / 8] |= fields[i] ? 0x80 >> i % 8 : 0;
		}
		try {
			// Unused bits are 7 - (last + 8) % 8: last 2 gives 5 in one byte, last 8 gives 7 in
			// two bytes, and last -1 gives 0 with an empty array in place of the one zero byte.
			return new ASN1OctetString(DERCoder.encode(new ASN1BitString(last < 0 ? new byte[0] : bits, 7 - (last + 8) % 8)));
		} catch (Exception e) {
			throw new ExtensionsException("KeyUsage::getExtensionValue() " + e.getMessage());
		}
	}

	public void setExtensionValue(ASN1OctetString valueOctets) throws ExtensionsException {
		try {
			byte[] bits = ((ASN1BitString)DERCoder.decode(valueOctets.getValue())).getValue();
			for (int i = 0; i < fields.length; i++) {
				// A flag whose byte is missing reads as false, so a one-byte value leaves flag 8
				// unset.
				fields[i] = i / 8 < bits.length && (bits[i / 8] & 0x80 >> i % 8) != 0;
			}
		} catch (Exception e) {
			throw new ExtensionsException("KeyUsage::setExtensionValue() " + e.getMessage());
		}
	}

	/**
	 * The names of the usages set, for example "DigitalSignature, KeyEncipherment".
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i]) {
				s.append(s.length() > 0 ? ", " : "").append(NAMES[i]);
			}
		}
		return s.toString();
	}
}
