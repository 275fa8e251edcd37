package com.syrorio.rt.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Reads numbers, dates, times and timestamps from text, by a pattern or by a style, in a
 * locale and time zone; the counterpart of AgFormat, with the same patterns and styles.
 * With no pattern and both styles -1 the text is read in its Java form (JDBC escape form
 * yyyy-mm-dd, hh:mm:ss, yyyy-mm-dd hh:mm:ss[.f...] for dates and times).
 * Null text gives null; text that can't be read throws IllegalArgumentException.
 */
public final class AgParse
{
	/** The result is a java.sql.Date. */
	public static final int TYPE_DATE = 'D';
	/** The result is a java.sql.Timestamp. */
	public static final int TYPE_TIMESTAMP = 'T';
	/** The result is a Double. */
	public static final int TYPE_DOUBLE = 'd';
	/** The result is a Long. */
	public static final int TYPE_LONG = 'l';
	/** The result is a java.sql.Time. */
	public static final int TYPE_TIME = 't';

	private AgParse()
	{
	}

	public static Object parse(int type, String text, String pattern)
	{
		return parse(type, text, pattern, -1, -1, (Locale) null, (String) null);
	}

	public static Object parse(int type, String text, String pattern, int style1)
	{
		return parse(type, text, pattern, style1, -1, (Locale) null, (String) null);
	}

	public static Object parse(int type, String text, String pattern, int style1, int style2)
	{
		return parse(type, text, pattern, style1, style2, (Locale) null, (String) null);
	}

	/**
	 * Reads in the locale given by its parts (see AgFormat).
	 */
	public static Object parse(int type, String text, String pattern, int style1, int style2,
		String language, String country, String variant, String timeZoneID)
	{
		return parse(type, text, pattern, style1, style2, AgFormat.makeLocale(language, country, variant), timeZoneID);
	}

	/**
	 * Reads a value.
	 *
	 * @param type       TYPE_DATE, TYPE_TIMESTAMP, TYPE_TIME, TYPE_DOUBLE or TYPE_LONG
	 * @param text       the text, or null
	 * @param pattern    the pattern, or null
	 * @param style1     the number style, or the date style; -1 for none
	 * @param style2     the time style; -1 for none
	 * @param locale     the locale, null for the default locale
	 * @param timeZoneID the time zone ID, null for the default zone
	 * @return the value, of the class the type names
	 * @throws IllegalArgumentException when the text can't be read
	 */
	public static Object parse(int type, String text, String pattern, int style1, int style2, Locale locale, String timeZoneID)
		throws IllegalArgumentException
	{
		if (text == null)
			return null;
		if (locale == null)
			locale = Locale.getDefault();

		// The type codes are characters and case matters: 'D' is a date, while 'd' is a double.
		switch (type)
		{
			case TYPE_DOUBLE:
			case TYPE_LONG:
			{
				NumberFormat nf = AgFormat.getNumberFormat(pattern, style1, locale);
				if (nf == null)
				{
					if (type == TYPE_LONG)
						return Long.valueOf(text.trim());
					return Double.valueOf(text.trim());
				}
				ParsePosition pos = new ParsePosition(0);
				String s = text.trim();
				// parse stops at the first character it cannot read. The index check below
				// therefore rejects "12abc", which would otherwise read as 12.
				Number n = nf.parse(s, pos);
				if (n == null || pos.getIndex() != s.length())
					throw new IllegalArgumentException(text);
				if (type == TYPE_LONG)
					return new Long(n.longValue());
				return new Double(n.doubleValue());
			}
			case TYPE_DATE:
			case TYPE_TIME:
			case TYPE_TIMESTAMP:
			{
				Class kind = (type == TYPE_DATE) ? java.sql.Date.class
					: (type == TYPE_TIME) ? java.sql.Time.class : java.sql.Timestamp.class;
				DateFormat df = AgFormat.getDateFormat(kind, pattern, style1, style2, locale, timeZoneID);
				if (df == null)
				{
					String s = text.trim();
					if (type == TYPE_DATE)
						return java.sql.Date.valueOf(s);
					if (type == TYPE_TIME)
						return java.sql.Time.valueOf(s);
					return java.sql.Timestamp.valueOf(s);
				}
				// Lenient parsing would roll "2001-02-30" over into March; strict parsing rejects
				// it.
				df.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				String s = text.trim();
				java.util.Date d = df.parse(s, pos);
				if (d == null || pos.getIndex() != s.length())
					throw new IllegalArgumentException(text);
				if (type == TYPE_DATE)
					return new java.sql.Date(d.getTime());
				if (type == TYPE_TIME)
					return new java.sql.Time(d.getTime());
				return new java.sql.Timestamp(d.getTime());
			}
			default:
				// Any other type code throws, with the code as its message.
				throw new IllegalArgumentException(String.valueOf(type));
		}
	}
}
