package com.elvinex.pkcs11.provider.keygen.profile;

import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;

/**
 * The profile of a generic PKCS#11 device: the rules of PKCS11_RSA_KeyPairGenerationSpec.
 */
public class GenericProfile extends PKCS11_RSA_KeyPairGenerationSpec {
}
