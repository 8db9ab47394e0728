package com.elvinex.pkcs11.provider.capability;

import com.elvinex.pkcs11.exception.PKCS11Exception;

import java.util.Arrays;

/**
 * The key generation mechanisms a token supports, asked for by their CKM_ names.
 */
public class MechanismList {

  private static final String[] NAMES = {"CKM_RC2_KEY_GEN", "CKM_DES_KEY_GEN", "CKM_DES3_KEY_GEN",
      "CKM_AES_KEY_GEN"};
  private static final int[] CODES = {0x100, 0x120, 0x131, 0x1080};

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
