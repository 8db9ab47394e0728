/*
 * Reads a PKCS#7 ContentInfo by choosing a content class from its type OID and letting that class
 * parse the whole structure; writing delegates back to the chosen content object. The static wrap
 * and content helpers are what the content classes use to build and unwrap the outer SEQUENCE with
 * its [0] tag, so each content type emits a complete ContentInfo.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.EnvelopedData;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;

/**
 * ContentInfo ::= SEQUENCE { contentType, content [0] EXPLICIT ANY OPTIONAL }. The content
 * types read and write themselves as a whole ContentInfo.
 */
public class ContentInfo implements ASN1Interface {

    /**
     * Set only by fromASN1Object, which toASN1Object depends on.
     */
    private ASN1Interface content;

    public void fromDER(byte[] der) throws ASN1Exception, CoderException {
        fromASN1Object(DERCoder.decode(der));
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        // Component 0 is the contentType OID; data, signedData and envelopedData are the only
        // types accepted, and any other throws.
        ASN1Object type = obj.getComponent(0);
        if (type.equals(OIDs.data)) {
            content = new Data();
        } else if (type.equals(OIDs.signedData)) {
            content = new SignedData();
        } else if (type.equals(OIDs.envelopedData)) {
            content = new EnvelopedData();
        } else {
            throw new ASN1Exception("ContentInfo::fromASN1Object() - unsupported content type " + type);
        }
        // The whole ContentInfo is passed on, not its inner content, because each content class
        // unwraps itself with content().
        content.fromASN1Object(obj);
    }

    public ASN1Interface getContent() {
        return content;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        return content.toASN1Object();
    }

    /** A ContentInfo of the type, holding the content if there is one. */
    public static ASN1Sequence wrap(ASN1ObjectIdentifier type, ASN1Object content) throws ASN1Exception {
        ASN1Sequence ci = new ASN1Sequence();
        ci.addComponent(type);
        if (content != null) {
            // The [0] EXPLICIT tag is set on the content object passed in.
            content.setExplicit(0);
            ci.addComponent(content);
        }
        return ci;
    }

    /** The content of a ContentInfo, or null if it has none. */
    public static ASN1Object content(ASN1Object contentInfo) throws ASN1Exception {
        // A ContentInfo of only its type, as wrap builds for null content, yields null.
        if (contentInfo.getNumberOfComponents() < 2) {
            return null;
        }
        ASN1Object c = contentInfo.getComponent(1);
        // Parsed content arrives inside a context-specific wrapper whose first component is the
        // payload; content tagged by wrap is not of that class and is returned as it is.
        return c instanceof ASN1ContextSpecific ? c.getComponent(0) : c;
    }
}
