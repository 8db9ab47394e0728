package com.elvinex.jcrypto.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers for dates and byte arrays.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * The date as yyyy-MM-dd HH:mm:ss'Z', in UTC.
	 */
	public static String dateToString(Date date) {
		return dateToString(date, "yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
	}

	/**
	 * The date in the SimpleDateFormat pattern and locale given, in UTC.
	 */
	public static String dateToString(Date date, String dateFormat, Locale locale) {
		SimpleDateFormat f = new SimpleDateFormat(dateFormat, locale);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	public static boolean cmpByteArrays(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * Sets the low bit of each byte so that it has odd parity, as DES keys require.
	 */
	public static void setParity(byte[] key) {
		for (int i = 0; i < key.length; i++) {
			int b = key[i] & 0xfe;
			key[i] = (byte)(b | (Integer.bitCount(b) & 1) ^ 1);
		}
	}

	/**
	 * Overwrites the bytes with zeros.
	 */
	public static void clear(byte[] data) {
		if (data != null) {
			Arrays.fill(data, (byte)0);
		}
	}
}
