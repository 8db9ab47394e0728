/*
 * Builds, signs, verifies and parses PKCS#7 SignedData with at most one signer. To produce one,
 * set content, certificates and a SignerInfo made from the signing certificate, call sign, then
 * toASN1Object. verify finds the signer's certificate in the chain by issuer and serial and checks
 * the SignerInfo against the content bytes. fromASN1Object resets content, certificates and signer
 * and rebuilds them from the parsed structure.
 */
package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1PrintableString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The signed-data content type, as a ContentInfo: data content, certificates and one signer. A
 * SignedData made for an operation (a CRS message type such as "19") carries it as the
 * messageType authenticated attribute. Without a signer it only carries certificates.
 */
public class SignedData implements ASN1Interface {

    private String operation;
    private Data content;
    /**
     * Starts as an empty chain, so encoding works without any certificates.
     */
    private CertificateChain certificates = new CertificateChain();
    private SignerInfo signerInfo;

    public SignedData() {
    }

    public SignedData(String operation) {
        this.operation = operation;
    }

    public void setContent(Data content) {
        this.content = content;
    }

    public Data getContent() {
        return content;
    }

    public void setCertificates(CertificateChain certificates) {
        this.certificates = certificates;
    }

    public CertificateChain getCertificates() {
        return certificates;
    }

    public void setSignerInfo(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    public SignerInfo getSignerInfo() {
        return signerInfo;
    }

    public void sign(PrivateKey key) throws GeneralSecurityException, ASN1Exception {
        if (operation != null) {
            Attributes type = new Attributes();
            type.addAttribute(OIDs.id_messageType, new ASN1PrintableString(operation));
            // Added before signerInfo.sign, so the messageType attribute is covered by the
            // signature.
            signerInfo.addAuthenticatedAttribute(type);
        }
        // Needs signerInfo and content set; the content's bytes are what get digested.
        signerInfo.sign(key, content.getData());
    }

    /** The certificate of the signer, or null when the certificates do not hold it. */
    public X509Certificate getSigningCertificate() {
        X509Certificate[] certs = certificates.getCertificates();
        // The loop is guarded by signerInfo, so with no signer it returns null; the first
        // certificate that matches is returned.
        for (int i = 0; signerInfo != null && i < certs.length; i++) {
            if (signerInfo.isSigner(certs[i])) {
                return certs[i];
            }
        }
        return null;
    }

    /** Whether the signer's certificate is here and its key verifies the signature. */
    public boolean verify() throws GeneralSecurityException, ASN1Exception {
        X509Certificate signer = getSigningCertificate();
        // Without a matching certificate the result is false and no signature is checked.
        return signer != null && signerInfo.verify(signer.getPublicKey(), content.getData());
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sd = new ASN1Sequence();
        ASN1Set digestAlgorithms = new ASN1Set();
        ASN1Sequence certs = new ASN1Sequence(); // [0] IMPLICIT SET OF, kept in chain order
        ASN1Set signerInfos = new ASN1Set();
        X509Certificate[] chain = certificates.getCertificates();
        try {
            for (int i = 0; i < chain.length; i++) {
                certs.addComponent(JCRYPTO_X509Certificate.cast(chain[i]).toASN1Object());
            }
        } catch (java.security.cert.CertificateException e) {
            throw new ASN1Exception(e);
        }
        certs.setImplicit(0);
        // Without a signer, digestAlgorithms and signerInfos stay empty sets but are still
        // encoded, which gives a certificates-only message.
        if (signerInfo != null) {
            digestAlgorithms.addComponent(new AlgorithmIdentifier(OIDs.sha1, new ASN1Null()));
            signerInfos.addComponent(signerInfo.toASN1Object());
        }
        sd.addComponent(new ASN1Integer(1));
        sd.addComponent(digestAlgorithms);
        // A null content is written as a Data with no bytes, that is, a ContentInfo holding only
        // its type.
        sd.addComponent((content == null ? new Data() : content).toASN1Object());
        // The certificates field is left out when the chain is empty, so the components after it
        // shift, which fromASN1Object handles by tag rather than position.
        if (chain.length > 0) {
            sd.addComponent(certs);
        }
        sd.addComponent(signerInfos);
        return ContentInfo.wrap(OIDs.signedData, sd);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        ASN1Object sd = ContentInfo.content(obj);
        content = new Data();
        // Component 2 is the inner ContentInfo; components 0 and 1, version and digest algorithms,
        // are not read.
        content.fromASN1Object(sd.getComponent(2));
        certificates = new CertificateChain();
        signerInfo = null;
        // From index 3 each component is identified by its tag: 0xa0 is the [0] certificate set
        // and 0x31 a SET of SignerInfos, of which only the first is kept.
        for (int i = 3; i < sd.getNumberOfComponents(); i++) {
            ASN1Object c = sd.getComponent(i);
            for (int j = 0; j < c.getNumberOfComponents(); j++) {
                if (c.getTag() == 0xa0) {
                    try {
                        // Each certificate is re-encoded to DER and parsed again, and
                        // CertificateChain drops any that equal one already held.
                        certificates.addCertificate(new JCRYPTO_X509Certificate(DERCoder.encode(c.getComponent(j))));
                    } catch (Exception e) {
                        throw new ASN1Exception(e);
                    }
                } else if (c.getTag() == 0x31 && signerInfo == null) {
                    signerInfo = new SignerInfo();
                    signerInfo.fromASN1Object(c.getComponent(j));
                }
            }
        }
    }
}
