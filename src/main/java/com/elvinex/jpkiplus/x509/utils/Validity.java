package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.utils.Utils;

import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Validity
    implements ASN1Interface {

  /**
   * Both stay null until set. toASN1Object rejects that state, while the getters, checkValidity
   * and toString read the fields directly.
   */
  ASN1Time notBefore = null;
  ASN1Time notAfter = null;

  /**
   * Constructs a Validity object, with its notBefore field set to the current
   * time, and its notAfter field set to one year after the current time.
   */
  public Validity() {
    this(1); // default to one year
  }

  /**
   * Constructs a Validity object, with its notBefore field set to the current
   * time, and its notAfter field set to tmVal years after the current time.
   * tmVal can be +/- positive.
   *
   * @param tmVal Time Value in years.
   */
  public Validity(double tmVal) {

    // The cast truncates toward zero, and any part below a month is dropped. For example, 1.5
    // gives 1 year and 6 months, and -0.25 gives 0 years and -3 months.
    int nYears = (int) tmVal;
    int nMonths = (int) ( (tmVal - nYears) * 12.0);
    Calendar rightNow = new GregorianCalendar();

    try {
      notBefore = ASN1Time.getTime(rightNow.getTime());

      // GregorianCalendar is lenient by default, so out-of-range fields roll over. Month 11 plus 6
      // becomes month 5 of the next year, and day 31 in a 30-day month becomes the 1st of the
      // month after. notAfter is built down to seconds, so its milliseconds are zero.
      notAfter = ASN1Time.getTime(new GregorianCalendar(rightNow.get(Calendar.
          YEAR) + nYears, rightNow.get(Calendar.MONTH) + nMonths,
          rightNow.get(Calendar.DAY_OF_MONTH), rightNow.get(Calendar.HOUR_OF_DAY),
          rightNow.get(Calendar.MINUTE),
          rightNow.get(Calendar.SECOND)).getTime());
    }
    catch (Exception e) {

    }
  }

  /**
   * Constructs a Validity object, with its notBefore field set to the current
   * time, and its notAfter field set to nYears years after the current time.
   * nYears can be +/- positive.
   *
   * @param nYears
   */
  public Validity(int nYears) {
    try {
      Calendar rightNow = new GregorianCalendar();
      notBefore = ASN1Time.getTime(rightNow.getTime());
      // The same rollover applies here: 29 February plus one year becomes 1 March.
      notAfter = ASN1Time.getTime(new GregorianCalendar(rightNow.get(Calendar.
          YEAR) + nYears, rightNow.get(Calendar.MONTH),
          rightNow.get(Calendar.DAY_OF_MONTH), rightNow.get(Calendar.HOUR_OF_DAY),
          rightNow.get(Calendar.MINUTE),
          rightNow.get(Calendar.SECOND)).getTime());
    }
    catch (ASN1Exception e) {
    }
  }

  /**
   * Constructs a Validity object, initializing it from an ASN1Object.
   *
   * @param obj the obj
   *
   * @throws ASN1Exception the ASN1Exception
   */
  public Validity(ASN1Object obj) throws ASN1Exception {

    fromASN1Object(obj);
  }

  /**
   * Construct a Validity object with the specified notBefore and notAfter dates.
   *
   * @param nb the nb
   * @param na the na
   *
   * @throws CertificateException the CertificateException
   */
  public Validity(Calendar nb, Calendar na) throws CertificateException {
    this(nb.getTime(), na.getTime());
  }

  /**
   * Construct a Validity object with the specified notBefore and notAfter dates.
   *
   * @param nb the nb
   * @param na the na
   *
   * @throws CertificateException the CertificateException
   */
  public Validity(Date nb, Date na) throws CertificateException {

    try {
      notBefore = ASN1Time.getTime(nb);
      notAfter = ASN1Time.getTime(na);
    }
    catch (ASN1Exception e) {
      throw new CertificateException("Failed to encode time :" + e.getMessage());
    }
    // Equal dates pass. Both fields are already assigned before this check runs.
    if (nb.after(na)) {
      throw new CertificateException(
          "Validity::Validity(Calendar, Calendar) - " + nb.toString() +
          " is after " + na.toString());
    }

  }

  /**
   * Checks whether this validity "contains" the current time.
   *
   * @return zero if the current time is included in the notBefore and notAfter
   *   (inclusive) values; -1 if before NotBefore; 1 if after NotAfter
   */
  public int checkValidity() {
    return checkValidity(new Date());
  }

  /**
   * Checks whether the period indicated by the validTest parameter "overlaps"
   * or intersects with the period of this validity.
   *
   * @param validTest the validTest
   *
   * @return int for the relationship between the two validity periods 0=overlap,
   *   1=validTest period is after this one, -1 is this one is after validTest period.
   */
  public int checkValidity(Validity validTest) {

    Date nb = validTest.getNotBeforeDate();
    Date na = validTest.getNotAfterDate();

    // Returns 0 when validTest's notBefore lies within this period, or when its notAfter lies
    // within it or on its other side. Example: with this period Jan to Dec and a test of Nov to
    // next Mar, the result is 0.
    int retval = checkValidity(nb);
    if (retval != 0) {
      retval = checkValidity(na) == retval ? retval : 0;
    }

    return retval;
  }

  /**
   * Checks whether the given date is after NotBefore and before NotAfter.
   *
   * @param chkTime the time to test
   *
   * @return zero if the given date is valid (after NotBefore and before
   *   NotAfter)); -1 if before NotBefore; 1 if after NotAfter
   */
  public int checkValidity(Calendar chkTime) {
    return checkValidity(chkTime.getTime());
  }

  /**
   * Checks whether the given date is after NotBefore and before NotAfter.
   *
   * @param chkTime the time to test
   *
   * @return zero if the given date is valid (after NotBefore and before
   *   NotAfter)); -1 if before NotBefore; 1 if after NotAfter
   */
  public int checkValidity(Date chkTime) {

    // Both ends are inclusive, because before and after are strict: a date equal to notBefore or
    // notAfter returns 0.
    if (chkTime.before(notBefore.getTimeValue())) {
      return - 1;
    }
    if (chkTime.after(notAfter.getTimeValue())) {
      return 1;
    }
    return 0;
  }

  /**
   * Initializes a Validity object by decoding an ANS1 encoded object.
   *
   * @param obj the obj
   *
   * @throws ASN1Exception the ASN1Exception
   */
  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {

    // Components beyond the second are ignored. A component that is not an ASN1Time throws
    // ClassCastException, not ASN1Exception.
    notBefore = (ASN1Time) obj.getComponent(0);
    notAfter = (ASN1Time) obj.getComponent(1);
  }

  /**
   * Gets the notAfter value as a Calendar.
   *
   * @return Calendar
   */
  public Calendar getNotAfter() {
    // A new Calendar in the default time zone on each call, so changes to it do not reach this
    // object.
    Calendar cal = new GregorianCalendar();
    cal.setTime(notAfter.getTimeValue());
    return cal;
  }

  /**
   * Get the notAfter value
   *
   * @return Date
   */
  public Date getNotAfterDate() {
    return notAfter.getTimeValue();
  }

  /**
   * Gets the notBefore value as a Calendar.
   *
   * @return Calendar
   */
  public Calendar getNotBefore() {
    Calendar cal = new GregorianCalendar();
    cal.setTime(notBefore.getTimeValue());
    return cal;
  }

  /**
   * Get the notBefore value
   *
   * @return Date
   */
  public Date getNotBeforeDate() {
    return notBefore.getTimeValue();
  }

  /**
   * Sets the notAfter value.
   *
   * @param nb The Date object to set
   *
   * @throws CertificateException the CertificateException
   *
   */
  public void setNotAfter(Date nb) throws CertificateException {
    // Only the Date constructor checks that notBefore does not come after notAfter; the setters do
    // not.
    try {
      notAfter = ASN1Time.getTime(nb);
    }
    catch (ASN1Exception e) {
      throw new CertificateException(e.getMessage());
    }
  }

  /**
   * Sets the notBefore value.
   *
   * @param nb The Calendar object to set
   *
   * @throws CertificateException the CertificateException
   *
   */
  public void setNotBefore(Calendar nb) throws CertificateException {
    setNotBefore(nb.getTime());
  }

  /**
   * Sets the notBefore value.
   *
   * @param nb The Date object to set
   *
   * @throws CertificateException the CertificateException
   *
   */
  public void setNotBefore(Date nb) throws CertificateException {
    try {
      notBefore = ASN1Time.getTime(nb);
    }
    catch (ASN1Exception e) {
      throw new CertificateException(e.getMessage());
    }
  }

  /**
   * Gets an ANS1 encoded object holding the notBefore and notAfter times of
   * this instance.
   *
   * @return an ASN1Object representing this validity period.
   *
   * @throws ASN1Exception general exception
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

    if ( (notBefore == null) | (notAfter == null)) {
      throw new ASN1Exception(
          "Validity::toASN1Object() - the time ranges have not been ste yet.");
    }

    ASN1Sequence result = new ASN1Sequence();

    // The order must match fromASN1Object, which reads notBefore at index 0 and notAfter at index
    // 1.
    result.addComponent(notBefore);
    result.addComponent(notAfter);

    return result;

  }

  /**
   * Returns a string representation of this object.
   *
   * @return a string representation of this object.
   */
  public String toString() {
    return new StringBuffer(String.valueOf(Utils.dateToString(notBefore.getTimeValue()))).append(
        " to ").append(Utils.dateToString(notAfter.getTimeValue())).toString();
  }

  /**
   * Returns a string representation of this object, using supplied date format
   * (from
   * {@link java.text.SimpleDateFormat}, and locale.
   *
   * @param dateFormat the date format used with
   *   {@link java.text.SimpleDateFormat}, such as yyyyMMddHHmmss'Z'
   *   (<i>UTCTime</i>) or yyyy-MM-dd HH:mm:ss'Z', representing the value
   *   as a literal
   * @param locale the locale for the date format
   *
   * @return a string representation of this object.
   */
  public String toString(String dateFormat, Locale locale) {
    return new StringBuffer(String.valueOf(Utils.dateToString(notBefore.getTimeValue(),
        dateFormat, locale))).append(" to ").append(Utils.dateToString(notAfter.
        getTimeValue(), dateFormat, locale)).toString();
  }
}
