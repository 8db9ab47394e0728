/*
 * Declares a trust point: a name with a certificate, a fingerprint or both, read from a stream and
 * written to one through the jcrypto ASN.1 coders. hasCertificate and hasFingerPrint report which
 * of the two it holds.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A named trusted certificate, or the fingerprint of one, as a PSE stores it.
 */
public interface TrustPoint {

    /**
     * fromInputStream and toOutputStream are the reading and writing halves of the stored form;
     * bad encodings surface as ASN1Exception or CoderException.
     */
    public void fromInputStream(ByteCountingInputStream streamIn) throws IOException, CoderException, ASN1Exception;

    public void toOutputStream(OutputStream streamOut) throws ASN1Exception, CertificateException;

    public X509Certificate getCertificate();

    public byte[] getFingerPrint();

    public String getName();

    public boolean hasCertificate();

    public boolean hasFingerPrint();

    public void setCertificate(X509Certificate certificate);

    public void setFingerPrint(byte[] fingerPrint);

    public void setName(String name);
}
