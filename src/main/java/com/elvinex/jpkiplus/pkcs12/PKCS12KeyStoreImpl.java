/*
 * Keeps entries in memory by alias and converts them to and from a PFX only in store and load. Key
 * entries hold a Key or an encrypted PKCS#8 blob plus a chain; certificate entries hold a null key
 * and one certificate, so the key field alone tells the two apart. store tags each key and its
 * leaf certificate with the leaf's SHA-1 as local key id, and load uses those ids and issuer names
 * to rebuild the chains.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The KeyStore.PKCS12 of JCRYPTO: private keys with their certificate chains, and trusted
 * certificates. store writes a PFX whose keys are shrouded (PBE with SHA-1 and 3-key Triple-DES)
 * in a plain AuthenticatedSafe and whose certificates sit in a password-encrypted one; load reads
 * such files, and those of openssl pkcs12 -export -legacy.
 */
public class PKCS12KeyStoreImpl extends KeyStoreSpi {

	/** A key entry holds a key (or its EncryptedPrivateKeyInfo) and a chain, a certificate entry a chain of one. */
	private static class Entry {
		/**
		 * Holds a Key, a byte[] EncryptedPrivateKeyInfo, or null for a certificate entry.
		 */
		Object key;
		/**
		 * Never null: set stores an empty array in place of null.
		 */
		Certificate[] chain;
		/**
		 * Time the entry was set, so loaded entries carry the load time.
		 */
		Date date = new Date();
	}

	/**
	 * Insertion order decides both alias enumeration and bag order in store; putting an existing
	 * alias keeps its place.
	 */
	private Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	private static byte[] password(char[] password) throws Exception {
		// Password chars become UTF-8 bytes before the PKCS#12 pass phrase conversion.
		return PKCS_12.getPassPhraseBytes(new Buffer(new String(password).getBytes(StandardCharsets.UTF_8)));
	}

