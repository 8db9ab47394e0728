/*
 * Keeps attribute types and values in two parallel Vectors, one index per attribute. It converts
 * them to and from a SET of SEQUENCEs, each holding the type and a one-value SET. Decoding clears
 * both lists first and keeps only the first value of each attribute's value set.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Set;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Attributes ::= SET OF Attribute { type, SET OF value }, one value each, in the order added.
 */
public class Attributes implements ASN1Interface
{
   /**
    * types and values stay the same length, because addAttribute is the only code that adds to
    * them.
    */
   private Vector types = new Vector();
   private Vector values = new Vector();

   public void addAttribute(ASN1ObjectIdentifier type, ASN1Object value)
   {
      types.addElement(type);
      values.addElement(value);
   }

   public Enumeration getAttributeTypes()
   {
      return types.elements();
   }

   public Enumeration getAttributeTypeValues()
   {
      return values.elements();
   }

   /**
    * The value of the first attribute of the type, or null.
    */
   public ASN1Object getAttributeValue(ASN1ObjectIdentifier type)
   {
      // indexOf uses equals, which for ASN1Object compares DER encodings, so an equal OID built
      // elsewhere is found. The first match wins when a type repeats.
      int i = types.indexOf(type);
      return i < 0 ? null : (ASN1Object)values.elementAt(i);
   }

   public ASN1Object toASN1Object() throws ASN1Exception
   {
      // The result is an ASN1Set, so its DER output orders the attributes by encoding rather than
      // by insertion.
      ASN1Set result = new ASN1Set();
      for (int i = 0; i < types.size(); i++)
      {
         ASN1Sequence attribute = new ASN1Sequence();
         ASN1Set value = new ASN1Set();
         value.addComponent((ASN1Object)values.elementAt(i));
         attribute.addComponent((ASN1Object)types.elementAt(i));
         attribute.addComponent(value);
         result.addComponent(attribute);
      }
      return result;
   }

   public void fromASN1Object(ASN1Object obj) throws ASN1Exception
   {
      types.removeAllElements();
      values.removeAllElements();
      for (int i = 0; i < obj.getNumberOfComponents(); i++)
      {
         ASN1Object attribute = obj.getComponent(i);
         // Each attribute must be a SEQUENCE whose first child is an OID and whose second is a
         // non-empty set; otherwise getComponent or the cast throws.
         addAttribute((ASN1ObjectIdentifier)attribute.getComponent(0), attribute.getComponent(1).getComponent(0));
      }
   }
}
