package com.elvinex.jcryptoki.Templates;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: a template, attributes (CKA_ codes) with values.
 * Used to create and find objects, and to ask an object for its attribute values.
 */
public class ckObjectTemplate {
  public static final int CKA_CLASS = 0, CKA_TOKEN = 1, CKA_PRIVATE = 2, CKA_LABEL = 3,
      CKA_VALUE = 0x11, CKA_KEY_TYPE = 0x100, CKA_SUBJECT = 0x101, CKA_ID = 0x102,
      CKA_SENSITIVE = 0x103, CKA_ENCRYPT = 0x104, CKA_DECRYPT = 0x105, CKA_WRAP = 0x106,
      CKA_UNWRAP = 0x107, CKA_SIGN = 0x108, CKA_VERIFY = 0x10a, CKA_MODULUS = 0x120,
      CKA_MODULUS_BITS = 0x121, CKA_PUBLIC_EXPONENT = 0x122, CKA_EXTRACTABLE = 0x162,
      CKA_MODIFIABLE = 0x170;
  public static final int CKO_CERTIFICATE = 1, CKO_PUBLIC_KEY = 2, CKO_PRIVATE_KEY = 3,
      CKO_SECRET_KEY = 4;

  public final Map<Integer, Object> attributes = new LinkedHashMap<Integer, Object>();

  public ckObjectTemplate() {
  }

  /** A template for an object that lives on the token when token is true. */
  public ckObjectTemplate(boolean token) {
    add(CKA_TOKEN, token);
  }

  public void add(int type, Object value) {
    attributes.put(type, value);
  }

  public Object get(int type) {
    return attributes.get(type);
  }

  public void addID(byte[] id) {
    add(CKA_ID, id);
  }

  public byte[] getID() {
    return (byte[]) get(CKA_ID);
  }

  public void addLabel(String label) {
    add(CKA_LABEL, label);
  }

  public void addSubject(byte[] subject) {
    add(CKA_SUBJECT, subject);
  }

  public void addPrivate(boolean b) {
    add(CKA_PRIVATE, b);
  }

  public void addEncrypt(boolean b) {
    add(CKA_ENCRYPT, b);
  }

  public void addDecrypt(boolean b) {
    add(CKA_DECRYPT, b);
  }

  public void addUnwrap(boolean b) {
    add(CKA_UNWRAP, b);
  }

  public boolean getUnwrap() {
    return Boolean.TRUE.equals(get(CKA_UNWRAP));
  }

  public void addExtractable(boolean b) {
    add(CKA_EXTRACTABLE, b);
  }

  public void addModifiable(boolean b) {
    add(CKA_MODIFIABLE, b);
  }

  public void addValue(byte[] value) {
    add(CKA_VALUE, value);
  }

  public byte[] getValue() {
    return (byte[]) get(CKA_VALUE);
  }

  public void addKeyType(int keyType) {
    add(CKA_KEY_TYPE, keyType);
  }
}
