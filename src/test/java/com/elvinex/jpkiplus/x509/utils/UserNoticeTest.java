/*
 * Encodes and decodes UserNotice values through DER, checking equality, getters, toString and the
 * string type chosen for the explicit text. It also checks the constructor's argument rules: an
 * organization with null notice numbers is refused, and explicit text is capped at 200 characters.
 */
package com.elvinex.jpkiplus.x509.utils;

import static org.junit.Assert.*;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1VisibleString;
import com.elvinex.jcrypto.coders.DERCoder;
import org.junit.Test;

public class UserNoticeTest {

  @Test
  public void encodeDecodeCompareAndPrint() throws Exception {
    UserNotice n = new UserNotice("Org", new int[] {1, 2}, "Hi");
    UserNotice d = new UserNotice(DERCoder.decode(DERCoder.encode(n)));
    assertEquals(n, d);
    assertEquals("Org", d.getOrganization());
    assertArrayEquals(new int[] {1, 2}, d.getNoticeNumbers());
    assertEquals("UserNotice[noticeRef=[organization=Org, noticeNumbers=1, 2], explicitText=Hi]",
        d.toString());
    // With a notice reference present the text is component 1, and ASCII text is encoded as
    // VisibleString.
    assertTrue(n.toASN1Object().getComponent(1) instanceof ASN1VisibleString);
    UserNotice text = new UserNotice("Gr\u00fc\u00dfe");
    // With only text there is no notice reference, so the text is component 0; non-ASCII
    // characters switch it to BMPString.
    assertTrue(text.toASN1Object().getComponent(0) instanceof ASN1BMPString);
    assertEquals(text, new UserNotice(DERCoder.decode(DERCoder.encode(text))));
    assertNotEquals(text, n);
    // A notice with neither part survives a round trip and prints as "UserNotice[]".
    assertEquals("UserNotice[]", new UserNotice(new UserNotice().toASN1Object()).toString());
  }

  @Test
  public void argumentChecks() {
    try {
      // An organization without notice numbers is rejected with IllegalArgumentException.
      new UserNotice("Org", null, "text");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // 200 characters is accepted and 201 is refused, so 200 is the inclusive limit.
    new UserNotice("x".repeat(200));
    try {
      new UserNotice("x".repeat(201));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
