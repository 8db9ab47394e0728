package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.PasswordConverter;
import org.bouncycastle.jcajce.PBKDF1Key;
import org.bouncycastle.jcajce.PKCS12Key;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseSecretKeyFactory;

/**
 * The secret key factory of every PBE algorithm: a PBEKeySpec gives a key that holds the password
 * only, and each PBE cipher derives its own key and IV from it with the salt and iteration count.
 */
public class JCRYPTO_PBEKeyFactory extends BaseSecretKeyFactory {

	public JCRYPTO_PBEKeyFactory() {
		super("PBE", null);
	}

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (keySpec instanceof PBEKeySpec) {
			return new PBKDF1Key(((PBEKeySpec)keySpec).getPassword(), PasswordConverter.ASCII);
		}
		return super.engineGenerateSecret(keySpec);
	}

	/**
	 * The password key in the form a PKCS#12 PBE cipher derives from.
	 */
	public static Key toPKCS12(Key key) {
		return key instanceof PBKDF1Key ? new PKCS12Key(((PBKDF1Key)key).getPassword()) : key;
	}
}
