/*
 * Holds raw bytes for the PKCS#7 data type and writes them as a complete ContentInfo through
 * ContentInfo.wrap, reading them back through ContentInfo.content. A null array encodes as a
 * ContentInfo with only its type, and such a ContentInfo reads back as null data.
 */
package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;

/**
 * The data content type: an OCTET STRING, as a ContentInfo; without data the content is absent.
 */
public class Data implements ASN1Interface {

    private byte[] data;

    public Data() {
    }

    public Data(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        return ContentInfo.wrap(OIDs.data, data == null ? null : new ASN1OctetString(data));
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        ASN1Object octets = ContentInfo.content(obj);
        data = octets == null ? null : ((ASN1OctetString) octets).getValue();
    }
}
