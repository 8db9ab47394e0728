/*
 * Builds, signs, verifies and encodes one PKCS#7 SignerInfo. A signer is created from its
 * certificate's issuer and serial number, extra authenticated attributes may be merged in, then
 * sign adds content type and SHA-1 digest, picks a signature OID from the key's algorithm and
 * signs the DER of the attribute set. verify recomputes the digest and checks the signature over
 * the same attribute encoding. Either sign or fromASN1Object must run before verify or
 * toASN1Object, which need signatureAlgorithm and signature.
 */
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

    /**
     * Kept as raw ASN.1 so isSigner can compare it with equals against one rebuilt from a
     * certificate.
     */
    private ASN1Object issuerAndSerialNumber;
    private Attributes authenticatedAttributes = new Attributes();
    private ASN1ObjectIdentifier signatureAlgorithm;
    private byte[] signature;

    public SignerInfo() {
    }

    public SignerInfo(X509Certificate signer) throws ASN1Exception {
        issuerAndSerialNumber = issuerAndSerialNumber(signer);
    }

    /** IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER } of the certificate. */
    public static ASN1Sequence issuerAndSerialNumber(X509Certificate certificate) throws ASN1Exception {
        ASN1Sequence result = new ASN1Sequence();
        try {
            // The issuer is re-decoded from the principal's DER; any failure here, decoding
            // included, is rethrown as ASN1Exception.
            result.addComponent(DERCoder.decode(certificate.getIssuerX500Principal().getEncoded()));
        } catch (Exception e) {
            throw new ASN1Exception(e);
        }
        result.addComponent(new ASN1Integer(certificate.getSerialNumber()));
        return result;
    }

    public void addAuthenticatedAttribute(Attributes attributes) {
        // Types and values are walked in step, so both enumerations must list the attributes in
        // the same order.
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
            // Issuer and serial are compared as ASN.1 objects; if the certificate's pair cannot be
            // built, the certificate counts as not the signer.
            return issuerAndSerialNumber.equals(issuerAndSerialNumber(certificate));
        } catch (ASN1Exception e) {
            return false;
        }
    }

    /**
     * Adds the content type and message digest of the data content and signs the attributes.
     */
    public void sign(PrivateKey key, byte[] content) throws GeneralSecurityException, ASN1Exception {
        // The content type is always recorded as data here.
        authenticatedAttributes.addAttribute(OIDs.contentType, OIDs.data);
        authenticatedAttributes.addAttribute(OIDs.messageDigest,
            new ASN1OctetString(MessageDigest.getInstance("SHA-1").digest(content)));
        // Only a key whose algorithm is "DSA" gets dsaWithSha1; any other, for example "RSA", is
        // recorded as rsaEncryption.
        signatureAlgorithm = key.getAlgorithm().equals("DSA") ? OIDs.dsaWithSha1 : OIDs.rsaEncryption;
        Signature s = Signature.getInstance(signatureName());
        s.initSign(key);
        // The signed bytes are the DER of the whole attribute set, as in verify; attributes added
        // after sign change those bytes and the stored signature no longer matches.
        s.update(encodedAttributes());
        signature = s.sign();
    }

    /**
     * Checks the message digest of the content and the signature with the public key.
     */
    public boolean verify(PublicKey key, byte[] content) throws GeneralSecurityException, ASN1Exception {
        ASN1Object digest = authenticatedAttributes.getAttributeValue(OIDs.messageDigest);
        // A missing or differing digest returns false before the signature is checked.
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
        // rsaEncryption maps to SHA1withRSA; any other OID is resolved by JCRYPTO_X509Certificate
        // from its string form.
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
        ASN1Object attributes = authenticatedAttributes.toASN1Object();
        // The [0] IMPLICIT tag goes on the object from toASN1Object, while the signed bytes come
        // from encodedAttributes.
        attributes.setImplicit(0);
        si.addComponent(new ASN1Integer(1));
        si.addComponent(issuerAndSerialNumber);
        // The digest algorithm is fixed to SHA-1 with NULL parameters, matching what sign and
        // verify compute.
        si.addComponent(new AlgorithmIdentifier(OIDs.sha1, new ASN1Null()));
        si.addComponent(attributes);
        si.addComponent(new AlgorithmIdentifier(signatureAlgorithm,
            signatureAlgorithm.equals(OIDs.rsaEncryption) ? new ASN1Null() : null));
        si.addComponent(new ASN1OctetString(signature));
        return si;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        // Components read are 1 issuerAndSerialNumber, 3 authenticated attributes, 4 signature
        // algorithm and 5 signature; the version and digest algorithm are skipped, and attributes
        // are assumed present at index 3.
        issuerAndSerialNumber = obj.getComponent(1);
        authenticatedAttributes.fromASN1Object(obj.getComponent(3));
        signatureAlgorithm = new AlgorithmIdentifier(obj.getComponent(4)).getAlgorithm();
        signature = ((ASN1OctetString) obj.getComponent(5)).getValue();
    }
}
