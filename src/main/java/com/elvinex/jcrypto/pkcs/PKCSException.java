/*
 * Checked exception for PKCS failures, carrying a message, a cause or both.
 */
package com.elvinex.jcrypto.pkcs;

/**
 * Thrown when a PKCS operation fails.
 */
public class PKCSException extends Exception
{
   public PKCSException(String message)
   {
      super(message);
   }

   public PKCSException(Throwable cause)
   {
      super(cause);
   }

   public PKCSException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
