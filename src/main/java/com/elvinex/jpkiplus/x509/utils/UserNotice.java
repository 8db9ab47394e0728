package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1VisibleString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 Represents a user notice policy qualifier.
 Note that it is possible to instataniate an object where neither
 an explicit text nor a notice reference is available, but this is not allowed
 in standard X.509 certificates.
 @see Qualifier
 */

public class UserNotice extends Qualifier {
  /** The explicit text. */
  private String explicitText;
  /** The organization. */
  private String organization;
  /** The array of notice numbers. */
  private int[] noticeNumbers;
  /**
   Initializes an empty instance.
   */
  public UserNotice() {
    // No reference and no text, so toASN1Object gives an empty sequence.
    this(null, null, null);
  }
  /**
   Initializes an instance from a decoded user notice qualifier encoding.
   @param userNotice the decoded policy qualifier
   @throws ASN1Exception if failing to decode <i>userNotice</i>
   @see #toASN1Object()
   */
  public UserNotice(ASN1Object userNotice) throws ASN1Exception {
    super(OIDs.id_qt_unotice);
    fromASN1Object(userNotice);
  }
  /**
   Initializes an instance containing the supplied explicit text.
   @param explicitText the discplay text
   @see #getExplicitText()
   */
  public UserNotice(String explicitText) {
    this(null, null, explicitText);
  }
  /**
   Initializes an instance containing a notice reference with the supplied
   organization and notice numbers.
   @param organization organization
   @param noticeNumbers notice numbers
   @see #getOrganization()
   @see #getNoticeNumbers()
   */
  public UserNotice(String organization, int[] noticeNumbers) {
    this(organization, noticeNumbers, null);
  }
  /**
   Initializes an instance containing a notice reference with the supplied
   organization and notice numbers, and explicit text.
   @param organization organization
   @param noticeNumbers notice numbers
   @param explicitText explicit text
   @see #getOrganization()
   @see #getNoticeNumbers()
   @see #getExplicitText()
   */
  public UserNotice(String organization, int[] noticeNumbers,
      String explicitText) {
    super(OIDs.id_qt_unotice);
    // Exactly one of the two being null is rejected, but both null is allowed and means no notice
    // reference. The text limit counts Java chars, so 200 is the largest accepted length.
    if (organization == null ^ noticeNumbers == null) {
      throw new IllegalArgumentException(
          "Organization and notice numbers must occur together");
    } else if (explicitText != null && explicitText.length() > 200) {
      throw new IllegalArgumentException("Explicit text can be no longer "
          + "than 200 characters");
    }
    this.organization = organization;
    if (noticeNumbers != null) {
      // Copied so later changes to the caller's array cannot alter this instance; getNoticeNumbers
      // copies again on the way out.
      this.noticeNumbers = noticeNumbers.clone();
    }
    this.explicitText = explicitText;
  }
  /**
   Tells whether or not another object is equal to this instane of
   <code>UserNotice</code>.
   @param other another object
   @return <code>true</code> if equal; <code>false</code> otherwise
   */
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    } else if (!(other instanceof UserNotice)) {
      return false;
    }
    return equalObjects(organization, ((UserNotice) other).organization)
        && equalArrays(noticeNumbers, ((UserNotice) other).noticeNumbers)
        && equalObjects(explicitText, ((UserNotice) other).explicitText);
  }
  /**
   Tells whether two objects are equal. If both objects are <code>null</code>,
   they are deemed equal.
   @param obj1 an object
   @param obj2 another object
   @return <code>true</code> if equal; <code>false</code> otherwise
   */
  private static boolean equalObjects(Object obj1, Object obj2) {
    // Two nulls are equal; a null and a non-null are not.
    if (obj1 == null || obj2 == null) {
      return obj1 == obj2;
    }
    return obj1.equals(obj2);
  }
  /**
   Tells whether two integer arrays are equal. If both arrays are
   <code>null</code>, they are deemed equal.
   @param arr1 an integer array
   @param arr2 another integer array
   @return <code>true</code> if equal; <code>false</code> otherwise
   */
  private static boolean equalArrays(int[] arr1, int[] arr2) {
    if (arr1 == null || arr2 == null) {
      return arr1 == arr2;
    } else if (arr1.length != arr2.length) {
      return false;
    }
    for (int i = 0; i < arr1.length; i++) {
      if (arr1[i] != arr2[i]) {
        return false;
      }
    }
    return true;
  }
  /**
   Decodes the encoded representation of a user notice qualifier.
   @param userNotice the decoded policy qualifier
   @throws ASN1Exception if failing to decode <i>userNotice</i>
   */
  public void fromASN1Object(ASN1Object userNotice) throws ASN1Exception {
    // Reset first so a reused instance keeps nothing from an earlier decode when a part is absent.
    organization = null;
    noticeNumbers = null;
    explicitText = null;
    try {
      ASN1Sequence qualifier = (ASN1Sequence) userNotice;
      int i = 0;
      // The first component is read as the notice reference only when it is a sequence; otherwise
      // it is left for the explicit text check below. For example, a sequence holding just one
      // string yields only explicitText.
      if (i < qualifier.getNumberOfComponents()
          && qualifier.getComponent(i) instanceof ASN1Sequence) {
        ASN1Sequence seq = (ASN1Sequence) qualifier.getComponent(i++);
        // The notice reference holds the organization string first, then a sequence of integers.
        organization = ((ASN1String) seq.getComponent(0)).getValue();
        seq = (ASN1Sequence) seq.getComponent(1);
        noticeNumbers = new int[seq.getNumberOfComponents()];
        for (int j = 0; j < seq.getNumberOfComponents(); j++) {
          noticeNumbers[j] =
              ((ASN1Integer) seq.getComponent(j)).getIntValue();
        }
      }
      if (i < qualifier.getNumberOfComponents()) {
        explicitText = ((ASN1String) qualifier.getComponent(i++)).getValue();
      }
    } catch (ASN1Exception e) {
      // Passed on unchanged so it is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      // Wrong component types (ClassCastException) and missing components end up here, so callers
      // only ever see ASN1Exception.
      throw new ASN1Exception(e.toString());
    }
  }
  /**
   Encodes the supplied Java <code>String</code> as an <b>ASN.1</b>
   <i>visibleString</i>, or, if this fails, as an <i>BMPString</i>.
   */
  private static ASN1String encodeString(String value) throws ASN1Exception {
    try {
      return new ASN1VisibleString(value);
    } catch (Exception e) {
      return new ASN1BMPString(value);
    }
  }
  /**
   Returns the explicit text of this instance of <code>UserNotice</code>.
   @return the explicit text or <code>null</code> if not set
   @see #UserNotice(String)
   */
  public String getExplicitText() {
    return explicitText;
  }
  /**
   Returns the notice numbers of this instance of <code>UserNotice</code>.
   @return the notice numbers or <code>null</code> if not set
   @see #UserNotice(String, int[])
   */
  public int[] getNoticeNumbers() {
    // Null stays null; otherwise a copy, so callers cannot change the stored numbers.
    return (noticeNumbers == null ? noticeNumbers
        : noticeNumbers.clone());
  }
  /**
   Returns the organization.
   @return the organization or <code>null</code> if not set
   @see #getNoticeNumbers()
   */
  public String getOrganization() {
    return organization;
  }
  /**
   Gets the <b>ASN.1</b> structure containing the notice reference and
   explicit text of this user notice policy qualifier.
   @return an <b>ASN.1</b> object containing the qualifier value
   @throws ASN1Exception if failing to encode this policy qualifier
   @see #UserNotice(ASN1Object)
   */
  public ASN1Object toASN1Object() throws ASN1Exception {
    ASN1Sequence result = new ASN1Sequence();
    // Relies on organization and noticeNumbers being set together, as the constructor requires, so
    // noticeNumbers.length can be read here.
    if (organization != null) {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addComponent(encodeString(organization));
      ASN1Sequence seq2 = new ASN1Sequence();
      for (int i = 0; i < noticeNumbers.length; i++) {
        seq2.addComponent(new ASN1Integer(noticeNumbers[i]));
      }
      seq.addComponent(seq2);
      result.addComponent(seq);
    }
    // The text is written after the reference, which is the order fromASN1Object expects. With
    // neither set, the result is an empty sequence.
    if (explicitText != null) {
      result.addComponent(encodeString(explicitText));
    }
    return result;
  }
  /**
   Gives a text representation of this user notice policy qualifier.
   @return a text representation of this user notice policy qualifier
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("UserNotice[");
    if (organization != null) {
      result.append("noticeRef=[")
          .append("organization=").append(organization)
          .append(", noticeNumbers=");
      // Example output: UserNotice[noticeRef=[organization=Org, noticeNumbers=1, 2],
      // explicitText=Hi].
      for (int i = 0; i < noticeNumbers.length; i++) {
        if (i > 0) {
          result.append(", ");
        }
        result.append(noticeNumbers[i]);
      }
      result.append(']');
      if (explicitText != null) {
        result.append(", ");
      }
    }
    if (explicitText != null) {
      result.append("explicitText=").append(explicitText);
    }
    result.append(']');
    return result.toString();
  }
}
