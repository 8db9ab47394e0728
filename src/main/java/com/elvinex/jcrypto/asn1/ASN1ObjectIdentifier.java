/*
 * Holds an OBJECT IDENTIFIER as dotted text and converts it to and from base-128 content octets.
 * The first two arcs are merged into one value, first*40+second. getDescription finds a matching
 * public field of OIDs by reflection, or falls back to the dotted text.
 */
package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.OIDs;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * OBJECT IDENTIFIER, held in dotted form; an empty one has the value "".
 */
public class ASN1ObjectIdentifier extends ASN1Object {
	private String value;

	public ASN1ObjectIdentifier() {
		this("");
	}

	public ASN1ObjectIdentifier(String value) {
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The name of this identifier among the OIDs constants, or its dotted value.
	 */
	public String getDescription() {
		// The first field whose value's text equals this identifier gives the name; fields that
		// cannot be read are skipped.
		for (Field f : OIDs.class.getFields()) {
			try {
				if (value.equals(String.valueOf(f.get(null)))) {
					return f.getName();
				}
			} catch (IllegalAccessException e) {
			}
		}
		return value;
	}

	public String toString() {
		return value;
	}

	public int getTag() {
		return 0x06;
	}

	public byte[] getContents() throws ASN1Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			String[] arcs = value.split("\\.");
			long first = Long.parseLong(arcs[0]);
			// At least two arcs and a first arc of 0, 1 or 2 are required. An empty value or a
			// non-numeric arc reaches the NumberFormatException catch below.
			if (arcs.length < 2 || first > 2) {
				throw new ASN1Exception("bad OBJECT IDENTIFIER " + value);
			}
			for (int i = 1; i < arcs.length; i++) {
				// The second arc carries the first: 1.2 gives 1*40+2 = 42.
				long arc = Long.parseLong(arcs[i]) + (i == 1 ? first * 40 : 0);
				// shift starts at the highest multiple of 7 below the arc's top bit, and each
				// group but the last gets the high bit. For 840 this writes 0x86, then 0x48. arc |
				// 1 makes zero a single 0x00 octet.
				for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7) {
					out.write(0x80 | (int)(arc >>> shift) & 0x7f);
				}
				out.write((int)arc & 0x7f);
			}
		} catch (NumberFormatException e) {
			throw new ASN1Exception("bad OBJECT IDENTIFIER " + value);
		}
		return out.toByteArray();
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		StringBuffer s = new StringBuffer();
		long arc = 0;
		for (int i = 0; i < contents.length; i++) {
			// Before 7 more bits are shifted in, the arc must fit in 56 bits, so it never exceeds
			// 63 bits and the long stays non-negative.
			if (arc >>> 56 != 0) {
				throw new ASN1Exception("OBJECT IDENTIFIER arc wider than 63 bits");
			}
			arc = arc << 7 | contents[i] & 0x7f;
			if ((contents[i] & 0x80) == 0) {
				if (s.length() == 0) {
					// The first value splits into two arcs, with 80 and above kept under first arc
					// 2: 42 gives 1.2, and 100 gives 2.20.
					int first = (int)Math.min(arc / 40, 2);
					s.append(first).append('.').append(arc - first * 40);
				} else {
					s.append('.').append(arc);
				}
				arc = 0;
			}
		}
		// Empty content, or a last octet whose high bit is still set (an unfinished arc), is
		// refused.
		if (s.length() == 0 || (contents[contents.length - 1] & 0x80) != 0) {
			throw new ASN1Exception("bad OBJECT IDENTIFIER");
		}
		value = s.toString();
	}
}
