/*
 * Represents one PKCS#12 authenticated-safe entry: a SafeContents wrapped as plain data, as
 * password-encrypted data, or as enveloped data for a certificate holder. Each encoding
 * constructor fixes the mode and stores the material that mode needs, and toASN1Object picks the
 * wrapping by mode. The parsing constructor stores the owning PFX before it calls fromASN1Object,
 * because the encrypted and enveloped branches take the passphrase or the private key from it.
 * After parsing, the SafeContents records the protection algorithm, or null when unencrypted.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.EnvelopedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.cert.X509Certificate;

public class AuthenticatedSafe implements ASN1Interface {

	/**
	 * Mode values are set by a constructor or by fromASN1Object, and toASN1Object throws for any
	 * other value.
	 */
	public static final int UNENCRYPTED = 1;
	public static final int ENCRYPTED = 2;
	public static final int ENVELOPED = 3;


	private SafeContents safeContents = null;
	private int mode = UNENCRYPTED;
	private X509Certificate certificate = null;
	private Buffer passPhrase = null;
	/**
	 * Stays -1 unless the encrypting constructor sets it, and it is read only in the ENCRYPTED
	 * branch of toASN1Object.
	 */
	private int iterationCount = -1;
	/**
	 * Default PBE algorithm, overridden by the encrypting constructor and replaced by the
	 * algorithm found when encrypted data is parsed.
	 */
	private ASN1ObjectIdentifier algorithm = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
	private PFX pfx = null;
	
	public AuthenticatedSafe(ASN1Object o, PFX pfx) throws ASN1Exception{
		this.pfx = pfx;
		// The pfx must be assigned first because fromASN1Object reads it for encrypted and
		// enveloped input; a null pfx works only for plain data.
		fromASN1Object(o);
	}
	
	public AuthenticatedSafe(SafeContents safeContents){
		this.safeContents = safeContents;
		this.mode = UNENCRYPTED;
	}
	
	public AuthenticatedSafe(SafeContents safeContents, 
							 Buffer passPhrase, 
							 ASN1ObjectIdentifier algorithm, 
							 int iterationCount){
		this.iterationCount = iterationCount;
		this.safeContents = safeContents;
		this.passPhrase = passPhrase;
		this.algorithm = algorithm;
		this.mode = ENCRYPTED;
	}
	
	public AuthenticatedSafe(SafeContents safeContents, X509Certificate cert){
		this.safeContents = safeContents;
		this.certificate = cert;
		this.mode = ENVELOPED;
	}
	
	public void fromASN1Object(ASN1Object obj) throws ASN1Exception{
		ASN1Object newObj;
		
		// A null object leaves every field unchanged, so safeContents may stay null.
		if (obj == null){
			return;
		}
		
		ASN1Sequence authSafe = (ASN1Sequence)obj;
		
		//check content type in authsafe.  Three possibilities:
		//1. data
		//2. encrypteddata
		//3. enveloped
		if (authSafe.getComponent(0).equals(OIDs.data)){
			//content is unencrypted
			try{
				// First tries the [0] wrapper as an explicit tag; if that fails, the fallback
				// reads the octet string straight out of the context-specific object, which covers
				// the implicit form.
				safeContents = new SafeContents(BERCoder.decode(((ASN1OctetString)DERCoder.decodeExplicit(authSafe.getComponent(1))).getValue()));
			}catch (Exception e1){
				try{
					safeContents = new SafeContents(BERCoder.decode(((ASN1OctetString)((ASN1ContextSpecific)authSafe.getComponent(1)).getValue()).getValue()));
				}catch (Exception e2){
					throw new ASN1Exception(e2);
				}
			}
			this.mode = UNENCRYPTED;
			// A null protection algorithm marks the contents as unprotected, in contrast to the
			// algorithm recorded in the encrypted branch.
			this.safeContents.setProtectionAlgorithm(null);
		}else if (authSafe.getComponent(0).equals(OIDs.encryptedData)){
			//content is encrypted
			
			//try to decrypt the encrypted authsafe data
			//decodeExplicit or take the value depending on whether the tag was explicit or implicit
			ASN1Sequence encryptedAuthSafe = null;
			try{
				newObj = DERCoder.decodeExplicit(authSafe.getComponent(1));
				encryptedAuthSafe = (ASN1Sequence)newObj.getComponent(1);
			}catch (Exception th){
				// In both forms, component 1 of the EncryptedData sequence is the encrypted
				// content info that follows the version.
				encryptedAuthSafe = (ASN1Sequence)((ASN1ContextSpecific)authSafe.getComponent(1)).getValue().getComponent(1);
			}
			//the algorithm identifier moves to index 1 when three components are present
			int startIndex = 0;
			if (encryptedAuthSafe.getNumberOfComponents() == 3){
				startIndex++;
			}
			this.algorithm = new AlgorithmIdentifier(encryptedAuthSafe.getComponent(startIndex)).getAlgorithm();
			// The passphrase is also kept so that a later toASN1Object call in ENCRYPTED mode can
			// encrypt with it.
			passPhrase = pfx.getEncryptPassPhrase();
			this.mode = ENCRYPTED;
			try{
				// The whole encrypted content info is re-encoded and passed to PKCS_12.decode with
				// the PFX passphrase, and the returned bytes are then BER-decoded as the
				// SafeContents.
				byte[] encrypted = PKCS_12.decode(pfx.getEncryptPassPhrase(), DERCoder.encode(encryptedAuthSafe));
				this.safeContents = new SafeContents(BERCoder.decode(encrypted));
				this.safeContents.setProtectionAlgorithm(algorithm);
			}catch (Exception e){
				throw new ASN1Exception("AuthenticatedSafe::fromASN1Object()", e);
			}
		}else{
			//content is enveloped
			EnvelopedData ed = new EnvelopedData();
			ed.setPrivateKeyAndCertificate(pfx.getAuthenticationPrivateKey(), null);
			ed.fromASN1Object(authSafe);
			this.mode = ENVELOPED;
			try{
				this.safeContents = new SafeContents(BERCoder.decode(ed.getContent().getData()));
			}catch (CoderException e){
				throw new ASN1Exception("AuthenticatedSafe::fromASN1Object()", e);
			}
		}
	}
	
	int getMode(){
		return mode;
	}
	
	public SafeContents getSafeContents(){
		return safeContents;
	}
	
	void setPassPhrase(Buffer passphrase){
		this.passPhrase = passphrase;
	}
	
	public ASN1Object toASN1Object() throws ASN1Exception{
		try{
			ASN1Object result;
			switch (mode){
				case UNENCRYPTED:
					// Plain mode DER-encodes the SafeContents and wraps the bytes in a Data
					// content info.
					result = (new Data(DERCoder.encode(safeContents.toASN1Object()))).toASN1Object();
					break;
				case ENCRYPTED:
					byte[] content = DERCoder.encode(safeContents.toASN1Object());
					// The SafeContents are encrypted with the stored algorithm and iteration
					// count, and the output is already encoded, so it is attached to an empty
					// sequence through setBERBytes instead of being rebuilt.
					byte[] encryptedContent = (new PassPhraseProtect()).encodePKCS12(PKCS_12.getPassPhraseBytes(passPhrase), content, algorithm, 1, iterationCount);
					result = new ASN1Sequence();
					result.setBERBytes(encryptedContent);
					
					//put this all in a content info object
					ASN1Sequence contentInfo = new ASN1Sequence();
					contentInfo.addComponent(OIDs.encryptedData);
					ASN1Sequence encryptedData = new ASN1Sequence();
					// Builds EncryptedData as version 0 followed by the encrypted content info.
					encryptedData.addComponent(new ASN1Integer(0));
					encryptedData.addComponent(result);
					contentInfo.addComponent(encryptedData);
					// Marks component 1, the EncryptedData, as explicitly tagged [0], which is the
					// form fromASN1Object tries first.
					contentInfo.setComponentExplicit(1, 0);
					
					result = contentInfo;
					break;
					
				case ENVELOPED:
					// The certificate must be a JCRYPTO_X509Certificate, and any other
					// X509Certificate fails this cast and is rethrown as an ASN1Exception.
					EnvelopedData ed = new EnvelopedData((JCRYPTO_X509Certificate)certificate);
					ed.setContent(new Data(DERCoder.encode(safeContents.toASN1Object())));
					result = ed.toASN1Object();
					break;
				default:
					throw new ASN1Exception("AuthenticatedSafe::toASN1Object() - Unknown mode "+mode);
			}
			return result;
		}catch (Exception e){
			// Every failure, including the unknown-mode exception, is wrapped again here, so
			// callers always receive an ASN1Exception.
			throw new ASN1Exception("AuthenticatedSafe::toASN1Object()", e);
		}
	}
	
	public String toString(){
		String result = "";
		result += "AuthenticatedSafe ::= SafeContents\n";
		// Only the contents are printed, so the mode and protection details do not appear in the
		// output.
		result += safeContents.toString();
		return result;
	}
}
