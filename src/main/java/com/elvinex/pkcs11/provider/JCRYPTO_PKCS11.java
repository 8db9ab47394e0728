package com.elvinex.pkcs11.provider;

import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.Provider;

public class JCRYPTO_PKCS11
    extends Provider {

  /** The name. */
  private static String NAME = "JCRYPTO_PKCS11";
  /** The description. */
  private static String DESCRIPTION = "J/Crypto PKCS#11";
  /** The version. */
  private static double VERSION = 5.2;

  /** The current session. */
  protected pkcs11Session currentSession;

  /**
   * Initialises a new JCRYPTO_PKCS11 instance.
   */
  public JCRYPTO_PKCS11() {

    super(NAME, VERSION, DESCRIPTION);

    try {
      // Class.forName throws when the class is absent and never returns null, so the library is
      // loaded only where that class can be loaded. Errors such as UnsatisfiedLinkError are not
      // caught by this Exception handler.
      if (Class.forName("netscape.security.PrivilegeManager") != null) {
        System.loadLibrary("JCryptoki");
      }
    }
    catch (Exception e) {
    }

    registerSignatures();
    registerPlaceholder();
    registerSecureRandom();
    registerAsymmetric();
    registerCiphers();

  }

  /**
   * Register ciphers and key generators.
   */
  private void registerCiphers() {
    // DES3, Triple-DES and DESede are aliases for one cipher class.
    put("Cipher.DES",
        "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDESCipher");
    put("Cipher.DES3",
        "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");
    put("Cipher.Triple-DES",
        "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");
    put("Cipher.DESede",
        "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");

    put("KeyGenerator.DES",
        "com.elvinex.pkcs11.provider.keygen.JCRYPTO_PKCS11_DES_KeyGenerator");
    put("KeyGenerator.DES3",
        "com.elvinex.pkcs11.provider.keygen." +
        "JCRYPTO_PKCS11_TripleDES_KeyGenerator");
    put("KeyGenerator.Triple-DES",
        "com.elvinex.pkcs11.provider.keygen." +
        "JCRYPTO_PKCS11_TripleDES_KeyGenerator");

  }

  /**
   * Register asymmetric.
   */
  private void registerAsymmetric() {

    put("AlgorithmParameters.RSA",
        "com.elvinex.pkcs11.provider.keygen." +
        "PKCS11_RSA_KeyPairGenerationSpec");

    put("KeyPairGenerator.RSA",
        "com.elvinex.pkcs11.provider." +
        "keygen.JCRYPTO_PKCS11_RSA_KeyPairGenerator");
    // Registered under the algorithm name "PKCS11.RSA", not "RSA".
    put("KeyFactory.PKCS11.RSA",
        "com.elvinex.pkcs11.provider.keygen.PKCS11RSAKeyFactory");

  }

  /**
   * Register placeholder.
   */
  private void registerPlaceholder() {}

  /**
   * Register secure random.
   */
  private void registerSecureRandom() {
    put("SecureRandom.RNG",
        "com.elvinex.pkcs11.provider." +
        "prng.JCRYPTO_PKCS11_SecureRandom");
  }

  /**
   * Register signatures.
   */
  private void registerSignatures() {
    // Every name below up to MD5withRSA is an alias for the same SHA-1 RSA signature class.
    // Lookups match the text after "Signature.".
    put("Signature.SHA1withRSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.RSAwithSHA-1",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.RSAwithSHA1",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.RSAwithSHA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.SHA-1withRSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.SHA/RSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.SHA1/RSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.SHA-1/RSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
    put("Signature.MD5withRSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_MD5withRSA_Signature");

    // NullwithRSA and NoDigestwithX509RSA share one class.
    put("Signature.NullwithRSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_NullwithRSA_Signature");
    put("Signature.NoDigestwithX509RSA",
        "com.elvinex.pkcs11.provider." +
        "signature.JCRYPTO_PKCS11_NullwithRSA_Signature");
  }

  /**
   * Creates a new session that is not stored as the current session.
   *
   * @param lib fully qualified value of the library to be used.
   * @param nSlot the number of the slot to be used.
   *
   * @return the created pkcs11Session object.
   *
   * @throws PKCS11Exception general exception thrown by library.
   */
  public static pkcs11Session createSession(String lib, int nSlot)
      throws PKCS11Exception {
    // Static, and it leaves every provider's currentSession untouched.
    return new pkcs11Session(lib, nSlot);
  }

  /**
   * Gets the most recent session.
   *
   * @return pkcs11Session.
   */
  public pkcs11Session getCurrentSession() {
    return currentSession;
  }

  /**
   * Removes the MessageDigest.SHA1 registration from this provider.
   */
  public void jsslCompatible() {
    // None of the register methods here add this key, so this only removes an entry put by other
    // code. Removing an absent key has no effect.
    remove("MessageDigest.SHA1");
  }

  /**
   * Sets the new session to be used.
   *
   * @param _currentSession the pkcs11Session object to use.
   */
  public void setCurrentSession(pkcs11Session _currentSession) {
    this.currentSession = _currentSession;
  }

  /**
   * Creates a new session and makes it the current session.
   *
   * @param lib the lib
   * @param nSlot the n slot
   *
   * @throws PKCS11Exception the PKCS11Exception
   *
   * @return the pkcs11Session
   */
  public pkcs11Session startSession(String lib, int nSlot)
      throws PKCS11Exception {
    // The previous current session is simply replaced; nothing here closes it.
    currentSession = createSession(lib, nSlot);
    return currentSession;
  }

}
