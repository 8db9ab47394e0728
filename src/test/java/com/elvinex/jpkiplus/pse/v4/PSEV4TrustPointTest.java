/*
 * Writes two PSEV4TrustPoint records, one holding a certificate and one holding only a
 * fingerprint, into a single stream. It then reads them back in the same order from a
 * byte-counting stream. Each fromInputStream call must consume exactly one record, which is
 * checked by comparing the byte count with the bytes written.
 */
package com.elvinex.jpkiplus.pse.v4;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import org.junit.Test;

public class PSEV4TrustPointTest {

  @Test
  public void certificateAndFingerprintRoundTrip() throws Exception {
    X509Certificate cert = TestSupport.selfSigned("CN=Trusted Root");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PSEV4TrustPoint tp = new PSEV4TrustPoint();
    tp.setName("root");
    tp.setCertificate(cert);
    // Both records go to the same stream one after another, with no length prefix added by the
    // test.
    tp.toOutputStream(out);
    tp = new PSEV4TrustPoint();
    tp.setName("print");
    tp.setFingerPrint(new byte[] {1, 2, 3});
    tp.toOutputStream(out);

    // The counting wrapper lets the test confirm at the end that the two reads consumed every
    // written byte and no more.
    ByteCountingInputStream in = new ByteCountingInputStream(new ByteArrayInputStream(out.toByteArray()));
    PSEV4TrustPoint a = new PSEV4TrustPoint();
    a.fromInputStream(in);
    assertEquals("root", a.getName());
    assertEquals(cert, a.getCertificate());
    // A record written with a certificate reports no fingerprint, so the two kinds do not mix.
    assertFalse(a.hasFingerPrint());
    PSEV4TrustPoint b = new PSEV4TrustPoint();
    b.fromInputStream(in);
    assertEquals("print", b.getName());
    assertArrayEquals(new byte[] {1, 2, 3}, b.getFingerPrint());
    assertEquals("TrustPoint{print,Contains Certificate FingerPrint}", b.toString());
    assertEquals(out.size(), in.getCount());
    try {
      // A stream that always throws shows that a write failure reaches the caller as
      // ASN1Exception, not as a bare IOException.
      b.toOutputStream(new OutputStream() {
        public void write(int x) throws IOException {
          throw new IOException("disk full");
        }
      });
      fail();
    } catch (ASN1Exception expected) {
    }
  }
}
