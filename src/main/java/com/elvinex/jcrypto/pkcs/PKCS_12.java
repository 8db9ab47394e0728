package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;

import java.nio.charset.StandardCharsets;

/**
 * PKCS #12 password handling.
 */
public class PKCS_12
{
   /**
    * The PKCS #12 form of a pass phrase held as UTF-8 bytes: its characters as big-endian BMP
    * characters, then two zero bytes.
    */
   public static byte[] getPassPhraseBytes(Buffer passPhrase) throws BufferException
   {
      byte[] utf8 = new byte[passPhrase.size()];
      passPhrase.getBuf(utf8);
      byte[] bmp = new String(utf8, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16BE);
      byte[] result = new byte[bmp.length + 2];
      System.arraycopy(bmp, 0, result, 0, bmp.length);
      return result;
   }

   /**
    * Decrypts password-encrypted content: an EncryptedContentInfo, as encodePKCS12 writes and
    * EncryptedData holds, or an EncryptedPrivateKeyInfo.
    */
   public static byte[] decode(Buffer passPhrase, byte[] encrypted) throws PKCSException
   {
      try
      {
         return new PassPhraseProtect().decode(getPassPhraseBytes(passPhrase), encrypted);
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         throw new PKCSException(e);
      }
      catch (BufferException e)
      {
         throw new PKCSException(e);
      }
   }
}
