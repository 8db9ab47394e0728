package com.elvinex.pkcs11.provider.session;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.capability.MechanismList;
import com.elvinex.pkcs11.provider.capability.TokenCapabilities;

import java.security.ProviderException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * A session on the token in a slot of a PKCS#11 library.
 */
public class pkcs11Session {

  private ckSession session;

  public pkcs11Session(String lib, int nSlot) throws PKCS11Exception {
    try {
      session = ckSession.open(lib, nSlot);
    } catch (ckException e) {
      throw new PKCS11Exception("cannot open a session on slot " + nSlot + " of " + lib, e);
    }
  }

  public ckSession getckSession() {
    return session;
  }

  public TokenCapabilities getTokenCapabilities() {
    return new TokenCapabilities(new MechanismList(session.getMechanismList()));
  }

  /** The objects on the token that match the template. */
  public List<ckObject> find(ckObjectTemplate template) {
    List<ckObject> found = new ArrayList<ckObject>();
    session.findInit(template);
    for (ckObject o = session.findNext(); o != null; o = session.findNext()) {
      found.add(o);
    }
    session.findFinal();
    return found;
  }

  /** The value of one attribute of the object. */
  public static Object attribute(ckObject o, int type) throws ckException {
    ckObjectTemplate t = new ckObjectTemplate();
    t.add(type, null);
    o.getAttributes(t);
    return t.get(type);
  }

  /** The current session of the installed JCRYPTO_PKCS11 provider, which its engines work on. */
  public static pkcs11Session current() {
    JCRYPTO_PKCS11 p = (JCRYPTO_PKCS11) Security.getProvider("JCRYPTO_PKCS11");
    if (p == null || p.getCurrentSession() == null) {
      throw new ProviderException("JCRYPTO_PKCS11 is not installed or has no session");
    }
    return p.getCurrentSession();
  }
}
