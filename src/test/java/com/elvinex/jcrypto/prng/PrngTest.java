/*
 * Checks that the JCRYPTO generators are driven by their seeds: equal seeds give equal output,
 * different seeds give different output, and one generator matches a known FIPS 186-2 answer.
 */
package com.elvinex.jcrypto.prng;

import static org.junit.Assert.*;

import com.elvinex.jcrypto.provider.JCRYPTO;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

public class PrngTest {

  /**
   * Each call makes a fresh generator, applies each seed and then draws 48 bytes, and returns only
   * the last draw. bytes(alg, one, two) therefore shows whether reseeding after use changes the
   * output.
   */
  static byte[] bytes(String alg, byte[]... seeds) throws Exception {
    SecureRandom r = SecureRandom.getInstance(alg, new JCRYPTO());
    byte[] out = new byte[48];
    for (byte[] seed : seeds) {
      r.setSeed(seed);
      r.nextBytes(out);
    }
    return out;
  }

  @Test
  public void sameSeedSameBytesOtherSeedOtherBytes() throws Exception {
    byte[] one = "seed one".getBytes(), two = "seed two".getBytes();
    for (String alg : new String[] {"BBS", "FIPS186", "FIPS-186-2-ChangeNotice-1-KR", "MD5", "SHA1PRNG"}) {
      assertArrayEquals(alg, bytes(alg, one), bytes(alg, one));
      assertFalse(alg, Arrays.equals(bytes(alg, one), bytes(alg, two)));
      assertFalse(alg, Arrays.equals(bytes(alg, one, one), bytes(alg, one, two)));
    }
  }

  @Test
  public void fips186GeneratorsKnownAnswer() throws Exception {
    // Only the first 20 of the 48 bytes are compared with the known answer.
    byte[] xkey = HexFormat.of().parseHex("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6");
    // FIPS 186-2 appendix 3.1: G(t, XKEY) with XSEED = 0
    assertEquals("2070b3223dba372fde1c0ffc7b2e3b498b260614",
        HexFormat.of().formatHex(bytes("FIPS-186-2-ChangeNotice-1-X", xkey), 0, 20));
    assertFalse(Arrays.equals(bytes("FIPS-186-2-ChangeNotice-1-X", xkey),
        bytes("FIPS-186-2-ChangeNotice-1-KR", xkey)));
  }
}
