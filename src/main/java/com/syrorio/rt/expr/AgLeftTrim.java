package com.syrorio.rt.expr;

/**
 * The LTRIM function of the expression language.
 */
public final class AgLeftTrim
{
	private AgLeftTrim()
	{
	}

	/**
	 * Removes the leading white space (every character up to and including the space) of a
	 * string, as String.trim does at both ends.
	 *
	 * @param s the string, not null
	 * @return s without its leading white space
	 */
	public static String evaluate(String s)
	{
		int len = s.length();
		int start = 0;
		// Every char up to ' ' counts as white space; an all-white string gives "".
		while (start < len && s.charAt(start) <= ' ')
			start++;
		// Returns s itself when there is nothing to trim.
		return (start == 0) ? s : s.substring(start);
	}
}
