/*
 * SET with identifier 0x31 whose components are written in ascending order of their encodings,
 * compared as unsigned bytes.
 */
package com.elvinex.jcrypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SET (OF): DER writes the component encodings in ascending order.
 */
public class ASN1Set extends ASN1Sequence {

	public int getTag() {
		return 0x31;
	}

	public byte[] getContents() throws ASN1Exception {
		byte[][] enc = encodeComponents();
		// Only the encodings are sorted, so the held list keeps the order in which components were
		// added.
		Arrays.sort(enc, Arrays::compareUnsigned);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < enc.length; i++) {
			out.write(enc[i], 0, enc[i].length);
		}
		return out.toByteArray();
	}
}
