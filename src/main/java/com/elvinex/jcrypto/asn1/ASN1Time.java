/*
 * Keeps a time as the text of its encoding, formatted in UTC with the subclass's pattern, and
 * parses that text back into a Date. getTime picks UTCTime or GeneralizedTime by year. setContents
 * parses decoded text once before keeping it.
 */
package com.elvinex.jcrypto.asn1;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of UTCTime and GeneralizedTime; the time is held as its encoded text, in UTC.
 */
public abstract class ASN1Time extends ASN1Object {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private int tag;
	private String pattern;
	private String value;

	protected ASN1Time(int tag, String pattern, Date date) {
		this.tag = tag;
		this.pattern = pattern;
		// A null date leaves value null; decoding starts from this state until setContents fills
		// it.
		if (date != null) {
			value = format(pattern).format(date);
		}
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(UTC);
		// Non-lenient parsing refuses out-of-range fields such as month 13.
		f.setLenient(false);
		return f;
	}

	/**
	 * A UTCTime for a date from 1950 to 2049, a GeneralizedTime otherwise (RFC 5280).
	 */
	public static ASN1Time getTime(Date date) throws ASN1Exception {
		if (date == null) {
			throw new ASN1Exception("ASN1Time::getTime() - no date");
		}
		Calendar c = Calendar.getInstance(UTC);
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Year 2049 gives a UTCTime; 2050 and 1949 give a GeneralizedTime.
		return year >= 1950 && year < 2050 ? new ASN1UTCTime(date) : new ASN1GeneralizedTime(date);
	}

	/**
	 * The time, to the second; a two-digit year below 50 lies in the 2000s.
	 */
	public Date getTimeValue() {
		String s = value;
		if (tag == 0x17) {
			// UTCTime text gets a century first: a two-digit year 49 becomes 2049, and 50 becomes
			// 1950.
			s = (Integer.parseInt(s.substring(0, 2)) < 50 ? "20" : "19") + s;
		}
		int n = 0;
		// Only the leading digits are kept, at most 14, so the trailing Z and anything after it
		// are left out.
		while (n < s.length() && n < 14 && Character.isDigit(s.charAt(n))) {
			n++;
		}
		try {
			// Twelve digits means the seconds are absent, so 00 is appended before parsing.
			return format("yyyyMMddHHmmss").parse(s.substring(0, n) + (n == 12 ? "00" : ""));
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time " + value);
		}
	}

	public int getTag() {
		return tag;
	}

	public byte[] getContents() {
		return value.getBytes(StandardCharsets.US_ASCII);
	}

	public void setContents(byte[] contents) throws ASN1Exception {
		value = new String(contents, StandardCharsets.US_ASCII);
		try {
			// Parsing here turns bad text into an ASN1Exception at decode time, instead of a later
			// IllegalArgumentException from getTimeValue.
			getTimeValue();
		} catch (RuntimeException e) {
			throw new ASN1Exception("bad time " + value);
		}
	}
}
