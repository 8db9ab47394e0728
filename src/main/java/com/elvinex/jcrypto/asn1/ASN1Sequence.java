/*
 * Holds ordered child objects in a Vector and encodes them as a constructed element with
 * identifier 0x30. Encoding DER-encodes each child through DERCoder and joins the results.
 * Decoding replaces the children with the elements BERCoder reads one after another from the
 * content octets. ASN1Set reuses encodeComponents and sorts the encodings before joining them.
 */
package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * SEQUENCE: components in the order added.
 */
public class ASN1Sequence extends ASN1Object {
	protected Vector components = new Vector();

	public void addComponent(ASN1Object component) throws ASN1Exception {
		// A null child is refused here rather than failing later inside DERCoder.encode.
		if (component == null) {
			throw new ASN1Exception("a null component cannot be encoded");
		}
		components.addElement(component);
	}

	public ASN1Object getComponent(int index) throws ASN1Exception {
		if (index < 0 || index >= components.size()) {
			throw new ASN1Exception("no component " + index + " of " + components.size());
		}
		return (ASN1Object)components.elementAt(index);
	}

	public int getNumberOfComponents() {
		return components.size();
	}

	/**
	 * This tags a child already present at index, so the child must be added first; a missing
	 * index throws.
	 */
	public void setComponentExplicit(int index, int tag) throws ASN1Exception {
		getComponent(index).setExplicit(tag);
	}

	public void setComponentImplicit(int index, int tag) throws ASN1Exception {
		getComponent(index).setImplicit(tag);
	}

	public int getTag() {
		return 0x30;
	}

	/**
	 * The encodings of the components, in order.
	 */
	protected byte[][] encodeComponents() throws ASN1Exception {
		byte[][] enc = new byte[components.size()][];
		try {
			for (int i = 0; i < enc.length; i++) {
				// Each child is encoded with its own explicit or implicit tag, as DERCoder.encode
				// applies them.
				enc[i] = DERCoder.encode(getComponent(i));
			}
		} catch (CoderException e) {
			throw new ASN1Exception(e);
		}
		return enc;
	}

	public byte[] getContents() throws ASN1Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[][] enc = encodeComponents();
		for (int i = 0; i < enc.length; i++) {
			out.write(enc[i], 0, enc[i].length);
		}
		return out.toByteArray();
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		// Earlier children are dropped, so decoding never appends to an existing list.
		components.removeAllElements();
		ByteArrayInputStream in = new ByteArrayInputStream(contents);
		try {
			// available on a ByteArrayInputStream counts the unread bytes, so each pass decodes
			// one whole element until the content is used up.
			while (in.available() > 0) {
				components.addElement(BERCoder.decode(in));
			}
		} catch (CoderException e) {
			throw new ASN1Exception(e);
		}
	}
}
