package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.security.Key;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the JCryptoki PKCS#11 binding: an object on the in-memory token, its attributes
 * and, for a key, the key material the token keeps to itself.
 */
public class ckObject {
  public final Map<Integer, Object> attributes = new LinkedHashMap<Integer, Object>();
  final ckSession session;
  public final Key key;

  public ckObject(ckSession session, Map<Integer, Object> attributes, Key key) {
    this.session = session;
    this.attributes.putAll(attributes);
    this.key = key;
  }

  public Object get(int type) {
    return attributes.get(type);
  }

  /** Refuses with CKR_KEY_FUNCTION_NOT_PERMITTED unless the attribute is true. */
  public void require(int type) throws ckException {
    if (!Boolean.TRUE.equals(get(type))) {
      throw new ckException(0x68, "key function 0x" + Integer.toHexString(type) + " not permitted");
    }
  }

  /** Fills in the template's attributes; a sensitive or unextractable value is refused (CKR_ATTRIBUTE_SENSITIVE). */
  public void getAttributes(ckObjectTemplate template) throws ckException {
    for (Integer type : template.attributes.keySet()) {
      if (type == ckObjectTemplate.CKA_VALUE && key != null && (Boolean.TRUE.equals(get(ckObjectTemplate.CKA_SENSITIVE))
          || Boolean.FALSE.equals(get(ckObjectTemplate.CKA_EXTRACTABLE)))) {
        throw new ckException(17, "the value is sensitive");
      }
      template.add(type, get(type));
    }
  }

  /** Sets the template's attributes. */
  public void setAttributes(ckObjectTemplate template) {
    attributes.putAll(template.attributes);
  }

  public void destroy() {
    session.objects().remove(this);
  }
}
