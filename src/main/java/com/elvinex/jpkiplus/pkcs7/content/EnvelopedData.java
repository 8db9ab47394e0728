/*
 * Writing makes a fresh DESede key on each call, CBC-encrypts the data bytes with it under an IV
 * the cipher chooses, and RSA-encrypts that key for the recipient certificate, so two encodings of
 * the same content differ. Reading unwraps the ContentInfo, chooses a RecipientInfo, decrypts the
 * key with the private key and then the content into a new Data. setPrivateKeyAndCertificate must
 * be called before fromASN1Object, and a recipient and content before toASN1Object.
 */
package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The enveloped-data content type, as a ContentInfo: the data content encrypted with a new
 * Triple-DES key (des-ede3-cbc), and that key RSA-encrypted (PKCS#1 v1.5) for one recipient's
 * certificate. Reading it decrypts with the private key set beforehand.
 */
public class EnvelopedData implements ASN1Interface {

    private X509Certificate recipient;
    private PrivateKey privateKey;
    private Data content;

    public EnvelopedData() {
    }

    public EnvelopedData(JCRYPTO_X509Certificate recipient) {
        this.recipient = recipient;
    }

    public void setContent(Data content) {
        this.content = content;
    }

    public Data getContent() {
        return content;
    }

    /** The recipient's private key, to decrypt with, and its certificate if known. */
    public void setPrivateKeyAndCertificate(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        // A null certificate keeps the recipient already set, if any.
        if (certificate != null) {
            recipient = certificate;
        }
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        try {
            SecretKey cek = KeyGenerator.getInstance("DESede").generateKey();
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // No IV is given, so the cipher generates one; getIV reads it back for the algorithm
            // parameters.
            c.init(Cipher.ENCRYPT_MODE, cek);
            ASN1Object encrypted = new ASN1OctetString(c.doFinal(content.getData()));
            // The encrypted content is tagged [0] IMPLICIT, which fromASN1Object undoes with
            // decodeImplicit.
            encrypted.setImplicit(0);
            ASN1Sequence eci = new ASN1Sequence();
            eci.addComponent(OIDs.data);
            eci.addComponent(new AlgorithmIdentifier(OIDs.des3CBC, new ASN1OctetString(c.getIV())));
            eci.addComponent(encrypted);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
            ASN1Sequence ri = new ASN1Sequence();
            // RecipientInfo: version 0, the recipient's issuer and serial, rsaEncryption with
            // NULL, then the encrypted key.
            ri.addComponent(new ASN1Integer(0));
            ri.addComponent(SignerInfo.issuerAndSerialNumber(recipient));
            ri.addComponent(new AlgorithmIdentifier(OIDs.rsaEncryption, new ASN1Null()));
            ri.addComponent(new ASN1OctetString(rsa.doFinal(cek.getEncoded())));
            ASN1Set recipientInfos = new ASN1Set();
            recipientInfos.addComponent(ri);
            ASN1Sequence ed = new ASN1Sequence();
            // EnvelopedData: version 0, a set holding one RecipientInfo, then the
            // EncryptedContentInfo.
            ed.addComponent(new ASN1Integer(0));
            ed.addComponent(recipientInfos);
            ed.addComponent(eci);
            return ContentInfo.wrap(OIDs.envelopedData, ed);
        } catch (ASN1Exception e) {
            // ASN1Exception passes through as is; any other failure is wrapped with the method
            // name.
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("EnvelopedData::toASN1Object()", e);
        }
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Object ed = ContentInfo.content(obj);
            ASN1Object recipientInfos = ed.getComponent(1);
            // The first RecipientInfo is the default; with a known recipient the loop overrides
            // it, and with several matches the last one wins since the loop never breaks.
            ASN1Object ri = recipientInfos.getComponent(0);
            for (int i = 0; recipient != null && i < recipientInfos.getNumberOfComponents(); i++) {
                if (recipientInfos.getComponent(i).getComponent(1).equals(SignerInfo.issuerAndSerialNumber(recipient))) {
                    ri = recipientInfos.getComponent(i);
                }
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            // Component 3 of the RecipientInfo is the encrypted key, decrypted to the raw DESede
            // key bytes.
            byte[] cek = rsa.doFinal(((ASN1OctetString) ri.getComponent(3)).getValue());
            ASN1Object eci = ed.getComponent(2);
            AlgorithmIdentifier alg = new AlgorithmIdentifier(eci.getComponent(1));
            // Only des3CBC is accepted; any other algorithm throws before any decryption.
            if (!alg.getAlgorithm().equals(OIDs.des3CBC)) {
                throw new ASN1Exception("EnvelopedData - unsupported content encryption " + alg.getAlgorithm());
            }
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "DESede"),
                new IvParameterSpec(((ASN1OctetString) alg.getParameters()).getValue()));
            // Component 2 of the EncryptedContentInfo is the [0] IMPLICIT ciphertext, decoded back
            // to an OCTET STRING before decryption.
            content = new Data(c.doFinal(((ASN1OctetString) DERCoder.decodeImplicit(eci.getComponent(2), ASN1.OCTET_STRING)).getValue()));
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("EnvelopedData::fromASN1Object()", e);
        }
    }
}
