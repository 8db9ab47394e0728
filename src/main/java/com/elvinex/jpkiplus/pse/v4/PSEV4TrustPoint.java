package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1T61String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.ASN1Util;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;
import com.elvinex.jpkiplus.pse.TrustPoint;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class PSEV4TrustPoint implements TrustPoint {

    private String name;
    private byte[] fingerPrint;
    private X509Certificate certificate;

    /**
     * Read the contents of the PSETrustPoint from an input stream.
     *
     * @param streamIn the input stream
     * @exception IOException if the stream contains illegal data.
     */
    public void fromInputStream(ByteCountingInputStream streamIn) throws IOException, CoderException, ASN1Exception {

        // 48 is the tag of a constructed SEQUENCE
        int t = streamIn.read();
        ASN1Util.assertTag(48, t);

        streamIn.mark(16);
        int sl = ASN1Util.getLengthOfLength(streamIn);
        streamIn.reset();
        streamIn.mark(16);
        int l = ASN1Util.getLength(streamIn);
        streamIn.reset();

        byte[] enc = new byte[1+sl+l];

        ASN1Util.readFully(streamIn, enc, 1, sl+l);
        enc[0] = (byte)t;

        ByteArrayInputStream bais = new ByteArrayInputStream(enc);

        // Standard way to get to the innards of a sequence.

        bais.mark(16);
        t = bais.read();
        ASN1Util.assertTag(48, t);
        ASN1Util.getLength(bais);
        
        // Now we read the name (tag 20 is a T61String).
        
        bais.mark(16);
        t = bais.read();
        ASN1Util.assertTag(20, t);
        l = ASN1Util.getLength(bais);
        bais.reset();

        // In PSE4 we use T61Strings, which are then converted into Strings.
        name = ((ASN1T61String)DERCoder.decode(bais)).getValue();

        // Now we are going to read either the certificate fingerprint or the certificate itself.
        // We can tell which by looking at the next tag. If it's a constructed Sequence, then it
        // must be the certificate. Otherwise, the fingerprint is the only thing left.

        bais.mark(16);
        t = bais.read();
        bais.reset();

        if (ASN1Util.checkTag(48, t)) {
            t = bais.read();
            bais.mark(16);
            sl = ASN1Util.getLengthOfLength(bais);
            bais.reset();
            bais.mark(16);
            l = ASN1Util.getLength(bais);
            bais.reset();

            byte[] encCert = new byte[1+sl+l];

            encCert[0] = (byte)t;

            ASN1Util.readFully(bais, encCert, 1, sl+l);

            certificate = new JCRYPTO_X509Certificate(encCert);

        } else {
            fingerPrint = ((ASN1OctetString)DERCoder.decode(bais)).getValue();
        }

    }

    /**
     * Return the certificate held in this trustpoint if there is a certificate.
     * 
     * @return the certificate held in this trustpoint if there is a certificate.
     */
    public X509Certificate getCertificate() { return certificate; }

    /** 
     * Return the fingerprint held in this trustpoint if there is a fingerprint.
     * 
     * @return the fingerprint held in this trustpoint if there is a fingerprint.
     */
    public byte[] getFingerPrint() { return fingerPrint; }

    /** 
     * Return the name of this TrustPoint.
     * 
     * @return the name of this TrustPoint.
     */
    public String getName() { return name; }

    /** 
     * Return true if there is a certificate in this TrustPoint.
     * 
     * @return true if there is a certificate in this TrustPoint.
     */
    public boolean hasCertificate() { return (certificate != null); }

    /**
     * Return true if there is a certificate fingerprint in this TrustPoint.
     * 
     * @return true if there is a certificate fingerprint in this TrustPoint.
     */
    public boolean hasFingerPrint() { return (fingerPrint != null); }

    /**
     * Set the certificate held in this TrustPoint.
     *
     * @param certificate the certificate for this TrustPoint.
     */
    public void setCertificate(X509Certificate certificate) { this.certificate = certificate; }

    /**
     * Set the Certificate Fingerprint held in this TrustPoint. The fingerprint is copied.
     *
     * @param fingerPrint the fingerprint to store in this TrustPoint.
     */
    public void setFingerPrint(byte[] fingerPrint) {
        this.fingerPrint = fingerPrint.clone();
    }

    /**
     * Set the name for this TrustPoint.
     *
     * @param name the name for this TrustPoint.
     */
    public void setName(String name) { this.name = name; }

    /**
     * Encode to an OutputStream.
     *
     * @param streamOut the OutputStream to encode to.
     * @exception ASN1Exception if there is an encoding or write error.
     * @exception CertificateException if the certificate cannot be encoded.
     */
    public void toOutputStream(OutputStream streamOut) throws ASN1Exception, CertificateException {
        ASN1Sequence tp = new ASN1Sequence();

        tp.addComponent(new ASN1T61String(name));

        if (hasCertificate())
            tp.addComponent(JCRYPTO_X509Certificate.cast(certificate).toASN1Object());
        else
            tp.addComponent(new ASN1OctetString(fingerPrint));
        try {
            streamOut.write(DERCoder.encode(tp));
        } catch(CoderException ce) {
            throw new ASN1Exception(ce);
        } catch(IOException ioe) {
            throw new ASN1Exception(ioe);
        }
    }
    
    public String toString() {
        return new StringBuffer(255).
                   append("TrustPoint{").
                   append(name).
                   append(",").
                   append(hasFingerPrint() ? "Contains Certificate FingerPrint" : "").
                   append(hasCertificate() ? "Contains Certificate" : "").
                   append("}").
                   toString();
    }
}
