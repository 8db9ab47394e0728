/*
 * Wraps the handle of an RSA private key on the token and reads its CKA_ID and CKA_LABEL once, at
 * construction. getEncoded gives a copy of that ID, so the JCA encoding names the key and holds no
 * key material. The dates, key usage, label and ID setters change only fields of this object, and
 * the matching getters return them.
 */
package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.provider.BaltimoreKey;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.PrivateKey;
import java.util.Calendar;

/**
 * An RSA private key that stays on a PKCS#11 token: the hardware kind of BaltimoreKey. Its
 * encoding is its CKA_ID. It signs with its signing copy when it has one.
 */
public class PKCS11_RSA_PrivateKeyHolder extends BaltimoreKey implements PrivateKey {

  private ckRSAPrivateKey key;
  /**
   * Optional; while it is null, getSigningKey returns key itself.
   */
  private ckRSAPrivateKey signingKey;
  private byte[] id;
  private String friendlyName;
  private Calendar start;
  private Calendar end;
  private boolean[] keyUsage;

  public PKCS11_RSA_PrivateKeyHolder(ckRSAPrivateKey key) throws ckException {
    this.key = key;
    // Read from the token only here, so later changes to the token object are not seen.
    id = (byte[]) pkcs11Session.attribute(key, ckObjectTemplate.CKA_ID);
    friendlyName = (String) pkcs11Session.attribute(key, ckObjectTemplate.CKA_LABEL);
  }

  public ckRSAPrivateKey getKey() {
    return key;
  }

  public ckRSAPrivateKey getSigningKey() {
    // Signing uses the signing copy when one has been set, and otherwise the key itself.
    return signingKey == null ? key : signingKey;
  }

  public void setSigningKey(ckRSAPrivateKey signingKey) {
    this.signingKey = signingKey;
  }

  public String implementedIn() {
    return IMPL_HARDWARE;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return "CKA_ID";
  }

  public byte[] getEncoded() {
    // A clone, so callers cannot alter the stored ID through the encoding; gives null when there
    // is no ID.
    return id == null ? null : id.clone();
  }

  public void setStartDate(Calendar start) {
    this.start = start;
  }

  public void setEndDate(Calendar end) {
    this.end = end;
  }

  /**
   * Stores the array as given, and getID returns that same array, not a copy.
   */
  public void setID(byte[] id) {
    this.id = id;
  }

  public void setFriendlyName(String name) {
    friendlyName = name;
  }

  /**
   * Stored and returned as is; no length or meaning is checked here.
   */
  public void setKeyUsage(boolean[] keyUsage) {
    this.keyUsage = keyUsage;
  }

  public Calendar getStartDate() {
    return start;
  }

  public Calendar getEndDate() {
    return end;
  }

  public byte[] getID() {
    return id;
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  public boolean[] getKeyUsage() {
    return keyUsage;
  }
}
