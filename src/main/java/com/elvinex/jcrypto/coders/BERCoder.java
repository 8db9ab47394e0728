/*
 * Reads BER elements from bytes or a stream into ASN1Object instances, one element per call. read
 * takes the identifier octet and length through ASN1Util and gathers the content octets. The
 * children of an indefinite-length element are re-encoded as DER. create picks the object type by
 * identifier and falls back to ASN1ContextSpecific for any identifier it does not list.
 * Constructed types call back into decode through ASN1Sequence.setContents, so nesting is handled
 * by recursion.
 */
package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.*;
import com.elvinex.jcrypto.utils.ASN1Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes BER, definite and indefinite lengths alike, into the ASN.1 object model.
 */
public final class BERCoder {

	private BERCoder() {
	}

	/**
	 * Decodes the first element of the bytes; any bytes after it are left alone.
	 */
	public static ASN1Object decode(byte[] ber) throws CoderException {
		return decode(new ByteArrayInputStream(ber));
	}

	/**
	 * Reads one element from the stream, and no byte after it.
	 */
	public static ASN1Object decode(InputStream in) throws CoderException {
		ASN1Object o = read(in);
		// read returns null for end-of-contents; where an element should start, callers get an
		// error instead.
		if (o == null) {
			throw new CoderException("end-of-contents where an element was expected");
		}
		return o;
	}

	/** Reads one element, or null for an end-of-contents marker. */
	private static ASN1Object read(InputStream in) throws CoderException {
		try {
			int id = in.read();
			if (id < 0) {
				throw new CoderException("no data");
			}
			// Only single-octet identifiers are read; 31 in the low five bits marks a multi-octet
			// tag, which is refused.
			if ((id & 0x1f) == 0x1f) {
				throw new CoderException("high tag numbers are not supported");
			}
			int len = ASN1Util.getLength(in);
			// Identifier 0 is end-of-contents; its length octets are consumed first, so the stream
			// is left just after it.
			if (id == 0) {
				return null;
			}
			byte[] contents;
			// A non-negative length is definite; -1 from getLength means an indefinite length.
			if (len >= 0) {
				contents = ASN1Util.readFully(in, len);
			} else if ((id & 0x20) == 0) {
				throw new CoderException("indefinite length of a primitive element");
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Children are read until end-of-contents and each is written back in DER, so the
				// contents look like a definite-length encoding. A missing marker ends in the no
				// data error.
				for (ASN1Object o = read(in); o != null; o = read(in)) {
					out.write(DERCoder.encode(o));
				}
				contents = out.toByteArray();
			}
			return create(id, contents);
		} catch (CoderException e) {
			throw e;
		} catch (IOException e) {
			throw new CoderException(e);
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}

	private static ASN1Object create(int id, byte[] contents) throws ASN1Exception, IOException {
		ASN1Object o;
		switch (id) {
			// Each object is made empty here and filled by setContents at the end of the method.
			case 0x02: o = new ASN1Integer(0); break;
			case 0x03: o = new ASN1BitString(null); break;
			case 0x04: o = new ASN1OctetString(null); break;
			case 0x05: o = new ASN1Null(); break;
			case 0x06: o = new ASN1ObjectIdentifier(); break;
			case 0x0c: o = new ASN1UTF8String(null); break;
			case 0x13: o = new ASN1PrintableString(null); break;
			case 0x14: o = new ASN1T61String(null); break;
			case 0x16: o = new ASN1IA5String(null); break;
			case 0x17: o = new ASN1UTCTime(null); break;
			case 0x18: o = new ASN1GeneralizedTime(null); break;
			case 0x1a: o = new ASN1VisibleString(null); break;
			case 0x1e: o = new ASN1BMPString(null); break;
			case 0x30: o = new ASN1Sequence(); break;
			case 0x31: o = new ASN1Set(); break;
			case 0x24:
				// a constructed OCTET STRING is the concatenation of its segments
				ASN1Object segments = create(0x30, contents);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < segments.getNumberOfComponents(); i++) {
					out.write(((ASN1OctetString)segments.getComponent(i)).getValue());
				}
				return new ASN1OctetString(out.toByteArray());
			default:
				// Any unlisted identifier, including every context and application tag, keeps its
				// raw octets; they are parsed as children only when the constructed bit is set.
				return new ASN1ContextSpecific(id, contents);
		}
		o.setContents(contents);
		return o;
	}
}
