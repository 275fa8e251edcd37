package com.syrorio.rt.expr;

/**
 * The LIKE operator of the expression language, with SQL patterns: '%' matches any run of
 * characters (also none), '_' matches exactly one character, every other character matches
 * itself (case sensitive). A character after the escape character is taken literally.
 */
public final class AgLike
{
	private AgLike()
	{
	}

	/**
	 * Matches a value against a pattern that has no escape character.
	 *
	 * @param value   the string tested, not null
	 * @param pattern the pattern, not null
	 * @return true when the whole value matches the pattern
	 */
	public static boolean evaluate(String value, String pattern)
	{
		// useEscape false means no character of the pattern is an escape, char 0 included.
		return match(value, 0, pattern, 0, (char) 0, false);
	}

	/**
	 * Matches a value against a pattern.
	 *
	 * @param value   the string tested, not null
	 * @param pattern the pattern, not null
	 * @param escape  the escape character of the pattern
	 * @return true when the whole value matches the pattern
	 */
	public static boolean evaluate(String value, String pattern, char escape)
	{
		return match(value, 0, pattern, 0, escape, true);
	}

	private static boolean match(String value, int v, String pattern, int p, char escape, boolean useEscape)
	{
		int vlen = value.length();
		int plen = pattern.length();

		while (p < plen)
		{
			char c = pattern.charAt(p);
			// The escaped character must match exactly, even '%' or '_'.
			if (useEscape && c == escape)
			{
				// an escape at the end of the pattern stands for itself
				if (p + 1 < plen)
					c = pattern.charAt(++p);
				if (v >= vlen || value.charAt(v) != c)
					return false;
				v++;
				p++;
			}
			else if (c == '%')
			{
				// a run of '%' is one wildcard
				while (p < plen && pattern.charAt(p) == '%')
					p++;
				if (p == plen)
					return true;
				// i runs up to vlen so the rest of the pattern may match the empty tail; "abc"
				// with "%c" succeeds at i = 2.
				for (int i = v; i <= vlen; i++)
				{
					// Each start position is tried by recursion, so each further '%' multiplies
					// the work.
					if (match(value, i, pattern, p, escape, useEscape))
						return true;
				}
				return false;
			}
			else if (c == '_')
			{
				if (v >= vlen)
					return false;
				v++;
				p++;
			}
			else
			{
				if (v >= vlen || value.charAt(v) != c)
					return false;
				v++;
				p++;
			}
		}
		// The value must be used up: "abc" with "ab" fails.
		return v == vlen;
	}
}