	public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
		Entry e = entries.get(alias);
		if (e == null || !(e.key instanceof byte[])) {
			// A missing alias gives null, a certificate entry casts null to null, and a stored Key
			// comes back without any password check.
			return e == null ? null : (Key)e.key;
		}
		try {
			byte[] p8 = new PassPhraseProtect().decode(password(password), (byte[])e.key);
			// Component 1 of PKCS#8 is the private key algorithm; its dotted OID is used as the
			// KeyFactory algorithm name.
			String alg = new AlgorithmIdentifier(BERCoder.decode(p8).getComponent(1)).getAlgorithm().toString();
			return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(p8));
		} catch (Exception x) {
			// A wrong password, a bad encoding and an unknown algorithm all end here, with the
			// cause kept.
			throw (UnrecoverableKeyException)new UnrecoverableKeyException("cannot recover the key of " + alias).initCause(x);
		}
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		Entry e = entries.get(alias);
		// Certificate entries give no chain; key entries give a copy, so callers cannot alter the
		// stored array.
		return e == null || e.key == null ? null : e.chain.clone();
	}

	public Certificate engineGetCertificate(String alias) {
		Entry e = entries.get(alias);
		// Works for both kinds of entry; a key entry set with no chain gives null.
		return e == null || e.chain.length == 0 ? null : e.chain[0];
	}

	public Date engineGetCreationDate(String alias) {
		Entry e = entries.get(alias);
		return e == null ? null : e.date;
	}

	private void set(String alias, Object key, Certificate[] chain) {
		Entry e = new Entry();
		e.key = key;
		e.chain = chain == null ? new Certificate[0] : chain.clone();
		entries.put(alias, e);
	}

	/**
	 * The password is ignored; store encrypts the key with the store password.
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		set(alias, key, chain);
	}

	/** The key is an EncryptedPrivateKeyInfo under the pass phrase the store is written with. */
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		set(alias, key.clone(), chain);
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		// A certificate may replace a certificate entry but not a key entry.
		if (engineIsKeyEntry(alias)) {
			throw new KeyStoreException(alias + " is a key entry");
		}
		set(alias, null, new Certificate[] {cert});
	}

	public void engineDeleteEntry(String alias) {
		entries.remove(alias);
	}

	public Enumeration<String> engineAliases() {
		return Collections.enumeration(new ArrayList<String>(entries.keySet()));
	}

	public boolean engineContainsAlias(String alias) {
		return entries.containsKey(alias);
	}

	public int engineSize() {
		return entries.size();
	}

	public boolean engineIsKeyEntry(String alias) {
		return entries.containsKey(alias) && entries.get(alias).key != null;
	}

	public boolean engineIsCertificateEntry(String alias) {
		return entries.containsKey(alias) && entries.get(alias).key == null;
	}

	public String engineGetCertificateAlias(Certificate cert) {
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			// Returns the first match in insertion order, key and certificate entries alike,
			// comparing only the chain heads.
			if (e.getValue().chain.length > 0 && e.getValue().chain[0].equals(cert)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static ASN1Object certBag(Certificate cert) throws Exception {
		ASN1Sequence value = new ASN1Sequence();
		value.addComponent(OIDs.x509Certificate);
		ASN1Object der = new ASN1OctetString(cert.getEncoded());
		// Wrapped as [0] EXPLICIT; load reaches the certificate through component 1 and then its
		// component 0.
		der.setExplicit(0);
		value.addComponent(der);
		return value;
	}

	public void engineStore(OutputStream out, char[] password) throws IOException {
		try {
			Buffer pass = new Buffer(new String(password).getBytes(StandardCharsets.UTF_8));
			SafeContents keys = new SafeContents();
			SafeContents certs = new SafeContents();
			for (Map.Entry<String, Entry> e : entries.entrySet()) {
				Entry entry = e.getValue();
				// Every entry needs at least one certificate here; an empty chain fails, and the
				// store reports an IOException.
				byte[] id = MessageDigest.getInstance("SHA-1").digest(entry.chain[0].getEncoded());
				if (entry.key != null) {
					// Blobs that are already encrypted are written as stored; other keys are
					// encrypted now with the store password.
					byte[] shrouded = entry.key instanceof byte[] ? (byte[])entry.key : new PassPhraseProtect().encode(
						password(password), ((Key)entry.key).getEncoded(), OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
					keys.addBag(OIDs.pkcs8ShroudedKeyBag, DERCoder.decode(shrouded), e.getKey(), id);
				}
				// Only key entries give their leaf a local key id, and load treats a named
				// certificate without one as a certificate entry. Chain tails get neither a name
				// nor an id.
				certs.addBag(OIDs.certBag, certBag(entry.chain[0]), e.getKey(), entry.key == null ? null : id);
				for (int i = 1; i < entry.chain.length; i++) {
					certs.addBag(OIDs.certBag, certBag(entry.chain[i]), null, null);
				}
			}
			PFX pfx = new PFX(pass);
			// Certificates go into a password-encrypted safe that is written first; keys, already
			// shrouded, go into a plain one.
			pfx.addAuthenticatedSafe(new AuthenticatedSafe(certs, pass, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC, 2048));
			pfx.addAuthenticatedSafe(new AuthenticatedSafe(keys));
			out.write(DERCoder.encode(pfx));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("PKCS12KeyStoreImpl::engineStore() " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a PFX. A key's chain starts with the certificate of its local key id and follows the
	 * issuers among the certificates; a named certificate with no key id is a certificate entry.
	 */
	public void engineLoad(InputStream in, char[] password) throws IOException {
		// The store is cleared first, so no earlier entries survive a load; a null stream leaves
		// it empty.
		entries.clear();
		if (in == null) {
			return;
		}
		try {
			PFX pfx = new PFX(new Buffer(new String(password).getBytes(StandardCharsets.UTF_8)));
			pfx.fromASN1Object(BERCoder.decode(in.readAllBytes()));
			List<Object[]> keys = new ArrayList<Object[]>();
			List<Object[]> certs = new ArrayList<Object[]>();
			for (int s = 0; s < pfx.getNumberOfAuthenticatedSafes(); s++) {
				SafeContents sc = pfx.getAuthenticatedSafe(s).getSafeContents();
				for (int i = 0; i < sc.getNumberOfBags(); i++) {
					// Bag record: friendly name, local key id, then the certificate or the
					// decrypted PKCS#8 key.
					Object[] bag = {sc.getFriendlyName(i), sc.getLocalKeyId(i), null};
					if (sc.getBagType(i).equals(OIDs.certBag)) {
						bag[2] = new JCRYPTO_X509Certificate(((ASN1OctetString)sc.getBagValue(i).getComponent(1).getComponent(0)).getValue());
						certs.add(bag);
					} else if (sc.getBagType(i).equals(OIDs.pkcs8ShroudedKeyBag) || sc.getBagType(i).equals(OIDs.keyBag)) {
						byte[] value = DERCoder.encode(sc.getBagValue(i));
						// keyBag values are plain PKCS#8 already; shrouded ones are decrypted with
						// the load password.
						bag[2] = sc.getBagType(i).equals(OIDs.keyBag) ? value : new PassPhraseProtect().decode(password(password), value);
						keys.add(bag);
					}
				}
			}
			for (Object[] key : keys) {
				List<Certificate> chain = new ArrayList<Certificate>();
				for (Object[] c : certs) {
					// Arrays.equals counts two null ids as equal, so a key bag without an id
					// gathers every certificate without one.
					if (Arrays.equals((byte[])key[1], (byte[])c[1])) {
						chain.add((Certificate)c[2]);
					}
				}
				for (int i = 0; i < chain.size() && i < certs.size(); i++) {
					X509Certificate last = (X509Certificate)chain.get(chain.size() - 1);
					for (Object[] c : certs) {
						X509Certificate issuer = (X509Certificate)c[2];
						if (!chain.contains(issuer) && issuer.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
							chain.add(issuer);
							break;
						}
					}
				}
				// Unnamed keys get an alias from the current entry count, such as key0 for the
				// first key loaded into an empty store.
				String alg = new AlgorithmIdentifier(BERCoder.decode((byte[])key[2]).getComponent(1)).getAlgorithm().toString();
				set(key[0] == null ? "key" + entries.size() : (String)key[0],
					KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec((byte[])key[2])),
					chain.toArray(new Certificate[0]));
			}
			for (Object[] c : certs) {
				// Named certificates with no local key id become certificate entries, added after
				// all the keys.
				if (c[0] != null && c[1] == null) {
					set((String)c[0], null, new Certificate[] {(Certificate)c[2]});
				}
			}
		} catch (Exception e) {
			// An UnrecoverableKeyException cause marks the failure as a possible wrong password,
			// as callers of KeyStore.load expect.
			throw new IOException("PKCS12KeyStoreImpl::engineLoad() " + e.getMessage(),
				new UnrecoverableKeyException(e.getMessage()).initCause(e));
		}
	}
}
