package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the PviPatternMatchObjects of another enumeration (or an array) whose names match
 * a pattern. In the pattern '*' stands for any run of characters and '?' for any one character;
 * '|' separates alternatives and a leading '!' takes the names that match none of them; every
 * other character stands for itself. A null or empty pattern matches every name.
 */
public class PatternEnumeration implements Enumeration
{
	private Enumeration m_source;
	private Object[] m_array;
	private int m_index;
	private String m_pattern;
	private Object m_next;

	public PatternEnumeration(Enumeration source, String pattern)
	{
		m_source = source;
		m_pattern = pattern;
		advance();
	}

	public PatternEnumeration(Object[] source, String pattern)
	{
		m_array = source;
		m_pattern = pattern;
		advance();
	}

	private void advance()
	{
		// The next match is found ahead of time, so hasMoreElements only tests m_next. Null can
		// mark the end because only PviPatternMatchObject instances are ever taken.
		m_next = null;
		for (;;)
		{
			Object o;
			if (m_source != null)
			{
				if (!m_source.hasMoreElements())
					return;
				o = m_source.nextElement();
			}
			else
			{
				if (m_array == null || m_index >= m_array.length)
					return;
				o = m_array[m_index++];
			}
			// Elements of other types are skipped without notice.
			if (o instanceof PviPatternMatchObject && matches(((PviPatternMatchObject) o).getName(), m_pattern))
			{
				m_next = o;
				return;
			}
		}
	}

	public boolean hasMoreElements()
	{
		return m_next != null;
	}

	public Object nextElement()
	{
		if (m_next == null)
			throw new NoSuchElementException();
		Object o = m_next;
		advance();
		return o;
	}

	/**
	 * True when 'name' matches 'pattern' (see the class comment).
	 */
	public static boolean matches(String name, String pattern)
	{
		if (pattern == null || pattern.length() == 0)
			return true;
		if (name == null)
			return false;
		// A leading '!' matches the names that the rest of the pattern does not match.
		if (pattern.charAt(0) == '!')
			return !matches(name, pattern.substring(1));
		// '|' separates alternative patterns.
		int bar = pattern.indexOf('|');
		if (bar >= 0)
			return matches(name, 0, pattern.substring(0, bar), 0) || matches(name, pattern.substring(bar + 1));
		return matches(name, 0, pattern, 0);
	}

	private static boolean matches(String s, int si, String p, int pi)
	{
		while (pi < p.length())
		{
			char c = p.charAt(pi);
			if (c == '*')
			{
				// k runs up to the length, so '*' may take nothing or all the rest; every split is
				// tried in turn.
				for (int k = si; k <= s.length(); k++)
					if (matches(s, k, p, pi + 1))
						return true;
				return false;
			}
			if (si >= s.length() || (c != '?' && c != s.charAt(si)))
				return false;
			si++;
			pi++;
		}
		return si == s.length();
	}
}
