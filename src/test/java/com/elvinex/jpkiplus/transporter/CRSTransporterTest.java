/*
 * Runs CRSTransporter against a local CRSServer. A PKCS request is built, signed and sent, and the
 * signed reply is parsed into status, fail info and certificate chain. start() and stop() bracket
 * all tests, so every test shares one server. Each round trip has to call createRequest, sendData
 * and parseCRSResponse in that order, as request() does.
 */
package com.elvinex.jpkiplus.transporter;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.crs.CRSServer;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1PrintableString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CRSTransporterTest {
  /**
   * One server for the class; its URL and CA certificate are what the tests check answers against.
   */
  static CRSServer server;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the server pick a free port, which is why the tests always read the address from
    // getURL().
    server = CRSServer.start(0);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Sends one request for a self-signed "CN=Requester, O=Example" certificate, signed with the
   * given private key, and parses the answer before returning the transporter.
   */
  static CRSTransporter request(java.security.PrivateKey key) throws Exception {
    Attributes reg = new Attributes();
    reg.addAttribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.7"), new ASN1PrintableString("challenge"));
    reg.addAttribute(new ASN1ObjectIdentifier("2.5.4.3"), new ASN1PrintableString("Requester"));
    CRSTransporter t = new CRSTransporter(server.getURL(), "requester");
    // The last argument passes the message type constant as its decimal string.
    byte[] req = t.createRequest("registration".getBytes(), reg, TestSupport.selfSigned("CN=Requester, O=Example"),
        key, String.valueOf(CRSTransporter.PKCSRequest));
    t.parseCRSResponse(t.sendData(req));
    return t;
  }

  @Test
  public void requestIssuedByTheServer() throws Exception {
    CRSTransporter t = request(TestSupport.rsa().getPrivate());
    assertEquals(CRSTransporter.SUCCESS, t.getPKIStatus());
    // On success the fail info reads -1, meaning none was sent.
    assertEquals(-1, t.failInfoStatus());
    X509Certificate[] chain = t.getCertChain().getCertificates();
    assertEquals(2, chain.length);
    assertEquals(TestSupport.rsa().getPublic(), chain[0].getPublicKey());
    assertEquals("CN=Requester,O=Example", chain[0].getSubjectX500Principal().getName());
    // Chain order is issued certificate first, then the server's CA.
    assertEquals(server.getCACertificate(), chain[1]);
    chain[0].verify(server.getCACertificate().getPublicKey());
    // getCertificate() returns the DER bytes of the first chain element.
    assertArrayEquals(chain[0].getEncoded(), t.getCertificate());
  }

  @Test
  public void requestWithTheWrongKeyRefused() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    // A fresh key that does not match the public key in the self-signed certificate makes the
    // server answer FAILURE with fail info 1 and no certificate.
    CRSTransporter t = request(g.generateKeyPair().getPrivate());
    assertEquals(CRSTransporter.FAILURE, t.getPKIStatus());
    assertEquals(1, t.failInfoStatus());
    assertNull(t.getCertificate());
  }

  @Test
  public void transportErrors() throws Exception {
    try {
      // Changing the path points to an address that the server does not serve, so sendData throws
      // IOException.
      new CRSTransporter(server.getURL().replace("/crs", "/missing")).sendData(new byte[] {48, 0});
      fail();
    } catch (IOException expected) {
    }
    try {
      // A null response is refused with exactly this message.
      new CRSTransporter(server.getURL()).parseCRSResponse(null);
      fail();
    } catch (Exception expected) {
      assertEquals("Response Bytes is null", expected.getMessage());
    }
    // a failure answer in the server's name, signed with another key
    SignedData forged = new SignedData(String.valueOf(CRSTransporter.CertResponse));
    // The forged reply names the server's CA as signer and carries a FAILURE status with fail info
    // 1.
    forged.setCertificates(new CertificateChain(server.getCACertificate()));
    forged.setContent(new Data(new byte[0]));
    SignerInfo signer = new SignerInfo(server.getCACertificate());
    Attributes status = new Attributes();
    status.addAttribute(OIDs.id_pkiStatus, new ASN1Integer(CRSTransporter.FAILURE));
    status.addAttribute(OIDs.id_failInfo, new ASN1Integer(1));
    signer.addAuthenticatedAttribute(status);
    forged.setSignerInfo(signer);
    // Signing with a key that is not the CA's makes the signature check fail.
    forged.sign(TestSupport.rsa().getPrivate());
    CRSTransporter t = new CRSTransporter(server.getURL());
    try {
      t.parseCRSResponse(DERCoder.encode(forged));
      fail();
    } catch (Exception expected) {
      // parseCRSResponse throws before taking in the forged status, so the status stays at its
      // initial -1.
      assertEquals(-1, t.getPKIStatus());
    }
  }

  @Test
  public void registrationInfosAsFormData() throws Exception {
    // Reg infos are form-encoded: a space becomes '+', '@' becomes %40, and pairs join with '&' in
    // the order added.
    CRSTransporter t = new CRSTransporter(server.getURL());
    // Before anything is added the encoded string is null, not empty.
    assertNull(t.getCRSRegInfos());
    t.addRegInfo("name", "A B");
    assertEquals("name=A+B", t.getCRSRegInfos());
    t.addRegInfo("mail", "a@b");
    t.addRegInfo("x", "1");
    assertEquals("name=A+B&mail=a%40b&x=1", t.getCRSRegInfos());
    // Three added pairs give six entries, so the list holds each name and value as separate items.
    assertEquals(6, t.getRegInfos().size());
  }
}
