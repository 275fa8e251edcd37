package com.syrorio.rt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches text against a wildcard pattern: '*' stands for any run of characters, '?' for one
 * character, and '|' separates alternative patterns. Matching may ignore case.
 */
public class PatternMatcher
{
	private final Pattern[] m_patterns;

	public PatternMatcher(String pattern)
	{
		this(pattern, false);
	}

	public PatternMatcher(String pattern, boolean ignoreCase)
	{
		// A null pattern throws here. The limit of -1 keeps empty alternatives, so "a|" also
		// matches the empty text.
		String[] alts = pattern.split("\\|", -1);
		m_patterns = new Pattern[alts.length];
		// DOTALL lets '*' and '?' cross line breaks.
		for (int i = 0; i < alts.length; i++)
			m_patterns[i] = Pattern.compile(toRegex(alts[i]),
					ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
	}

	/**
	 * A '*' inside the pattern takes as few characters as it can, so it ends where the text that
	 * follows it first appears; a '*' at the end takes the rest.
	 */
	private static String toRegex(String p)
	{
		StringBuffer re = new StringBuffer();
		StringBuffer lit = new StringBuffer();
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			if (c == '*' || c == '?') {
				if (lit.length() > 0) {
					// Literal runs are quoted, so regex characters such as '.' or '(' in the
					// pattern stand for themselves.
					re.append(Pattern.quote(lit.toString()));
					lit.setLength(0);
				}
				if (c == '?')
					re.append('.');
				else
					re.append(i == p.length() - 1 ? ".*" : ".*?");
			} else {
				lit.append(c);
			}
		}
		if (lit.length() > 0)
			re.append(Pattern.quote(lit.toString()));
		return re.toString();
	}

	/**
	 * True when the whole text matches one of the alternatives.
	 */
	public boolean isMatch(String text)
	{
		if (text == null)
			return false;
		for (int i = 0; i < m_patterns.length; i++)
			if (m_patterns[i].matcher(text).matches())
				return true;
		return false;
	}

	/**
	 * Matches the text that starts at offset against the pattern (the text may go on after the
	 * match) and returns the length of the matched part, or -1 when it does not match.
	 */
	public int match(String text, int offset)
	{
		// An offset equal to the length is allowed; only an alternative that can match empty text
		// matches there.
		if (text == null || offset > text.length())
			return -1;
		for (int i = 0; i < m_patterns.length; i++) {
			Matcher m = m_patterns[i].matcher(text);
			m.region(offset, text.length());
			// The first alternative that matches wins, not the longest: "a|ab" on "abc" gives 1.
			if (m.lookingAt())
				return m.end() - offset;
		}
		return -1;
	}

	public static boolean isMatch(String text, String pattern, boolean ignoreCase)
	{
		return new PatternMatcher(pattern, ignoreCase).isMatch(text);
	}
}
