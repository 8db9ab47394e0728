package com.elvinex.pkcs11.provider.keygen.profile;

import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;

/**
 * The profile of a SureWare device, which keeps signing keys and encipherment keys apart: a key
 * signs only for a signing usage, and may not both sign and decrypt or unwrap. An encipherment
 * key that must sign its own certificate gets a signing copy (skp.createSignatureCopy).
 */
public class SureWareProfile extends PKCS11_RSA_KeyPairGenerationSpec {

  public void configureFromIntendedKeyUsage(KeyUsage usage) throws ProfileException {
    boolean sign = usage.getField(0) || usage.getField(1) || usage.getField(5) || usage.getField(6);
    if (sign && (usage.getField(2) || usage.getField(3))) {
      throw new ProfileException("a SureWare key either signs or enciphers: " + usage);
    }
    super.configureFromIntendedKeyUsage(usage);
    set(ckObjectTemplate.CKA_SIGN, ckObjectTemplate.CKA_VERIFY, sign);
  }
}
