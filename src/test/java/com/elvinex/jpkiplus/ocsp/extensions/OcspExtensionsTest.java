/*
 * Round-trips four OCSP extensions (AcceptableResponses, ArchiveCutoff, CrlID and ServiceLocator)
 * by feeding one instance's getExtensionValue() into a fresh instance's setExtensionValue() and
 * comparing fields. CrlID also goes through a full JCRYPTO_X509Extensions DER encode and decode.
 * The tests pin down edge cases: null entries, missing values and absent optional parts.
 */
package com.elvinex.jpkiplus.ocsp.extensions;

import static org.junit.Assert.*;

import com.elvinex.TestSupport;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.extensions.AuthorityInformationAccess;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;
import java.util.Date;
import org.junit.Test;

public class OcspExtensionsTest {
  /**
   * Shared with the first assertions, so that equality checks against the decoded value compare
   * the same identifier instance.
   */
  static final ASN1ObjectIdentifier BASIC = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1");

  @Test
  public void acceptableResponses() throws Exception {
    AcceptableResponses a = new AcceptableResponses();
    a.addResponseType(BASIC);
    // The null is dropped rather than encoded: after decoding, only the two non-null types remain
    // and the count is 2.
    a.addResponseType(null);
    a.addResponseType(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2"));
    AcceptableResponses b = new AcceptableResponses();
    b.setExtensionValue(a.getExtensionValue());
    assertEquals(2, b.getNumberOfResponseTypes());
    assertEquals(BASIC, b.getResponseType(0));
    assertEquals("1.3.6.1.5.5.7.48.1.2", b.getResponseType(1).toString());
    assertEquals(a, b);
    // An index past the last type gives null instead of throwing.
    assertNull(b.getResponseType(2));
  }

  @Test
  public void archiveCutoff() throws Exception {
    ArchiveCutoff a = new ArchiveCutoff(new Date(2556144000000L));
    ArchiveCutoff b = new ArchiveCutoff();
    b.setExtensionValue(a.getExtensionValue());
    assertEquals(new Date(2556144000000L), b.getArchiveCutoff());
    try {
      // Encoding a cutoff that has no date throws ExtensionsException; the fail() call catches the
      // case where it silently returns.
      new ArchiveCutoff().getExtensionValue();
      fail();
    } catch (ExtensionsException expected) {
    }
  }

  @Test
  public void crlIdAlsoAsAFullExtension() throws Exception {
    CrlID a = new CrlID("http://crl.example/ca.crl", new Date(1700000000000L), 42);
    JCRYPTO_X509Extensions exts = new JCRYPTO_X509Extensions();
    exts.addExtension(a);
    JCRYPTO_X509Extensions read = new JCRYPTO_X509Extensions();
    // The extension is wrapped in a whole extensions list, DER-encoded and decoded again, then
    // looked up by its OID.
    read.fromASN1Object(DERCoder.decode(DERCoder.encode(exts)));
    CrlID b = new CrlID();
    b.setExtensionValue(read.getExtensionValue(a.getOID()));
    assertEquals("http://crl.example/ca.crl", b.getUrl());
    assertEquals(42, b.getNumber());
    assertEquals(new Date(1700000000000L), b.getTime());
    CrlID urlOnly = new CrlID();
    // A null time and a number of -1 come back as -1 and null, so these act as the markers for
    // absent optional fields.
    urlOnly.setExtensionValue(new CrlID("u", null, -1).getExtensionValue());
    assertEquals(-1, urlOnly.getNumber());
    assertNull(urlOnly.getTime());
  }

  @Test
  public void serviceLocatorKeepsItsLocator() throws Exception {
    AuthorityInformationAccess aia = new AuthorityInformationAccess();
    aia.addAccessDescription(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1"), "http://ocsp.example");
    aia.addAccessDescription(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.2"), "http://ca.example/c");
    ServiceLocator a = new ServiceLocator(TestSupport.name("CN=Issuer, O=Example"), aia);
    ServiceLocator b = new ServiceLocator();
    b.setExtensionValue(a.getExtensionValue());
    // The decoded issuer prints with no space after the comma, although the input name had one.
    assertEquals("CN=Issuer,O=Example", b.getIssuer().toString());
    assertEquals(2, b.getLocator().getNumberOfAccessDescriptions());
    assertEquals("http://ca.example/c", b.getLocator().getAccessLocation(1));
    assertEquals(aia, b.getLocator());
    // Re-decoding into the same object with a null locator must clear the locator kept from the
    // previous value.
    b.setExtensionValue(new ServiceLocator(TestSupport.name("CN=x"), null).getExtensionValue());
    assertNull(b.getLocator());
  }
}
