/*
 * A SEQUENCE of an algorithm OID and optional parameters, built either from parts or by copying
 * the first two components of a decoded sequence.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmIdentifier extends ASN1Sequence
{
   public AlgorithmIdentifier(ASN1ObjectIdentifier algorithm, ASN1Object parameters) throws ASN1Exception
   {
      addComponent(algorithm);
      setParameters(parameters);
   }

   /**
    * Reads a decoded AlgorithmIdentifier.
    */
   public AlgorithmIdentifier(ASN1Object obj) throws ASN1Exception
   {
      // getComponent throws on an empty sequence, so an empty input fails with that error rather
      // than this message.
      if (!(obj instanceof ASN1Sequence) || !(obj.getComponent(0) instanceof ASN1ObjectIdentifier))
      {
         throw new ASN1Exception("AlgorithmIdentifier expected");
      }
      // Only the first two components are kept; any further ones are dropped.
      for (int i = 0; i < obj.getNumberOfComponents() && i < 2; i++)
      {
         addComponent(obj.getComponent(i));
      }
   }

   public ASN1ObjectIdentifier getAlgorithm()
   {
      return (ASN1ObjectIdentifier)components.elementAt(0);
   }

   /**
    * The parameters, or null when there are none.
    */
   public ASN1Object getParameters()
   {
      return components.size() > 1 ? (ASN1Object)components.elementAt(1) : null;
   }

   public void setParameters(ASN1Object parameters) throws ASN1Exception
   {
      // setSize(1) removes any old parameters, so passing null leaves just the algorithm.
      components.setSize(1);
      if (parameters != null)
      {
         addComponent(parameters);
      }
   }
}
