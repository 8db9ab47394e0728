package com.elvinex.jpkiplus.pkcs7;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Certificates from the end entity's up to the root's; each is held once.
 */
public class CertificateChain {

    private Vector certificates = new Vector();

    public CertificateChain() {
    }

    public CertificateChain(X509Certificate certificate) {
        addCertificate(certificate);
    }

    public void addCertificate(X509Certificate certificate) {
        if (!certificates.contains(certificate)) {
            certificates.addElement(certificate);
        }
    }

    /** Adds the certificate as the last of the chain. */
    public void addRootCertificate(X509Certificate certificate) {
        addCertificate(certificate);
    }

    /** The end entity's certificate, or null for an empty chain. */
    public X509Certificate getCertificate() {
        return certificates.isEmpty() ? null : (X509Certificate) certificates.firstElement();
    }

    public X509Certificate[] getCertificates() {
        return (X509Certificate[]) certificates.toArray(new X509Certificate[certificates.size()]);
    }
}
