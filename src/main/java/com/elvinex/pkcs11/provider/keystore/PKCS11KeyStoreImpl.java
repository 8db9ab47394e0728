/*
 * Turns KeyStoreSpi calls into searches of the current session, each built by find from an object
 * class and an optional label and ID. A key entry is reached through the certificates labelled
 * with the alias: the first one's CKA_ID selects the private key, and when there are none the key
 * is looked up by label. Setting a key entry relabels the key already on the token and writes each
 * chain certificate as a new object carrying the key's ID. Every query searches the token again,
 * since nothing is cached.
 */
package com.elvinex.pkcs11.provider.keystore;

import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The KeyStore.PKCS11 of JCRYPTO, on the current session of JCRYPTO_PKCS11: the token's private
 * keys and the certificates stored with them, their CKA_LABEL the alias and their CKA_ID the link
 * between a key and its chain. Entries are token objects, so store and load change nothing.
 */
public class PKCS11KeyStoreImpl extends KeyStoreSpi {

  /**
   * Label and ID narrow the search only when they are not null.
   */
  private static List<ckObject> find(int objectClass, String label, byte[] id) {
    ckObjectTemplate t = new ckObjectTemplate();
    t.add(ckObjectTemplate.CKA_CLASS, objectClass);
    if (label != null) {
      t.addLabel(label);
    }
    if (id != null) {
      t.addID(id);
    }
    return pkcs11Session.current().find(t);
  }

  private static List<ckObject> certificates(String alias) {
    return find(ckObjectTemplate.CKO_CERTIFICATE, alias, null);
  }

  public Key engineGetKey(String alias, char[] password) {
    List<ckObject> certs = certificates(alias);
    // The first certificate the session returns supplies the ID.
    byte[] id = certs.isEmpty() ? null : (byte[]) certs.get(0).get(ckObjectTemplate.CKA_ID);
    // With no certificates the key is found by label. A certificate with no ID gives an empty list
    // and so no key, and one with an ID finds the key by that ID whatever its label.
    List<ckObject> keys = certs.isEmpty() ? find(ckObjectTemplate.CKO_PRIVATE_KEY, alias, null)
        : id == null ? certs.subList(0, 0) : find(ckObjectTemplate.CKO_PRIVATE_KEY, null, id);
    try {
      // A failed cast or attribute read gives null, so engineIsKeyEntry returns false for such an
      // alias.
      return keys.isEmpty() ? null : new PKCS11_RSA_PrivateKeyHolder((ckRSAPrivateKey) keys.get(0));
    } catch (Exception e) {
      return null;
    }
  }

  public Certificate[] engineGetCertificateChain(String alias) {
    // Only key entries have chains; a certificate entry gives null.
    if (!engineIsKeyEntry(alias)) {
      return null;
    }
    List<Certificate> chain = new ArrayList<Certificate>();
    // The chain is in the session's search order, and one certificate that cannot be decoded makes
    // the whole result null.
    for (ckObject c : certificates(alias)) {
      try {
        chain.add(new JCRYPTO_X509Certificate((byte[]) c.get(ckObjectTemplate.CKA_VALUE)));
      } catch (Exception e) {
        return null;
      }
    }
    return chain.isEmpty() ? null : chain.toArray(new Certificate[0]);
  }

  public Certificate engineGetCertificate(String alias) {
    try {
      List<ckObject> certs = certificates(alias);
      return certs.isEmpty() ? null : new JCRYPTO_X509Certificate((byte[]) certs.get(0).get(ckObjectTemplate.CKA_VALUE));
    } catch (Exception e) {
      return null;
    }
  }

  public Date engineGetCreationDate(String alias) {
    // No creation date is kept on the token.
    return null;
  }

  private void addCertificate(String alias, Certificate cert, byte[] id) throws KeyStoreException {
    ckObjectTemplate t = new ckObjectTemplate(true);
    t.add(ckObjectTemplate.CKA_CLASS, ckObjectTemplate.CKO_CERTIFICATE);
    t.addLabel(alias);
    t.addID(id);
    try {
      t.addValue(cert.getEncoded());
    } catch (Exception e) {
      throw new KeyStoreException(e);
    }
    // Each call creates a new token object, which is why callers delete by alias first.
    pkcs11Session.current().getckSession().createObject(t);
  }

  /** Stores the chain of a token key under the alias, its new label; the key is already on the token. */
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException {
    // Only holders are accepted, and the password is not used.
    if (!(key instanceof PKCS11_RSA_PrivateKeyHolder)) {
      throw new KeyStoreException("only token keys are kept on the token");
    }
    // Removes the old certificates under the alias, so setting an entry again replaces the chain.
    engineDeleteEntry(alias);
    ckObjectTemplate label = new ckObjectTemplate();
    label.addLabel(alias);
    ((PKCS11_RSA_PrivateKeyHolder) key).getKey().setAttributes(label);
    // Each certificate gets the alias and the key's CKA_ID taken from getEncoded, which ties it to
    // the key for engineGetKey.
    for (Certificate c : chain) {
      addCertificate(alias, c, key.getEncoded());
    }
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
    // Encoded key bytes are refused, since keys here must already be on the token.
    throw new KeyStoreException("only token keys are kept on the token");
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    // Stored with no ID, so engineGetKey finds the certificate, takes the empty-list branch and
    // returns null; this makes it a certificate entry.
    engineDeleteEntry(alias);
    addCertificate(alias, cert, null);
  }

  public void engineDeleteEntry(String alias) {
    // Only certificates are destroyed, so a private key with the same label keeps the alias
    // listed.
    for (ckObject c : certificates(alias)) {
      c.destroy();
    }
  }

  public Enumeration<String> engineAliases() {
    Set<String> aliases = new LinkedHashSet<String>();
    // Key labels come first and then certificate labels; the LinkedHashSet keeps first-seen order
    // and drops repeats, so a key and its certificates under one label count once.
    for (int objectClass : new int[] {ckObjectTemplate.CKO_PRIVATE_KEY, ckObjectTemplate.CKO_CERTIFICATE}) {
      for (ckObject o : find(objectClass, null, null)) {
        // Objects without a label are left out.
        if (o.get(ckObjectTemplate.CKA_LABEL) != null) {
          aliases.add((String) o.get(ckObjectTemplate.CKA_LABEL));
        }
      }
    }
    return Collections.enumeration(aliases);
  }

  public boolean engineContainsAlias(String alias) {
    // Rebuilds the alias set from the token on each call, as engineSize does.
    return Collections.list(engineAliases()).contains(alias);
  }

  public int engineSize() {
    return Collections.list(engineAliases()).size();
  }

  public boolean engineIsKeyEntry(String alias) {
    // True only when engineGetKey produces a holder for the alias.
    return engineGetKey(alias, null) != null;
  }

  public boolean engineIsCertificateEntry(String alias) {
    // A label that has certificates but gives no key.
    return !engineIsKeyEntry(alias) && !certificates(alias).isEmpty();
  }

  public String engineGetCertificateAlias(Certificate cert) {
    for (String alias : Collections.list(engineAliases())) {
      // Only the first certificate of each alias is compared, in alias order.
      if (cert.equals(engineGetCertificate(alias))) {
        return alias;
      }
    }
    return null;
  }

  public void engineStore(OutputStream stream, char[] password) {
  }

  public void engineLoad(InputStream stream, char[] password) {
    // The stream and password are not read; only pkcs11Session.current() is called, and its result
    // is not used.
    pkcs11Session.current();
  }
}
