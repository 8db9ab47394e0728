package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.utils.ASN1Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes ASN.1 objects in DER, and decodes them.
 */
public final class DERCoder {

	private DERCoder() {
	}

	public static byte[] encode(ASN1Interface obj) throws CoderException {
		try {
			return encode(obj.toASN1Object());
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}

	public static byte[] encode(ASN1Object obj) throws CoderException {
		try {
			byte[] tlv = obj.getBERBytes();
			if (tlv == null) {
				int id = obj.getTag();
				if (obj.getImplicitTag() >= 0) {
					id = 0x80 | id & 0x20 | obj.getImplicitTag();
				}
				tlv = tlv(id, obj.getContents());
			}
			return obj.getExplicitTag() < 0 ? tlv : tlv(0xa0 | obj.getExplicitTag(), tlv);
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}

	/** Identifier octet, definite length in the shortest form, and contents. */
	private static byte[] tlv(int id, byte[] contents) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 6);
		out.write(id);
		int len = contents.length;
		if (len > 127) {
			int n = (39 - Integer.numberOfLeadingZeros(len)) / 8;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				out.write(len >>> 8 * i);
			}
		} else {
			out.write(len);
		}
		out.write(contents, 0, len);
		return out.toByteArray();
	}

	public static ASN1Object decode(byte[] der) throws CoderException {
		return BERCoder.decode(der);
	}

	public static ASN1Object decode(InputStream in) throws CoderException {
		return BERCoder.decode(in);
	}

	/**
	 * The value inside an explicitly tagged element.
	 */
	public static ASN1Object decodeExplicit(ASN1Object obj) throws CoderException {
		try {
			return obj.getComponent(0);
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}

	/**
	 * Reads an implicitly tagged element as the universal type tag; any other element is given back.
	 */
	public static ASN1Object decodeImplicit(ASN1Object obj, int tag) throws CoderException {
		if (!(obj instanceof ASN1ContextSpecific)) {
			return obj;
		}
		byte[] contents = ((ASN1ContextSpecific)obj).getContents();
		return decode(tlv(tag | obj.getTag() & 0x20, contents));
	}

	/**
	 * The content length whose length octets start at offset; -1 for an indefinite length.
	 */
	public static int getLength(byte[] data, int offset) throws IOException {
		return ASN1Util.getLength(new ByteArrayInputStream(data, offset, data.length - offset));
	}

	/**
	 * The number of length octets that start at offset.
	 */
	public static int getLengthOfLength(byte[] data, int offset) throws IOException {
		return ASN1Util.getLengthOfLength(new ByteArrayInputStream(data, offset, data.length - offset));
	}
}
