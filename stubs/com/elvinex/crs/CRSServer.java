package com.elvinex.crs;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.transporter.CRSTransporter;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import javax.security.auth.x500.X500Principal;

/**
 * STAND-IN for a Certificate Request Server (CRS), for tests and the example: an HTTP server on
 * 127.0.0.1 with its own CA key. A POSTed signed request whose signature verifies and whose
 * message type is PKCSRequest (19) gets a certificate for the public key and subject of its
 * signing certificate, signed by the CA: the answer, signed by the CA with message type
 * CertResponse (3), has pkiStatus 0 and as content a SEQUENCE holding one ContentInfo whose
 * SignedData carries the issued certificate and the CA's. Any other request gets pkiStatus 2
 * and a failInfo: 1 (badMessageCheck) for a bad signature, 2 (badRequest) otherwise.
 * Start it with CRSServer.start(port), or from the command line with the port (0: a free one).
 */
public class CRSServer {

    private HttpServer http;
    private KeyPair ca;
    private JCRYPTO_X509Certificate caCert;
    private SecureRandom random = new SecureRandom();

    public static CRSServer start(int port) throws Exception {
        CRSServer s = new CRSServer();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        s.ca = g.generateKeyPair();
        Name ca = name(new X500Principal("CN=Stand-in CRS CA, O=Security"));
        s.caCert = s.issue(ca, s.ca.getPublic());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/crs", exchange -> {
            byte[] answer = s.answer(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("CRS stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getURL());
    }

    public String getURL() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/crs";
    }

    public X509Certificate getCACertificate() {
        return caCert;
    }

    public void stop() {
        http.stop(0);
    }

    private static Name name(X500Principal principal) throws Exception {
        Name n = new Name();
        n.fromASN1Object(DERCoder.decode(principal.getEncoded()));
        return n;
    }

    /** A one-year certificate for the subject and key, issued by the CA (self-signed before it has a certificate). */
    private JCRYPTO_X509Certificate issue(Name subject, PublicKey key) throws Exception {
        byte[] serial = new byte[8];
        random.nextBytes(serial);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(OIDs.sha_1WithRSAEncryption, new ASN1Null());
        Name issuer = caCert == null ? subject : name(caCert.getSubjectX500Principal());
        JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(new TBSCertificate(2, new mpa_num(serial), alg,
            issuer, new Validity(1), subject, new SubjectPublicKeyInfo(key), null, null, null), alg);
        cert.sign(ca.getPrivate());
        return cert;
    }

    private byte[] answer(byte[] request) {
        int failInfo = 2;
        byte[] content = new byte[0];
        try {
            ContentInfo ci = new ContentInfo();
            ci.fromDER(request);
            SignedData sd = (SignedData) ci.getContent();
            Object type = sd.getSignerInfo().getAuthenticatedAttributes().getAttributeValue(OIDs.id_messageType);
            if (!sd.verify()) {
                failInfo = 1;
            } else if (type != null && type.toString().equals(String.valueOf(CRSTransporter.PKCSRequest))) {
                X509Certificate signer = sd.getSigningCertificate();
                SignedData certs = new SignedData();
                CertificateChain chain = new CertificateChain(issue(name(signer.getSubjectX500Principal()), signer.getPublicKey()));
                chain.addRootCertificate(caCert);
                certs.setCertificates(chain);
                ASN1Sequence message = new ASN1Sequence();
                message.addComponent(certs.toASN1Object());
                content = DERCoder.encode(message);
                failInfo = -1;
            }
        } catch (Exception e) {
            failInfo = 2;
        }
        try {
            SignedData response = new SignedData(String.valueOf(CRSTransporter.CertResponse));
            response.setCertificates(new CertificateChain(caCert));
            response.setContent(new Data(content));
            SignerInfo signer = new SignerInfo(caCert);
            Attributes status = new Attributes();
            status.addAttribute(OIDs.id_pkiStatus, new ASN1Integer(failInfo < 0 ? CRSTransporter.SUCCESS : CRSTransporter.FAILURE));
            if (failInfo >= 0) {
                status.addAttribute(OIDs.id_failInfo, new ASN1Integer(failInfo));
            }
            signer.addAuthenticatedAttribute(status);
            response.setSignerInfo(signer);
            response.sign(ca.getPrivate());
            return DERCoder.encode(response);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
