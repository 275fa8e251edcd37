package com.syrorio.rt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates written as text by the server: in the form of Date.toString()
 * ("Tue Mar 05 14:00:00 GMT 2002"), the HTTP form ("Tue, 05 Mar 2002 14:00:00 GMT"), ISO
 * ("2002-03-05 14:00:00", "2002-03-05T14:00:00", "2002-03-05"), or as milliseconds since 1970.
 */
public class AgDateHelper
{
	/**
	 * Longest forms first: parse accepts a matching start of the text, so "yyyy-MM-dd" tried
	 * earlier would drop the time from a full timestamp.
	 */
	private static final String[] FORMATS = {
		"EEE MMM dd HH:mm:ss zzz yyyy",
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd",
	};

	/**
	 * Returns the date the text gives.
	 *
	 * @exception ParseException when the text is in none of the forms.
	 */
	public static Date stringToDate(String s) throws ParseException
	{
		if (s == null)
			throw new ParseException("null", 0);
		s = s.trim();
		for (int i = 0; i < FORMATS.length; i++)
		{
			// A new format each time, as SimpleDateFormat is not thread-safe; Locale.US so English
			// day and month names match in any default locale.
			SimpleDateFormat f = new SimpleDateFormat(FORMATS[i], Locale.US);
			// Not lenient, so "2002-13-05" is rejected instead of rolling into the next year.
			f.setLenient(false);
			try
			{
				return f.parse(s);
			}
			catch (ParseException e)
			{
			}
		}
		try
		{
			// Milliseconds are tried last, after every text form has failed.
			return new Date(Long.parseLong(s));
		}
		catch (NumberFormatException e)
		{
			throw new ParseException(s, 0);
		}
	}
}
