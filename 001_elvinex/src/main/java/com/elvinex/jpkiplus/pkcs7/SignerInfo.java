package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * A SignerInfo (version 1): the signer's issuer and serial number, SHA-1 as digest algorithm, the
 * authenticated attributes (content type and message digest among them) and the signature
 * over them.
 */
public class SignerInfo implements ASN1Interface {

    private ASN1Object issuer;
    private BigInteger serialNumber;
    private Attributes authenticatedAttributes = new Attributes();
    private ASN1ObjectIdentifier signatureAlgorithm;
    private byte[] signature;

    public SignerInfo() {
    }

    public SignerInfo(X509Certificate signer) throws ASN1Exception {
        try {
            issuer = DERCoder.decode(signer.getIssuerX500Principal().getEncoded());
        } catch (Exception e) {
            throw new ASN1Exception(e);
        }
        serialNumber = signer.getSerialNumber();
    }

    public void addAuthenticatedAttribute(Attributes attributes) {
        Enumeration values = attributes.getAttributeTypeValues();
        for (Enumeration types = attributes.getAttributeTypes(); types.hasMoreElements(); ) {
            authenticatedAttributes.addAttribute((ASN1ObjectIdentifier) types.nextElement(), (ASN1Object) values.nextElement());
        }
    }

    public Attributes getAuthenticatedAttributes() {
        return authenticatedAttributes;
    }

    /** Whether this signer is the subject of the certificate. */
    public boolean isSigner(X509Certificate certificate) {
        try {
            return serialNumber.equals(certificate.getSerialNumber())
                && issuer.equals(DERCoder.decode(certificate.getIssuerX500Principal().getEncoded()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the content type and message digest of the data content and signs the attributes.
     */
    public void sign(PrivateKey key, byte[] content) throws GeneralSecurityException, ASN1Exception {
        authenticatedAttributes.addAttribute(OIDs.contentType, OIDs.data);
        authenticatedAttributes.addAttribute(OIDs.messageDigest,
            new ASN1OctetString(MessageDigest.getInstance("SHA-1").digest(content)));
        signatureAlgorithm = key.getAlgorithm().equals("DSA") ? OIDs.dsaWithSha1 : OIDs.rsaEncryption;
        Signature s = Signature.getInstance(signatureName());
        s.initSign(key);
        s.update(encodedAttributes());
        signature = s.sign();
    }

    /**
     * Checks the message digest of the content and the signature with the public key.
     */
    public boolean verify(PublicKey key, byte[] content) throws GeneralSecurityException, ASN1Exception {
        ASN1Object digest = authenticatedAttributes.getAttributeValue(OIDs.messageDigest);
        if (digest == null || !Arrays.equals(((ASN1OctetString) digest).getValue(),
            MessageDigest.getInstance("SHA-1").digest(content))) {
            return false;
        }
        Signature s = Signature.getInstance(signatureName());
        s.initVerify(key);
        s.update(encodedAttributes());
        return s.verify(signature);
    }

    private String signatureName() {
        return signatureAlgorithm.equals(OIDs.rsaEncryption) ? "SHA1withRSA"
            : JCRYPTO_X509Certificate.signatureName(signatureAlgorithm.toString());
    }

    private byte[] encodedAttributes() throws ASN1Exception {
        try {
            return DERCoder.encode(authenticatedAttributes);
        } catch (Exception e) {
            throw new ASN1Exception(e);
        }
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence si = new ASN1Sequence();
        ASN1Sequence issuerAndSerial = new ASN1Sequence();
        issuerAndSerial.addComponent(issuer);
        issuerAndSerial.addComponent(new ASN1Integer(serialNumber));
        ASN1Object attributes = authenticatedAttributes.toASN1Object();
        attributes.setImplicit(0);
        si.addComponent(new ASN1Integer(1));
        si.addComponent(issuerAndSerial);
        si.addComponent(new AlgorithmIdentifier(OIDs.sha1, new ASN1Null()));
        si.addComponent(attributes);
        si.addComponent(new AlgorithmIdentifier(signatureAlgorithm,
            signatureAlgorithm.equals(OIDs.rsaEncryption) ? new ASN1Null() : null));
        si.addComponent(new ASN1OctetString(signature));
        return si;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        issuer = obj.getComponent(1).getComponent(0);
        serialNumber = ((ASN1Integer) obj.getComponent(1).getComponent(1)).getValue();
        authenticatedAttributes.fromASN1Object(obj.getComponent(3));
        signatureAlgorithm = new AlgorithmIdentifier(obj.getComponent(4)).getAlgorithm();
        signature = ((ASN1OctetString) obj.getComponent(5)).getValue();
    }
}
