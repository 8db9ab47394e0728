/*
 * Checks the DER encoder and BER decoder against hex encodings: length forms, object identifier
 * arcs, integer signs, explicit and implicit tags, indefinite lengths and truncated input. The
 * helpers encode to lowercase hex and decode hex back, so each case compares or parses a literal
 * string.
 */
package com.elvinex.jcrypto.coders;

import static org.junit.Assert.*;

import com.elvinex.jcrypto.asn1.*;
import java.math.BigInteger;
import java.util.HexFormat;
import org.junit.Test;

public class DERCoderTest {
  static final HexFormat HEX = HexFormat.of();

  static String der(ASN1Object o) throws Exception {
    return HEX.formatHex(DERCoder.encode(o));
  }

  static ASN1Object dec(String hex) throws Exception {
    return BERCoder.decode(HEX.parseHex(hex));
  }

  @Test
  public void lengthForms() throws Exception {
    assertEquals("040201ff", der(new ASN1OctetString(new byte[] {1, -1})));
    // 200 octets need the long length form: 81 says one length octet follows, and c8 is 200; 300
    // needs 82 followed by 012c.
    String h = der(new ASN1OctetString(new byte[200]));
    assertTrue(h.startsWith("0481c80000"));
    assertEquals(200, ((ASN1OctetString) dec(h)).getValue().length);
    assertTrue(der(new ASN1OctetString(new byte[300])).startsWith("0482012c00"));
    byte[] enc = HEX.parseHex(h);
    assertEquals(2, DERCoder.getLengthOfLength(enc, 1));
    assertEquals(200, DERCoder.getLength(enc, 1));
  }

  @Test
  public void objectIdentifierArcs() throws Exception {
    assertEquals("06092a864886f70d010105", der(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
    assertEquals("1.2.840.113549.1.1.5", dec("06092a864886f70d010105").toString());
    // The first two arcs combine as 2*40+999 = 1079, which in base 128 is 8*128+55, giving the
    // octets 88 and 37.
    assertEquals("0603883703", der(new ASN1ObjectIdentifier("2.999.3")));
    assertEquals("2.999.3", dec("0603883703").toString());
    assertEquals("sha_1WithRSAEncryption",
        new ASN1ObjectIdentifier("1.2.840.113549.1.1.5").getDescription());
    try {
      new ASN1ObjectIdentifier().setContents(HEX.parseHex("6983f09da7ebcfdee0c7a1a7b2c0948cc8f9d776"));
      fail();
    } catch (ASN1Exception expected) {
    }
  }

  @Test
  public void integerSigns() throws Exception {
    // 128 needs a leading zero octet, or its top bit would read as negative; -129 is ff7f in two's
    // complement.
    assertEquals("02020080", der(new ASN1Integer(128)));
    assertEquals("0202ff7f", der(new ASN1Integer(-129)));
    assertEquals("02017f", der(new ASN1Integer(127)));
    assertEquals(-129, ((ASN1Integer) dec("0202ff7f")).getIntValue());
    assertEquals(128, ((ASN1Integer) dec("02020080")).getIntValue());
    try {
      // 2^40 does not fit in an int, so getIntValue must throw.
      new ASN1Integer(BigInteger.ONE.shiftLeft(40)).getIntValue();
      fail();
    } catch (ASN1Exception expected) {
    }
  }

  @Test
  public void explicitAndImplicitTags() throws Exception {
    ASN1Object s = new ASN1IA5String("a");
    s.setExplicit(1);
    // Explicit [1] wraps the whole IA5String: a1 03, then 16 01 61.
    assertEquals("a1031601" + "61", der(s));
    ASN1Object t = dec("a103160161");
    assertEquals(1, t.taggedValue());
    assertEquals("a", ((ASN1String) DERCoder.decodeExplicit(t)).getValue());

    ASN1Sequence seq = new ASN1Sequence();
    seq.addComponent(new ASN1OctetString(new byte[] {7}));
    seq.addComponent(new ASN1Sequence());
    seq.setComponentImplicit(0, 0);
    seq.setComponentImplicit(1, 2);
    // Implicit tags replace the type: [0] stays primitive as 80, while [2] over a sequence is
    // constructed as a2.
    assertEquals("30058001" + "07a200", der(seq));
    ASN1Object d = dec("30058001" + "07a200");
    ASN1Object os = DERCoder.decodeImplicit(d.getComponent(0), ASN1.OCTET_STRING);
    assertArrayEquals(new byte[] {7}, ((ASN1OctetString) os).getValue());
    assertTrue(DERCoder.decodeImplicit(d.getComponent(1), ASN1.SEQUENCE) instanceof ASN1Sequence);
    assertSame(os, DERCoder.decodeImplicit(os, ASN1.OCTET_STRING));
  }

  @Test
  public void berIndefiniteLengths() throws Exception {
    // Indefinite lengths close with 0000. The two segments of the constructed octet string join to
    // aa 00, and DER re-encoding gives definite lengths and one primitive string.
    ASN1Object seq = dec("3080020105" + "24800401aa040100" + "0000" + "0000");
    assertEquals(5, ((ASN1Integer) seq.getComponent(0)).getIntValue());
    assertArrayEquals(new byte[] {-86, 0}, ((ASN1OctetString) seq.getComponent(1)).getValue());
    assertEquals("3007020105" + "0402aa00", der(seq));
    assertEquals(-1, DERCoder.getLength(HEX.parseHex("3080"), 1));
  }

  @Test
  public void truncatedInputFails() {
    for (String bad : new String[] {"04050102", "3080020105", "0482", "30", "1f2000"}) {
      try {
        dec(bad);
        fail(bad);
      } catch (Exception expected) {
        // Only CoderException counts; any other exception type fails the case with the input
        // named.
        assertTrue(bad, expected instanceof CoderException);
      }
    }
  }
}
