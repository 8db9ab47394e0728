package com.elvinex.pkcs11.provider.capability;

import com.elvinex.pkcs11.exception.PKCS11Exception;

import java.util.Arrays;

/**
 * The mechanisms a token supports, asked for by their CKM_ names.
 */
public class MechanismList {

  private static final String[] NAMES = {"CKM_RSA_PKCS_KEY_PAIR_GEN", "CKM_RSA_PKCS", "CKM_RSA_X_509",
      "CKM_MD5_RSA_PKCS", "CKM_SHA1_RSA_PKCS", "CKM_RC2_KEY_GEN", "CKM_RC4_KEY_GEN", "CKM_DES_KEY_GEN",
      "CKM_DES_ECB", "CKM_DES_CBC", "CKM_DES_CBC_PAD", "CKM_DES3_KEY_GEN", "CKM_DES3_ECB",
      "CKM_DES3_CBC", "CKM_DES3_CBC_PAD", "CKM_AES_KEY_GEN"};
  private static final int[] CODES = {0, 1, 3, 5, 6, 0x100, 0x110, 0x120, 0x121, 0x122, 0x125, 0x131,
      0x132, 0x133, 0x136, 0x1080};

  private int[] mechanisms;

  public MechanismList(int[] mechanisms) {
    this.mechanisms = mechanisms.clone();
  }

  /**
   * Whether the token has the mechanism; a name not known here is refused.
   */
  public boolean isSupported(String name) throws PKCS11Exception {
    int i = Arrays.asList(NAMES).indexOf(name);
    if (i < 0) {
      throw new PKCS11Exception("unknown mechanism " + name);
    }
    return Arrays.stream(mechanisms).anyMatch(m -> m == CODES[i]);
  }
}
