/*
 * Turns a list of AuthenticatedSafe objects into a PFX and back. toASN1Object DER-encodes the
 * safes, MACs that encoding under a fresh salt and wraps it as data. fromASN1Object checks the MAC
 * over the data bytes, then decodes them and replaces the safes. The pass phrase and
 * authentication key are fixed at construction, and parsing hands this PFX to each safe it
 * creates.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.content.Data;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PFX ::= SEQUENCE { version 3, authSafe ContentInfo (data), macData }: the AuthenticatedSafe
 * entries as data, kept whole by an HMAC-SHA1 whose key the PKCS#12 key derivation makes from
 * the pass phrase. The pass phrase also decrypts encrypted entries, the authentication private
 * key enveloped ones.
 */
public class PFX implements ASN1Interface {

	/**
	 * Raw Vector of AuthenticatedSafe; index order is the order in which the safes are written.
	 */
	private Vector safes = new Vector();
	private Buffer passPhrase;
	private PrivateKey authenticationKey;

	public PFX(Buffer passPhrase) {
		this(passPhrase, null);
	}

	public PFX(Buffer passPhrase, PrivateKey authenticationKey) {
		this.passPhrase = passPhrase;
		this.authenticationKey = authenticationKey;
	}

	public void addAuthenticatedSafe(AuthenticatedSafe safe) {
		safes.addElement(safe);
	}

	public int getNumberOfAuthenticatedSafes() {
		return safes.size();
	}

	public AuthenticatedSafe getAuthenticatedSafe(int index) {
		return (AuthenticatedSafe)safes.elementAt(index);
	}

	public Buffer getEncryptPassPhrase() {
		return passPhrase;
	}

	public PrivateKey getAuthenticationPrivateKey() {
		return authenticationKey;
	}

	private byte[] mac(byte[] content, byte[] salt, int iterations) throws ASN1Exception {
		try {
			// Derives a 20-byte key, the size of an SHA-1 output, from the pass phrase, salt and
			// iteration count.
			byte[] key = new PassPhraseProtect().generateMaterialPKCS12(PKCS_12.getPassPhraseBytes(passPhrase),
				salt, iterations, (byte)3, 20, -1, false);
			Mac hmac = Mac.getInstance("HmacSHA1");
			hmac.init(new SecretKeySpec(key, "HmacSHA1"));
			return hmac.doFinal(content);
		} catch (Exception e) {
			// Any derivation or HMAC failure is reported as an ASN.1 error.
			throw new ASN1Exception("PFX - MAC", e);
		}
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Sequence authSafe = new ASN1Sequence();
		for (int i = 0; i < safes.size(); i++) {
			authSafe.addComponent(getAuthenticatedSafe(i).toASN1Object());
		}
		byte[] content;
		try {
			content = DERCoder.encode(authSafe);
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}
		// A new random salt is drawn on every call, so two encodings of the same safes differ in
		// salt and MAC.
		byte[] salt = new byte[8];
		prng.DefaultRandom.nextBytes(salt);
		ASN1Sequence digestInfo = new ASN1Sequence();
		digestInfo.addComponent(new AlgorithmIdentifier(OIDs.sha1, new ASN1Null()));
		// The count used here must equal the one stored in macData, since readers derive the key
		// from the stored value.
		digestInfo.addComponent(new ASN1OctetString(mac(content, salt, 2048)));
		ASN1Sequence macData = new ASN1Sequence();
		macData.addComponent(digestInfo);
		macData.addComponent(new ASN1OctetString(salt));
		macData.addComponent(new ASN1Integer(2048));
		ASN1Sequence pfx = new ASN1Sequence();
		pfx.addComponent(new ASN1Integer(3));
		// Content is carried as data; the MAC covers exactly these DER bytes.
		pfx.addComponent(new Data(content).toASN1Object());
		pfx.addComponent(macData);
		return pfx;
	}

	/**
	 * Reads a PFX, refusing it when its MAC does not check out with the pass phrase.
	 */
	public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
		Data data = new Data();
		data.fromASN1Object(obj.getComponent(1));
		byte[] content = data.getData();
		// A PFX without macData is read without any check.
		if (obj.getNumberOfComponents() > 2) {
			ASN1Object macData = obj.getComponent(2);
			byte[] salt = ((ASN1OctetString)macData.getComponent(1)).getValue();
			// A missing iteration count means 1.
			int iterations = macData.getNumberOfComponents() > 2 ? ((ASN1Integer)macData.getComponent(2)).getIntValue() : 1;
			// Component 0 of macData is the digestInfo, whose component 1 holds the stored MAC;
			// isEqual compares the two arrays in full.
			if (!MessageDigest.isEqual(((ASN1OctetString)macData.getComponent(0).getComponent(1)).getValue(),
				mac(content, salt, iterations))) {
				throw new ASN1Exception("PFX::fromASN1Object() - the MAC does not match: wrong pass phrase or altered content");
			}
		}
		ASN1Object authSafe;
		try {
			authSafe = BERCoder.decode(content);
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}
		// Existing safes are dropped only after the MAC check and the decode succeed, so a failed
		// read keeps the old list.
		safes.removeAllElements();
		for (int i = 0; i < authSafe.getNumberOfComponents(); i++) {
			addAuthenticatedSafe(new AuthenticatedSafe(authSafe.getComponent(i), this));
		}
	}
}
