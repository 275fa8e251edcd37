package com.syrorio.rt.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns numbers, dates, times and timestamps into text, by a pattern or by a style, in a
 * locale and time zone.
 * <p>
 * A pattern is a java.text.DecimalFormat pattern for numbers and a SimpleDateFormat pattern
 * for dates and times; when a pattern is given the styles are not used. Without a pattern
 * (null or empty):
 * <ul>
 * <li>for a number, style1 picks the form: NUMBERSTYLE (0) plain number, 1 currency,
 * 2 percent;</li>
 * <li>for a date, time or timestamp, style1 is the java.text.DateFormat style of the date
 * part and style2 that of the time part (FULL 0, LONG 1, MEDIUM 2, SHORT 3, DEFAULT, and
 * SHORT4 100: SHORT with a four-digit year); -1 leaves a part out (a time alone uses style1
 * when style2 is -1).</li>
 * </ul>
 * With no pattern and both styles -1 the value's own text is given (JDBC escape form for
 * dates and times). A null value gives null.
 */
public final class AgFormat
{
	/** The default date or time style. */
	public static final int DEFAULT = DateFormat.DEFAULT;

	/** The plain number style. */
	public static final int NUMBERSTYLE = 0;

	private static final int CURRENCYSTYLE = 1;
	private static final int PERCENTSTYLE = 2;

	/** The SHORT date style with a four-digit year. */
	private static final int SHORT4 = 100;

	private AgFormat()
	{
	}

	public static String format(Object value, String pattern)
	{
		return format(value, pattern, -1, -1, (Locale) null, (String) null);
	}

	public static String format(Object value, String pattern, int style1)
	{
		return format(value, pattern, style1, -1, (Locale) null, (String) null);
	}

	public static String format(Object value, String pattern, int style1, int style2)
	{
		return format(value, pattern, style1, style2, (Locale) null, (String) null);
	}

	/**
	 * Formats in the locale given by its parts.
	 *
	 * @param language   the locale's language, null for the default locale
	 * @param country    the locale's country, or null
	 * @param variant    the locale's variant, or null
	 * @param timeZoneID the time zone ID, null for the default zone
	 */
	public static String format(Object value, String pattern, int style1, int style2,
		String language, String country, String variant, String timeZoneID)
	{
		return format(value, pattern, style1, style2, makeLocale(language, country, variant), timeZoneID);
	}

	/**
	 * Formats a value.
	 *
	 * @param value      a Number, a java.util.Date (java.sql.Date, Time, Timestamp), or
	 *                   anything else, which gives its toString
	 * @param pattern    the pattern, or null
	 * @param style1     the number style, or the date style; -1 for none
	 * @param style2     the time style; -1 for none
	 * @param locale     the locale, null for the default locale
	 * @param timeZoneID the time zone ID, null for the default zone
	 */
	public static String format(Object value, String pattern, int style1, int style2, Locale locale, String timeZoneID)
	{
		if (value == null)
			return null;
		// Styles and symbols follow the default locale when none is given.
		if (locale == null)
			locale = Locale.getDefault();

		if (value instanceof Number)
		{
			NumberFormat nf = getNumberFormat(pattern, style1, locale);
			if (nf == null)
				return value.toString();
			return nf.format(value);
		}
		if (value instanceof java.util.Date)
		{
			// The value's class picks the parts: a java.sql.Date formats as a date only, a
			// java.sql.Time as a time only.
			DateFormat df = getDateFormat(value.getClass(), pattern, style1, style2, locale, timeZoneID);
			if (df == null)
				return value.toString();
			return df.format((java.util.Date) value);
		}
		return value.toString();
	}

	static Locale makeLocale(String language, String country, String variant)
	{
		if (language == null)
			return null;
		// A null country or variant counts as none.
		return new Locale(language, (country == null) ? "" : country, (variant == null) ? "" : variant);
	}

	/**
	 * @return the number format for a pattern or a style, or null when neither is given
	 */
	static NumberFormat getNumberFormat(String pattern, int style, Locale locale)
	{
		// A pattern wins over the style; the locale's symbols apply, so "#,##0.00" formats 1234.5
		// as "1.234,50" in German.
		if (pattern != null && pattern.length() > 0)
			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
		switch (style)
		{
			case NUMBERSTYLE:
				return NumberFormat.getNumberInstance(locale);
			case CURRENCYSTYLE:
				return NumberFormat.getCurrencyInstance(locale);
			case PERCENTSTYLE:
				return NumberFormat.getPercentInstance(locale);
			// -1 or any unknown style gives null, and the caller then uses toString.
			default:
				return null;
		}
	}

	/**
	 * @param kind the class of the value: java.sql.Date, java.sql.Time or another Date class
	 * @return the date format for a pattern or styles, or null when neither is given
	 */
	static DateFormat getDateFormat(Class kind, String pattern, int style1, int style2, Locale locale, String timeZoneID)
	{
		DateFormat df;
		if (pattern != null && pattern.length() > 0)
			df = new SimpleDateFormat(pattern, locale);
		else if (style1 == -1 && style2 == -1)
			return null;
		else if (java.sql.Date.class.isAssignableFrom(kind))
			df = fourDigitYear(DateFormat.getDateInstance(dfStyle((style1 != -1) ? style1 : style2), locale), style1);
		else if (java.sql.Time.class.isAssignableFrom(kind))
			df = DateFormat.getTimeInstance(dfStyle((style2 != -1) ? style2 : style1), locale);
		else if (style1 == -1)
			df = DateFormat.getTimeInstance(dfStyle(style2), locale);
		else if (style2 == -1)
			df = fourDigitYear(DateFormat.getDateInstance(dfStyle(style1), locale), style1);
		else
			df = fourDigitYear(DateFormat.getDateTimeInstance(dfStyle(style1), dfStyle(style2), locale), style1);
		// Without an ID the format keeps the default time zone.
		if (timeZoneID != null)
			df.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		return df;
	}

	private static int dfStyle(int style)
	{
		// SHORT4 is not a DateFormat style, so it becomes SHORT here and the year is widened
		// afterwards.
		return (style == SHORT4) ? DateFormat.SHORT : style;
	}

	/**
	 * Widens a two-digit year of a SHORT4 date format to four digits.
	 */
	private static DateFormat fourDigitYear(DateFormat df, int style)
	{
		// Only a SimpleDateFormat pattern can be rewritten; another DateFormat class keeps the
		// locale's short year.
		if (style == SHORT4 && df instanceof SimpleDateFormat)
		{
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String pattern = sdf.toPattern();
			if (pattern.indexOf("yyyy") == -1)
				sdf.applyPattern(pattern.replaceAll("y+", "yyyy"));
		}
		return df;
	}
}
