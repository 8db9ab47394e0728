/*
 * Encrypts and decrypts byte messages under a passphrase with PBE algorithms chosen by object
 * identifier, checks passphrase strength and reads a passphrase from the console. Each encode and
 * decode path calls setUpCipherAndHash to pick cipher, digest, key length and scheme. It then
 * derives key, IV, salt and iteration count into instance fields by the PKCS #12 or PKCS #5
 * routine, and reads them back through getSecretKey and getIV for Cipher.init. Output is a DER
 * sequence, a DER header followed by raw ciphertext, or bare ciphertext. Every call overwrites
 * these fields, so the steps must run in that order on one instance.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PassPhraseProtect
{
   /**
    * Scheme tags held in scheme; setUpCipherAndHash assigns them, and the encode and decode
    * methods take the PKCS #12 path only for PKCS12_SCHEME, treating any other value as PKCS #5.
    */
   private static int PKCS5_SCHEME = 5;
   private static int PKCS12_SCHEME = 12;

   /**
    * Cipher kind codes held in cipherType. They decide whether an IV is derived (not for RC4),
    * whether parity is set on the key, and which JCE key name and parameter spec getSecretKey and
    * getIV build.
    */
   private static int DES_TYPE = 1;
   private static int RC4_TYPE = 2;
   private static int RC2_128_TYPE = 3;
   private static int RC2_40_TYPE = 4;
   private static int DESEDE_TYPE = 5;

   /**
    * Shortest passphrase, in chars, that checkPassPhrase accepts at any strength.
    */
   private static int MIN_PASS_LENGTH = 8;

   /**
    * Replaced by setUpCipherAndHash on every encode and decode, so the constructor's choice only
    * matters to a caller who derives material without running that setup.
    */
   private MessageDigest hash = null;
   private Cipher cipher = null;
   /**
    * Number of key bytes requested under id 1 from generateMaterialPKCS12, set per OID: 24 or 16
    * for triple DES, 16 or 5 for RC4 and RC2, 8 for DES.
    */
   private int keyLength = 0;
   private int scheme = PKCS12_SCHEME;
   private int cipherType = DES_TYPE;
   /**
    * digestBits sets the size of each chunk that generateMaterialPKCS12 produces, and blockBits
    * the 64-byte block to which salt and password are padded and in which its additions work.
    * digestBits only ever holds 160 and blockBits 512, so that method always works in 20-byte
    * chunks and 64-byte blocks.
    */
   private int digestBits = 160;
   private int blockBits = 512;

   /**
    * Salt, key and IV from the last derivation, filled by the key-generation methods and read by
    * getSalt, getSecretKey and getIV; they stay null until a derivation has run.
    */
   Buffer salt, key, iv;
    
   /**
    * Iteration count actually used by the last derivation, after -1 has been replaced by 1000; the
    * encode methods write this value into their output parameters.
    */
   int iterations = 0;

   /**
    * Byte sizes for the PKCS #5 path, where an 8-byte key and an 8-byte IV are cut from one digest
    * and new encodings get an 8-byte salt.
    */
   public final static int IV_SIZE = 8;
   public final static int SALT_SIZE = 8;
   public final static int KEY_SIZE = 8;

   /**
    * Strength levels for checkPassPhrase; any value other than LOW or MEDIUM is checked as HIGH.
    */
   public final static int LOW = 1;
   public final static int MEDIUM = 2;
   public final static int HIGH = 3;

   // constructors
   
   public PassPhraseProtect() throws NoSuchAlgorithmException
   {
      hash = MessageDigest.getInstance("SHA1");
   }

   
   /**
    * algorithm is a MessageDigest name; NoSuchAlgorithmException propagates when no provider
    * offers it.
    */
   public PassPhraseProtect(String algorithm) throws NoSuchAlgorithmException
   {
      hash = MessageDigest.getInstance(algorithm);
   }

   
   // static method to check the strength of a passphrase

   public static boolean checkPassPhrase(String passphrase, int strength)
   {
      // A passphrase under 8 chars fails at every level, and LOW accepts anything long enough.
      // MEDIUM and HIGH reject a passphrase equal to its own lower-case or upper-case form, which
      // also rejects one with no cased letters. Scanning left to right, MEDIUM passes at the first
      // ASCII digit, and HIGH once both a digit and a char that is neither ASCII letter nor digit
      // have been seen. E.g. "Passw0rd" passes MEDIUM but not HIGH, while "Passw0rd!" passes HIGH.
      boolean ok = false;
      char c;
      boolean symFound = false;
      
      if (passphrase.length() < MIN_PASS_LENGTH)
      {
         return ok;
      }
      else if (strength == LOW)
      {
         ok = true;
      }
      else
      {
         boolean numFound = false;

         String lc = passphrase.toLowerCase();
         String uc = passphrase.toUpperCase();
      
         if (passphrase.equals(lc) || passphrase.equals(uc))
         {
            return ok;
         }

         // Letters outside a-z and A-Z, such as accented ones, fall through to the symbol case.
         for (int i=0; i < passphrase.length(); i++)
         {
            c = passphrase.charAt(i);

            if ((c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z'))
            {
               continue;
            }
            else if (c >= '0' && c <= '9')
            {
               numFound = true;
            }
            else
            {
               symFound = true;
            }

            if (strength == MEDIUM && numFound)
            {
               return true;
            }
            else if (numFound && symFound)
            {
               return true;
            }
         }
      }

      return ok;
   }

   /**
    * Builds lenInBits/8 bytes by repeating msg and cutting the last copy short. E.g. a 20-byte
    * digest stretched to 512 bits gives 64 bytes: three full copies (60 bytes) plus its first 4
    * bytes. msg must be non-empty, since reps divides by its length and a zero length throws
    * ArithmeticException.
    */
   private byte[] repeatToLength(byte[] msg, int lenInBits)
   {
      int lenInBytes = lenInBits/8;
      byte[] rm = new byte[lenInBytes];
      int reps = lenInBytes/msg.length;

      for (int i = 0; i < reps; i++)
      {
         System.arraycopy(msg, 0, rm, i*msg.length, msg.length);
      }

      // Copies the leftover partial repetition; its length is zero when msg length divides the
      // target evenly.
      System.arraycopy(msg, 0, rm, reps*msg.length,
                       lenInBytes-(reps*msg.length));
      
      return rm;
   }

   /**
    * Fresh salt from the library's default PRNG. New encodings ask for the digest length on the
    * PKCS #12 path (20 bytes for SHA-1) and for SALT_SIZE on the PKCS #5 path.
    */
   private byte[] newSalt(int length)
   {
      byte[] s = new byte[length];
      prng.DefaultRandom.nextBytes(s);
      return s;
   }
   

   // decoding with PBE AlgorithmIdentifier
   
   public byte[] decode(byte[] password, ASN1Object pbe)
      throws PKCSException
   {
      // Expects a sequence of two components, AlgorithmIdentifier then encrypted content, or of
      // three with the first skipped, matching the output of encode and of encodePKCS12 (led by a
      // content-type OID). The AlgorithmIdentifier parameters must be a sequence of salt octet
      // string then iteration integer. A component of the wrong type surfaces as
      // ClassCastException, not PKCSException.
      try
      {
         byte[] decMessage = null;
         ASN1Sequence da = (ASN1Sequence)pbe;
         byte[] salt = null;
         int iter = 0;
         int daPtr;
         
         if (da.getNumberOfComponents() == 3) daPtr = 1;
         else daPtr = 0;

         AlgorithmIdentifier ai = new AlgorithmIdentifier(da.getComponent(daPtr++));

         ASN1ObjectIdentifier algOID = ai.getAlgorithm();
         ASN1Sequence ps = (ASN1Sequence)ai.getParameters();

         ASN1OctetString o =
            (ASN1OctetString)ps.getComponent(0);
         
         salt = o.getValue();
         ASN1Integer i = (ASN1Integer)ps.getComponent(1);
         iter = i.getIntValue();
         // The ciphertext may carry an implicit tag, as the [0] written by encodePKCS12 does, so
         // it is decoded as an OCTET STRING with its tag overridden.
         byte[] msg = ((ASN1OctetString)DERCoder.decodeImplicit(da.getComponent(daPtr), ASN1.OCTET_STRING)).getValue();
         SecretKey key = null;
         AlgorithmParameterSpec iv = null;
         
         // Must come before derivation, since it sets keyLength, cipherType, hash and scheme,
         // which the key-generation methods and the RC4 branch below read.
         setUpCipherAndHash(algOID);

         if (scheme == PKCS12_SCHEME)
         {
            // A limit of -1 keeps the stored salt whole, and false uses it as stored rather than
            // hashing it first.
            generateKeyMaterialPKCS12(password, salt, iter, -1, false);
         }
         else
         {
            // drop a trailing two-byte null terminator from the password
            byte[] padPassword = null;

            // This path reads the last two bytes, so it needs a password of at least two bytes. A
            // password ending in two zero bytes loses them before hashing, as in encodePKCS12;
            // e.g. {'a',0,'b',0,0,0} becomes {'a',0,'b',0}.
            if (password[password.length-1] == 0 &&
                password[password.length-2] == 0)
            {
               padPassword = new byte[password.length-2];
               System.arraycopy(password, 0, padPassword, 0, padPassword.length);
            }
            else
            {
               padPassword = password;
            }
            
            generateKeyMaterialPKCS5(new Buffer(padPassword), salt, iter);
         }

         key = this.getSecretKey();
         
         // RC4 is a stream cipher with no IV, so it is initialised with the key alone; block
         // ciphers also get the derived IV.
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.DECRYPT_MODE, key);
         }
         else
         {
            iv = this.getIV();
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
         }
         
         // With CBC and PKCS5Padding, a wrong password usually fails the padding check and shows
         // as BadPaddingException, wrapped below as PKCSException.
         decMessage = cipher.doFinal(msg);

         return decMessage;
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
   }
   

   // decoding with PBE AlgorithmIdentifier in DER

   public byte[] decode(byte[] password, byte[] pbe)
      throws PKCSException
   {
      // Parses the BER bytes and passes the resulting object to the object overload; only the
      // parse error is wrapped here, and any other error comes from that overload.
      try
      {
         
         return decode(password, BERCoder.decode(pbe));
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
   }
   
   
   // public method to decode a message in PSE form

   public byte[] decodePSE(byte[] password, byte[] pse)
      throws PKCSException
   {
      // Delegates to the V3 form, which expects a DER parameter header followed by raw ciphertext.
      return decodePSEV3(password, pse);
   }

   
   public byte[] decodePSEV3(byte[] password, byte[] pse)
      throws PKCSException
   {
      // Reverses encodePSE: the input starts with a DER sequence of an optional leading component,
      // the PBE OID and a salt-and-iteration sequence, and every byte after that sequence is
      // ciphertext. Unlike decode, the PKCS #5 path here does not trim a trailing zero pair from
      // the password.
      try
      {
         byte[] salt = null;
         int iter = 0, length = 0;
         int daPtr = 0;
         
         ASN1Sequence da = (ASN1Sequence)BERCoder.decode(pse);
         if (da.getNumberOfComponents() == 3) daPtr = 1;
         ASN1ObjectIdentifier oid =
            ((ASN1ObjectIdentifier)da.getComponent(daPtr++));
         // PBE parameters
         ASN1Sequence ps = (ASN1Sequence)da.getComponent(daPtr++);
         // Salt
         ASN1OctetString o = (ASN1OctetString)ps.getComponent(0);
         salt = o.getValue();
         // Iteration count
         ASN1Integer i = (ASN1Integer)ps.getComponent(1);
         iter = i.getIntValue();
         // Encrypted message, following the DER-encoded sequence
         byte[] msg = null;
         byte[] temp = null;
         SecretKey key = null;
         AlgorithmParameterSpec iv = null;
         // Get total length of the DER-encoded sequence
         length = 1 + DERCoder.getLengthOfLength(pse, 1) +
            DERCoder.getLength(pse, 1);
         // The header length is the tag byte plus the length octets plus the content length, both
         // read at offset 1, so the ciphertext is everything from that offset to the end.
         msg = new byte[pse.length - length];
         System.arraycopy(pse, length, msg, 0, msg.length);
         setUpCipherAndHash(oid);

         if (scheme == PKCS12_SCHEME)
         {
            generateKeyMaterialPKCS12(password, salt, iter, -1, false);
         }
         else
         {
            generateKeyMaterialPKCS5(new Buffer(password), salt, iter);
         }

         key = this.getSecretKey();
         
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.DECRYPT_MODE, key);
         }
         else
         {
            iv = this.getIV();
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
         }
         
         temp = cipher.doFinal(msg);

         return temp;
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(java.io.IOException e)
      {
         throw new PKCSException(e);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
   }

   
   public byte[] decodePSEV4(byte[] password, byte[] pse, AlgorithmIdentifier oid)
      throws javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, java.security.InvalidAlgorithmParameterException,
      java.security.InvalidKeyException, PKCSException, ASN1Exception
   {
      byte[] iv = new byte[0];
      byte[] salt = null;
      int iter = 0;
      int daPtr = 0;

      // Parameters come from a separate AlgorithmIdentifier rather than from the data, and pse is
      // bare ciphertext as returned by encodePSEV4. The OID's dotted string must start with that
      // of OIDs.pkcs_12, so PKCS #5 OIDs are refused and the key material always comes from the
      // PKCS #12 routine. Parameter errors are rethrown as ASN1Exception and setup or derivation
      // errors as PKCSException, while cipher errors propagate unwrapped.
      try
        {
            ASN1ObjectIdentifier pbeId = oid.getAlgorithm();
            if (pbeId.toString().startsWith(OIDs.pkcs_12.toString()) == false)
            // Check it is PKCS#12 key derivation
            {
                throw new PKCSException("Expected PKCS#12 PBE not found, instead had "+
                                        pbeId.toString());
            }
            ASN1Sequence ps = (ASN1Sequence)oid.getParameters();
            
            ASN1OctetString o = (ASN1OctetString)ps.getComponent(0);
            salt = o.getValue();
            ASN1Integer i = (ASN1Integer)ps.getComponent(1);
            iter = i.getIntValue();
        }
        catch (ASN1Exception e)
        {
            throw new ASN1Exception("Failed to decode PBE parameters", e);
        }
        SecretKey key = null;
        AlgorithmParameterSpec ivSpec = null;
        try
        {
            setUpCipherAndHash(oid.getAlgorithm());
            generateKeyMaterialPKCS12(password, salt, iter, -1, false);
            key = this.getSecretKey();
            // For RC4, ivSpec stays null so that one init call below serves both kinds of cipher.
            ivSpec = cipherType == RC4_TYPE ? null : this.getIV();
        }
        catch (Exception e)
        {
            throw new PKCSException("Failed to setup PassPhraseProtect from PBEParams", e);
        }
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(pse);
   }
   

   // public method to password-encrypt the content of a message

   public byte[] encode(byte[] password, byte[] message)
      throws PKCSException
   {
      // Defaults to the three-key triple DES OID and no salt limit.
      return encode(password, message, null, -1);
   }


   // public method to password-encrypt the content of a message
   // with algorithm choice

   public byte[] encode(byte[] password, byte[] message, ASN1ObjectIdentifier oid)
      throws PKCSException
   {
      // A limit of -1 leaves the derived salt at its full length.
      return encode(password, message, oid, -1);
   }
   

   // public method to password-encrypt the content of a message
   // with algorithm choice and a limit on the salt length

   public byte[] encode(byte[] password, byte[] message,
                        ASN1ObjectIdentifier oid, int limit)
      throws PKCSException
   {
      // Produces DER SEQUENCE { AlgorithmIdentifier(oid, SEQUENCE { salt, iterations }), OCTET
      // STRING ciphertext }, which decode reads back, and a null oid means three-key triple DES
      // with SHA-1. On the PKCS #12 path the salt has the digest length, cut to limit bytes unless
      // limit is -1, and -1 iterations resolves to 1000. On the PKCS #5 path the salt is 8 bytes
      // and the count 1000.
      try
      {
         byte[] encMessage = null;

         if (oid == null)
         {
            oid = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
         }

         setUpCipherAndHash(oid);
         
         if (scheme == PKCS12_SCHEME)
         {
            generateKeyMaterialPKCS12(password, newSalt(hash.getDigestLength()), -1, limit, false);
         }
         else
         {
            generateKeyMaterialPKCS5(new Buffer(password), newSalt(SALT_SIZE), 1000);
         }

         // Creates new Encrypted Sequence to send back to caller
         ASN1Sequence msg = new ASN1Sequence();
         // Creates the paramter Sequence
         ASN1Sequence parameters = new ASN1Sequence();
         // Encodes the paramters
         ASN1OctetString octetSalt = new ASN1OctetString(getSalt());
         // Salt and count are read back from the fields the derivation just set, so what gets
         // stored is the truncated salt and the resolved count of 1000.
         parameters.addComponent(octetSalt);
         ASN1Integer integerIterCount = new ASN1Integer(getIteration());
         parameters.addComponent(integerIterCount);
         // Put the encryption scheme into an AlgorithmIdentifier
         AlgorithmIdentifier alg = new AlgorithmIdentifier(oid,
                                                           parameters);
      
         // Encryption
         SecretKey key = getSecretKey();
         
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.ENCRYPT_MODE, key);
         }
         else
         {
            AlgorithmParameterSpec iv = this.getIV();
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
         }

         byte[] encData = cipher.doFinal(message);

         // Component order must match decode: AlgorithmIdentifier first, ciphertext second.
         msg.addComponent(alg);
         msg.addComponent(new ASN1OctetString(encData));

         encMessage = DERCoder.encode(msg);
         return encMessage;
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
   }
   

   // public method to password-encrypt the content of a message
   // with algorithm choice and a given (or random) salt

   public byte[] encode(byte[] password, byte[] message,
                        ASN1ObjectIdentifier oid, byte[] salt)
      throws PKCSException
   {
      try
      {
         // Same output as the limit overload, but uses the caller's salt, or 16 random bytes when
         // it is null, with 2000 iterations on both paths.
         byte[] encMessage = null;

         if (oid == null)
         {
            oid = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
         }

         if (salt == null)
         {
             salt = new byte[16];
             prng.DefaultRandom.nextBytes(salt);
         }
         setUpCipherAndHash(oid);
         
         if (scheme == PKCS12_SCHEME)
         {
            generateKeyMaterialPKCS12(password, salt, 2000, -1, false);
         }
         else
         {
            generateKeyMaterialPKCS5(new Buffer(password), salt, 2000);
         }

         // Creates new Encrypted Sequence to send back to caller
         ASN1Sequence msg = new ASN1Sequence();
         // Creates the paramter Sequence
         ASN1Sequence parameters = new ASN1Sequence();
         // Encodes the paramters
         ASN1OctetString octetSalt = new ASN1OctetString(getSalt());
         parameters.addComponent(octetSalt);
         ASN1Integer integerIterCount = new ASN1Integer(getIteration());
         parameters.addComponent(integerIterCount);
         // Put the encryption scheme into an AlgorithmIdentifier
         AlgorithmIdentifier alg = new AlgorithmIdentifier(oid,
                                                           parameters);
      
         // Encryption
         SecretKey key = getSecretKey();
         
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.ENCRYPT_MODE, key);
         }
         else
         {
            AlgorithmParameterSpec iv = this.getIV();
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
         }

         byte[] encData = cipher.doFinal(message);

         msg.addComponent(alg);
         msg.addComponent(new ASN1OctetString(encData));

         encMessage = DERCoder.encode(msg);
         return encMessage;
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
   }
   

   public byte[] encodePKCS12(byte[] password, byte[] message,
                              ASN1ObjectIdentifier oid)
      throws PKCSException
   {
      // -1 iterations resolves to 1000 during derivation, and a limit of -1 keeps the full
      // digest-length salt.
      return encodePKCS12(password, message, oid, -1, -1);
   }
   

   public byte[] encodePKCS12(byte[] password, byte[] message,
                              ASN1ObjectIdentifier oid,
                              int iter, int limit)
      throws PKCSException
   {
      try
      {
         // Output is SEQUENCE { data content-type OID, AlgorithmIdentifier, [0] IMPLICIT
         // ciphertext }, the three-component form that decode accepts by skipping the first
         // element. Unlike encode, the caller picks the iteration count.
         byte[] encMessage = null;

         if (oid == null)
         {
            oid = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
         }

         setUpCipherAndHash(oid);

         // On the PKCS #5 branch with iter -1, the stored salt becomes the first 8 bytes of
         // hash(password || random salt) and 1000 iterations are used. Its trailing zero-pair
         // check needs a password of at least two bytes.
         if (scheme == PKCS12_SCHEME)
         {
            generateKeyMaterialPKCS12(password, newSalt(hash.getDigestLength()), iter, limit, false);
         }
         else
         {
            // as decode does, without a two-byte terminator
            generateKeyMaterialPKCS5(new Buffer(password[password.length-1] == 0 && password[password.length-2] == 0
               ? java.util.Arrays.copyOf(password, password.length-2) : password), newSalt(SALT_SIZE), iter);
         }

         // Creates new Encrypted Sequence to send back to caller
         ASN1Sequence msg = new ASN1Sequence();
         // Creates the paramter Sequence
         ASN1Sequence parameters = new ASN1Sequence();
         // Encodes the paramters
         ASN1OctetString octetSalt = new ASN1OctetString(getSalt());
         parameters.addComponent(octetSalt);
         ASN1Integer integerIterCount = new ASN1Integer(getIteration());
         parameters.addComponent(integerIterCount);
         // Put the encryption scheme into an AlgorithmIdentifier
         AlgorithmIdentifier alg = new AlgorithmIdentifier(oid,
                                                           parameters);
      
         // Encryption
         SecretKey key = getSecretKey();
         
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.ENCRYPT_MODE, key);
         }
         else
         {
            AlgorithmParameterSpec iv = this.getIV();
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
         }

         byte[] encData = cipher.doFinal(message);

         msg.addComponent(OIDs.data);
         msg.addComponent(alg);
         msg.addComponent(new ASN1OctetString(encData));
         // Retags the component at index 2, the ciphertext, with implicit context tag 0; decode
         // strips it again with decodeImplicit.
         msg.setComponentImplicit(2, 0);
         
         encMessage = DERCoder.encode(msg);
         return encMessage;
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   
   // public method to encode the content of a message according to PKCS #12

   public byte[] encodePSE(byte[] password, byte[] message,
                           ASN1ObjectIdentifier oid, int limit)
      throws PKCSException
   {
      try
      {
         // Returns the DER encoding of SEQUENCE { oid, SEQUENCE { salt, iterations } } followed
         // directly by raw ciphertext, the layout decodePSEV3 splits apart. The header is not an
         // AlgorithmIdentifier, and the ciphertext has no DER framing, so its length is implied
         // only by the total length. Salt and iteration rules match the limit overload of encode.
         byte[] encMessage = null;
         if (oid == null)
            oid = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
         setUpCipherAndHash(oid);

         if (scheme == PKCS12_SCHEME)
         {
            generateKeyMaterialPKCS12(password, newSalt(hash.getDigestLength()), -1, limit, false);
         }
         else
         {
            generateKeyMaterialPKCS5(new Buffer(password), newSalt(SALT_SIZE), 1000);
         }

         // Create the encrypted message
         // Creates new Encrypted Sequence to send back to caller
         ASN1Sequence msg = new ASN1Sequence();
         // Creates the paramter Sequence
         ASN1Sequence parameters = new ASN1Sequence();
         // Encodes the paramters
         ASN1OctetString octetSalt = new ASN1OctetString(getSalt());
         parameters.addComponent(octetSalt);
         ASN1Integer integerIterCount = new ASN1Integer(getIteration());
         parameters.addComponent(integerIterCount);
         // Put the encryption scheme OID and its parameters into the sequence
         msg.addComponent(oid);
         msg.addComponent(parameters);

         // Just encrypt
         SecretKey key = getSecretKey();
         
         if (cipherType == RC4_TYPE)
         {
            cipher.init(Cipher.ENCRYPT_MODE, key);
         }
         else
         {
            AlgorithmParameterSpec iv = this.getIV();
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
         }

         byte[] encData = cipher.doFinal(message);

         // Put together all the data
         byte[] encMsg = DERCoder.encode(msg);
         // Header first, then ciphertext, since decodePSEV3 finds the ciphertext by measuring the
         // header from the front.
         encMessage = new byte[encData.length + encMsg.length];
         System.arraycopy(encMsg, 0, encMessage, 0, encMsg.length);
         System.arraycopy(encData, 0, encMessage, encMsg.length, encData.length);

         return encMessage;
      }
      catch(ASN1Exception e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidKeyException e)
      {
         throw new PKCSException(e);
      }
      catch(java.security.InvalidAlgorithmParameterException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.BadPaddingException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.IllegalBlockSizeException e)
      {
         throw new PKCSException(e);
      }
      catch(CoderException e)
      {
         throw new PKCSException(e);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   
   // public method to encode the content of a message according to PKCS #12,
   // storing the derived salt and iteration count in the passed-in AlgorithmIdentifier

   public byte[] encodePSEV4(byte[] message, byte[] password, AlgorithmIdentifier oid)
      throws javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, java.security.InvalidAlgorithmParameterException,
      java.security.InvalidKeyException, PKCSException, ASN1Exception
   {
      // Takes message before password, the reverse of the other encode methods. It always runs the
      // PKCS #12 routine with a digest-length random salt and 1000 iterations. It then replaces
      // oid's parameters with SEQUENCE { salt, iterations } and returns only the ciphertext, so
      // decodePSEV4 needs that same AlgorithmIdentifier back.
      ASN1ObjectIdentifier pbeId = null;
      byte[] salt = null;
      int iter = 0;
      SecretKey key = null;
      AlgorithmParameterSpec ivSpec = null;
      try
      {
          setUpCipherAndHash(oid.getAlgorithm());
          generateKeyMaterialPKCS12(password, newSalt(hash.getDigestLength()), -1, -1, false);
          key = this.getSecretKey();
          ivSpec = cipherType == RC4_TYPE ? null : this.getIV();
          salt = this.getSalt();
          iter = this.getIteration();
          ASN1Sequence encParam = new ASN1Sequence();
          encParam.addComponent(new ASN1OctetString(salt));
          encParam.addComponent(new ASN1Integer(iter));
          oid.setParameters(encParam);
      }
      catch (Exception e)
      {
          throw new PKCSException("Failed to setup PassPhraseProtect from PBEParams", e);
      }
      cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
      return cipher.doFinal(message);
   }
         
   // public method to generate keying material according to
   // PKCS #12 v1.0

   public void generateKeyMaterialPKCS12(byte[] password,
                                         byte[] inputSalt, int iterations, int limit, boolean hashsalt)
      throws PKCSException
   {
      try
      {
         // The same password, salt, count and limit feed both calls, which differ only by id: 1
         // yields keyLength key bytes and 2 yields 8 IV bytes. Only the DES, triple DES and RC2
         // types get an IV, so after an RC4 derivation iv keeps whatever an earlier call left.
         // DES-type keys pass through Utils.setParity before storage.
         byte[] keyRep =
            generateMaterialPKCS12(password, inputSalt, iterations, (byte)1, keyLength, limit, hashsalt);
         byte[] ivRep = null;

         if (cipherType == DES_TYPE ||
             cipherType == RC2_128_TYPE || cipherType == RC2_40_TYPE || cipherType == DESEDE_TYPE)
         {
            if (cipherType == DES_TYPE || cipherType == DESEDE_TYPE)
            {
               Utils.setParity(keyRep);
            }

            ivRep =
               generateMaterialPKCS12(password, inputSalt, iterations, (byte)2, 8, limit, hashsalt);
            iv = new Buffer(ivRep);
         }
         
         key = new Buffer(keyRep);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   // public method to generate keying material according to
   // PKCS #5

   public void generateKeyMaterialPKCS5(Buffer password,
                                        byte[] inputSalt, int iterations)
      throws PKCSException
   {
      try
      {
         // Derives both values from one digest chain: hash(password || salt), then hashed
         // iterations-1 more times, with the key from bytes 0-7 and the IV from bytes 8-15. The
         // digest must therefore be at least 16 bytes, as MD2 and MD5 are. Temporary arrays for
         // password, key, IV and digest are cleared at the end.
         byte[] keyRep = new byte[KEY_SIZE];
         byte[] ivRep = new byte[IV_SIZE];
         byte[] salt = new byte[SALT_SIZE];
         byte[] msg = new byte[password.size()];

         int i;

         password.getBuf(msg);
         this.salt = new Buffer(SALT_SIZE);

         // With -1 the count becomes 1000 and the salt becomes the first 8 bytes of hash(password
         // || inputSalt), so inputSalt may be any length; any other count uses inputSalt as given.
         if (iterations == -1)
         {
            this.iterations = 1000;
            
            hash.update(msg);
            hash.update(inputSalt);
            byte[] digest = hash.digest();
            System.arraycopy(digest, 0, salt, 0, salt.length);
         }
         else
         {
            this.iterations = iterations;
            // salt now refers to the caller's array, so the Utils.clear below acts on that array
            // itself.
            salt = inputSalt;
         }

         this.salt.addToBuf(salt);
         hash.update(msg);
         hash.update(salt);
         Utils.clear(salt);
         byte[] compactedMsg = hash.digest();
         byte[] summedMsg;

         // With 1000 iterations there is one hash of password||salt plus 999 rehashes, and a count
         // of 1 skips the loop.
         for (i=0; i<this.iterations-1; i++)
         {
            summedMsg = hash.digest(compactedMsg);
            compactedMsg = summedMsg;
         }

         key = new Buffer(KEY_SIZE);
         iv = new Buffer(IV_SIZE);

         System.arraycopy(compactedMsg, 0, keyRep, 0, KEY_SIZE);
         Utils.setParity(keyRep);         
         key.addToBuf(keyRep);

         System.arraycopy(compactedMsg, KEY_SIZE, ivRep, 0, IV_SIZE);
         iv.addToBuf(ivRep);

         Utils.clear(keyRep);
         Utils.clear(ivRep);
         Utils.clear(msg);
         Utils.clear(compactedMsg);
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }


   // public method to generate keying material according to
   // PKCS #12 v1.0

   public byte[] generateMaterialPKCS12(byte[] pass,
                                        byte[] inputSalt,
                                        int iterations,
                                        byte id,
                                        int reqLen, int limit, boolean hashsalt)
      throws PKCSException
   {
      try
      {
         // Produce diverisifer block

         byte[] diversifier = new byte[64];

         for (int i=0; i<64; i++)
         {
            diversifier[i] = id;
         }

         // Start deriving the key material

         if (iterations == -1)
         {
            this.iterations = 1000;
         }
         else
         {
            this.iterations = iterations;
         }

         byte[] salt = null;

         // When hashsalt is true, the salt is replaced by its digest (20 bytes for SHA-1) before
         // the limit applies.
         if (hashsalt)
         {
            hash.update(inputSalt);
            salt = hash.digest();
         }
         else
         {
            salt = inputSalt;
         }

         // -1 keeps the salt whole; otherwise a longer salt is cut to its first limit bytes, e.g.
         // a 20-byte salt with limit 8 keeps 8, which getSalt then returns.
         if (limit != -1)
         {
            if (salt.length > limit)
            {
               byte[] tempSalt = new byte[limit];
               System.arraycopy(salt, 0, tempSalt, 0, limit);
               salt = tempSalt;
            }
         }
         
         // Stored before padding, so getSalt returns the salt that the encode methods write into
         // their parameters.
         this.salt = new Buffer(salt);

         // Adjust length of salt to A*v

         byte[] adjustedSalt = repeatToLength(salt, 64*(salt.length/64+1)*8);

         // Adjust length of password to B*v
         byte[] adjustedPass = null;

         // Like the salt above, the password is repeated to 64*(len/64+1) bytes, so 20 bytes
         // become 64 and 64 become 128. A null or empty password contributes no bytes, which also
         // keeps a zero length away from repeatToLength.
         if (pass != null && pass.length > 0)
         {
            adjustedPass = repeatToLength(pass, 64*(pass.length/64+1)*8);
         }
         else
         {
            adjustedPass = new byte[0];
         }

         // Concatinate the two

         byte[] joinedSaltAndPass =
            new byte[adjustedSalt.length+adjustedPass.length];

         System.arraycopy(adjustedSalt, 0, joinedSaltAndPass, 0,
                          adjustedSalt.length);

         System.arraycopy(adjustedPass, 0, joinedSaltAndPass,
                          adjustedSalt.length, adjustedPass.length);

         // Number of 20-byte chunks, reqLen/20+1: reqLen 24 needs 2 chunks (40 bytes), and so does
         // reqLen 20; the surplus is dropped at the end.
         int outputReps = (reqLen/(digestBits/8)+1);

         byte[][] outputMaterial = new byte[outputReps][digestBits/8];
         byte[] B = new byte[blockBits/8];

         // Count of 64-byte blocks in joinedSaltAndPass, matching the padded lengths: a 20-byte
         // salt and a 16-byte password give 1 + 1 = 2 blocks.
         int totalBlocks = salt.length / (blockBits/8) + 1;
         if (pass != null && pass.length > 0)
         {
            totalBlocks += pass.length / (blockBits/8) + 1;
         }

         for (int c = 0; c < outputReps; c++)
         {
            // The reset drops any partial state, so each chunk starts from the id block;
            // digest(byte[]) then adds the joined blocks and finishes.
            hash.reset();
            hash.update(diversifier);
            byte[] compactedMsg = hash.digest(joinedSaltAndPass);
            byte[] summedMsg;

            // The loop starts at 1 because the first digest counts as one iteration, so 1000 means
            // 999 rehashes.
            for (int i = 1; i < this.iterations; i++)
            {
               summedMsg = hash.digest(compactedMsg);
               compactedMsg = summedMsg;
            }

            outputMaterial[c] = compactedMsg;

            // The chunk is stretched to one 64-byte block by repetition, i.e. 3 copies plus 4
            // bytes for SHA-1.
            byte[] repHash = repeatToLength(compactedMsg, blockBits);
            B = new byte[blockBits/8];

            for (int i = 0; i < totalBlocks; i++)
            {
               System.arraycopy(joinedSaltAndPass, i*B.length, B, 0, B.length);

               // Each block becomes block + stretched chunk + 1 as big-endian 512-bit numbers,
               // added from the last byte backwards, with the carry out of byte 0 dropped. E.g.
               // bytes 0xFF and 0x00 with carry 1 give 0x00 and pass carry 1 to the next byte.
               int carry = 1;
               
               for (int j = (blockBits/8)-1; j >= 0; j--)
               {
                  int B_Oct = B[j]&0xff;
                  int Hash_Oct = repHash[j]&0xff;
                  int Sum = B_Oct+Hash_Oct+carry;
                  carry = Sum >> 8;
                  Sum = Sum % 256;
                  B[j] = (byte)Sum;
               }

               System.arraycopy(B, 0, joinedSaltAndPass, i*B.length, B.length);
            }
         }

         // Chunks are joined in order and the first reqLen bytes returned: reqLen 24 takes all 20
         // bytes of chunk 0 and the first 4 of chunk 1.
         byte[] keyMaterial = new byte[outputReps*(digestBits/8)];

         for (int i = 0; i < outputReps; i++)
         {
            System.arraycopy(outputMaterial[i], 0, keyMaterial, i*(digestBits/8),
                             digestBits/8);
         }

        byte[] Actual = new byte[reqLen];
        System.arraycopy(keyMaterial, 0, Actual, 0, reqLen);
         return Actual;
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }
   
   // public method to return the derived init vector as cipher parameters
   
   public AlgorithmParameterSpec getIV() throws PKCSException
   {
      // Copies the stored IV into a new spec: RC2 types get RC2ParameterSpec with 128 or 40
      // effective key bits to match the OID, others a plain IvParameterSpec. iv must already be
      // derived, and the encode and decode paths skip this call for RC4.
      try
      {
         byte[] ivBuf = new byte[iv.size()];
         iv.getBuf(ivBuf);
         if (cipherType == RC2_128_TYPE)
         {
            return new RC2ParameterSpec(128, ivBuf);
         }
         else if (cipherType == RC2_40_TYPE)
         {
            return new RC2ParameterSpec(40, ivBuf);
         }
         else
         {
            return new IvParameterSpec(ivBuf);
         }
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   // public method to recover the number of hash iterations

   public int getIteration()
   {
      // Count used by the last derivation after -1 became 1000, or 0 before any derivation.
      return iterations;
   }

   // public method to get password from the keyboard

   public static Buffer getPassPhrase() throws PKCSException
   {
      try
      {
         // Reads raw bytes from standard input until end of input, line feed (10) or carriage
         // return (13), none of which is stored, so an immediate newline yields an empty buffer.
         // Inner exceptions are rewrapped from their message text alone, and the outer catch
         // covers the Buffer constructor.
         Buffer retVal = new Buffer();
         try
         {
            int nextByte = System.in.read();

            // stop at end of line or end of input
            while (nextByte != -1 && nextByte != 10 && nextByte != 13)
            {
               retVal.addToBuf((byte)nextByte);
               nextByte = System.in.read();
            }
         }
         catch(BufferException e)
         {
            throw new PKCSException(e.getMessage());
         }
         catch(java.io.IOException e)
         {
            throw new PKCSException(e.getMessage());
         }
         return retVal;
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   // public method to recover the salt

   public byte[] getSalt() throws PKCSException
   {
      try
      {
         // Returns a new array holding the salt from the last derivation, after any hashing or
         // truncation; this is the value the encode methods write out.
         byte[] retVal = new byte[salt.size()];
         salt.getBuf(retVal);
         return retVal;
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   // public method to return the derived key for the current cipher
   
   public SecretKey getSecretKey() throws PKCSException
   {
      try
      {
         // Wraps the stored key bytes in a SecretKeySpec named for cipherType. RC2 keys are 16 or
         // 5 bytes long, with their effective bit count supplied separately by getIV.
         byte[] keyBuf = new byte[key.size()];
         key.getBuf(keyBuf);
         if (cipherType == DES_TYPE)
         {
            return new SecretKeySpec(keyBuf, "DES");
         }
         else if (cipherType == DESEDE_TYPE)
         {
            // Two-key triple DES yields 16 bytes: copyOf extends them to 24 and the first 8 are
            // copied to positions 16-23, giving K1 K2 K1.
            if (keyBuf.length == 16)
            {
               // a two-key triple DES key K1 K2 is used as K1 K2 K1
               keyBuf = java.util.Arrays.copyOf(keyBuf, 24);
               System.arraycopy(keyBuf, 0, keyBuf, 16, 8);
            }
            return new SecretKeySpec(keyBuf, "DESede");
         }
         else if (cipherType == RC4_TYPE)
         {
            return new SecretKeySpec(keyBuf, "RC4");
         }
         else if (cipherType == RC2_128_TYPE || cipherType == RC2_40_TYPE)
         {
            return new SecretKeySpec(keyBuf, "RC2");
         }
         else
         {
            return null;
         }
      }
      catch(BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   public void setUpCipherAndHash(ASN1ObjectIdentifier oid)
      throws PKCSException
   {
      try
      {
         // Maps each supported PBE OID to a cipher transformation, digest, key length in bytes,
         // cipherType and scheme. The SHA-1 OIDs use the PKCS #12 scheme and the MD2 and MD5 DES
         // OIDs use PKCS #5. Any other OID throws PKCSException before any field is assigned, and
         // provider lookup failures are wrapped as PKCSException too.
         if (oid.equals(OIDs.pbeWithSHA1And3_KeyTripleDES_CBC))
         {
            cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 24;
            cipherType = DESEDE_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithSHA1And2_KeyTripleDES_CBC))
         {
            cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 16;
            cipherType = DESEDE_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithSHA1And128BitRC4))
         {
            cipher = Cipher.getInstance("RC4");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 16;
            cipherType = RC4_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithSHA1And40BitRC4))
         {
            cipher = Cipher.getInstance("RC4");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 5;
            cipherType = RC4_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithSHA1And128BitRC2_CBC))
         {
            cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 16;
            cipherType = RC2_128_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithSHA1And40BitRC2_CBC))
         {
            cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("SHA1");
            keyLength = 5;
            cipherType = RC2_40_TYPE;
            scheme = PKCS12_SCHEME;
         }
         else if (oid.equals(OIDs.pbeWithMD2AndDES_CBC))
         {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("MD2");
            keyLength = 8;
            scheme = PKCS5_SCHEME;
            cipherType = DES_TYPE;
            digestBits = 160;
         }
         else if (oid.equals(OIDs.pbeWithMD5AndDES_CBC))
         {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            hash = MessageDigest.getInstance("MD5");
            keyLength = 8;
            scheme = PKCS5_SCHEME;
            cipherType = DES_TYPE;
            digestBits = 160;
         }
         else
         {
            throw new PKCSException("LPassPhraseProtect::encode(byte[], byte[], AlgorithmIdentifier) - The message-encrypting algorithm, "+
                                    oid+", is not recognised or not implemented");
         }
      }
      catch(java.security.NoSuchAlgorithmException e)
      {
         throw new PKCSException(e);
      }
      catch(javax.crypto.NoSuchPaddingException e)
      {
         throw new PKCSException(e);
      }
   }
}
