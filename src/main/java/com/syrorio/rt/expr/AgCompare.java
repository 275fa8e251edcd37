package com.syrorio.rt.expr;

import java.text.Collator;

/**
 * String ordering used by the expression language for the comparison operators, BETWEEN and
 * the string MIN/MAX aggregates. Strings are ordered by the collation of the default locale;
 * strings that the collation ranks equal but that are not the same text are ordered by their
 * characters, so 0 is returned only for equal strings.
 */
public final class AgCompare
{
	private AgCompare()
	{
	}

	/**
	 * Compares two strings.
	 *
	 * @param s1 first string, not null
	 * @param s2 second string, not null
	 * @return a negative number, 0 or a positive number as s1 sorts before, equal to or after s2
	 */
	public static int evaluate(String s1, String s2)
	{
		Collator collator = Collator.getInstance();
		int result = collator.compare(s1, s2);
		// Texts the collator ranks equal but with different characters are ordered by their UTF-16
		// values, so only equal strings give 0.
		if (result == 0)
			result = s1.compareTo(s2);
		return result;
	}
}
