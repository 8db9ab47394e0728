/*
 * Encodes a Validity to DER, checks the exact bytes, and decodes it back. It then checks
 * checkValidity against single dates and whole periods, toString formatting, the year-count
 * constructor, and the refusal of reversed or null dates.
 */
package com.elvinex.jpkiplus.x509.utils;

import static org.junit.Assert.*;

import com.elvinex.jcrypto.coders.DERCoder;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HexFormat;
import org.junit.Test;

public class ValidityTest {

  @Test
  public void datesEncodeDecodeAndCheck() throws Exception {
    Date nb = new Date(1700000000000L);
    Date na = new Date(2556144000000L); // 2051-01-01
    byte[] der = DERCoder.encode(new Validity(nb, na));
    // UTCTime before 2050, GeneralizedTime from 2050
    assertEquals("3020170d3233313131343232313332305a180f32303531303130313030303030305a",
        HexFormat.of().formatHex(der));
    // Decoding the same bytes must give back both dates to the millisecond.
    Validity v = new Validity(DERCoder.decode(der));
    assertEquals(nb, v.getNotBeforeDate());
    assertEquals(na, v.getNotAfterDate());
    // Against a date, checkValidity returns -1 before notBefore, 0 within the period including
    // notBefore, and 1 after notAfter.
    assertEquals(-1, v.checkValidity(new Date(nb.getTime() - 1000)));
    assertEquals(0, v.checkValidity(nb));
    assertEquals(1, v.checkValidity(new Date(na.getTime() + 1000)));
    assertEquals(0, v.checkValidity());
    assertEquals("2023-11-14 22:13:20Z to 2051-01-01 00:00:00Z", v.toString());
    // Against a period: 0 when the two overlap, even when touching only at nb; -1 when the
    // argument ends before this one begins; 1 when it begins after this one ends.
    assertEquals(0, v.checkValidity(new Validity(new Date(0), nb)));
    assertEquals(1, new Validity(new Date(0), new Date(1000)).checkValidity(v));
    assertEquals(-1, v.checkValidity(new Validity(new Date(0), new Date(1000))));
    assertEquals(0, v.checkValidity(new Validity(new Date(0), new Date(na.getTime() + 1000))));
  }

  @Test
  public void yearsAndErrors() throws Exception {
    // Two years give a span of about 730.5 days; the test allows two days either way.
    Validity v = new Validity(2);
    long span = v.getNotAfterDate().getTime() - v.getNotBeforeDate().getTime();
    assertTrue(Math.abs(span - 730.5 * 86400000L) < 2 * 86400000L);
    // A negative fraction of a year puts the period in the past, so the current time checks as
    // after it (1).
    Validity half = new Validity(-0.25);
    assertEquals(1, half.checkValidity(new Date()));
    try {
      // notAfter before notBefore is refused in the constructor with CertificateException.
      new Validity(new Date(1000), new Date(0));
      fail();
    } catch (CertificateException expected) {
    }
    try {
      // Null dates are accepted when constructing and only fail once toASN1Object() is called.
      new Validity((Date) null, null).toASN1Object();
      fail();
    } catch (Exception expected) {
    }
  }
}
