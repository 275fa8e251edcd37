package com.syrorio.rt.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers.
 */
public class StringMisc
{
	/** An empty string array, to return instead of a new one. */
	public static final String[] m_emptyStrArray = new String[0];

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * True when the string holds nothing but whitespace (or nothing at all).
	 */
	public static boolean isWhitespace(String s)
	{
		if (s == null)
			return true;
		for (int i = 0; i < s.length(); i++)
		{
			if (!Character.isWhitespace(s.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Returns the string as a one-element array, or null for null.
	 */
	public static String[] toStringArray(String s)
	{
		if (s == null)
			return null;
		return new String[] { s };
	}

	public static String[] clone(String[] arr)
	{
		return arr == null ? null : (String[]) arr.clone();
	}

	public static Vector stringArrayToVector(String[] arr)
	{
		Vector v = new Vector();
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
				v.addElement(arr[i]);
		}
		return v;
	}

	public static ArrayList stringArrayToArrayList(String[] arr)
	{
		ArrayList list = new ArrayList();
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
				list.add(arr[i]);
		}
		return list;
	}

	/**
	 * Replaces every occurrence of from with to.
	 */
	public static String replaceString(String s, String from, String to)
	{
		// An empty from is refused, since indexOf would find it at the same place forever.
		if (s == null || from == null || from.length() == 0)
			return s;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int ndx;
		// Occurrences are replaced left to right without overlap: "aaa" with "aa" to "b" gives
		// "ba". A null to deletes them.
		while ((ndx = s.indexOf(from, start)) >= 0)
		{
			sb.append(s, start, ndx);
			if (to != null)
				sb.append(to);
			start = ndx + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * Puts a backslash before each character of s that is in chars, and before each
	 * backslash, so that unescape gives s back.
	 */
	public static String escape(String s, String chars)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// The backslash itself is always escaped, so unescape can tell an escape from a
			// literal backslash. With chars "," the text a,b\ becomes a\,b\\. unescape must get
			// the same chars.
			if (c == '\\' || (chars != null && chars.indexOf(c) >= 0))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Undoes escape: drops the backslash before a backslash or a character in chars.
	 */
	public static String unescape(String s, String chars)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// A trailing backslash, or one before any other character, is kept as it is.
			if (c == '\\' && i + 1 < s.length())
			{
				char n = s.charAt(i + 1);
				if (n == '\\' || (chars != null && chars.indexOf(n) >= 0))
				{
					sb.append(n);
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns the string written as the body of a Java string literal.
	 */
	public static String javaEscape(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				// The single quote is escaped too, so the result also fits a char literal.
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c > 0x7e)
					{
						String hex = Integer.toHexString(c);
						sb.append("\\u");
						for (int j = hex.length(); j < 4; j++)
							sb.append('0');
						sb.append(hex);
					}
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		if (s == null || prefix == null)
			return false;
		// A prefix longer than s gives false through regionMatches.
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWithIgnoreCase(String s, String suffix)
	{
		if (s == null || suffix == null)
			return false;
		// A suffix longer than s gives a negative offset, for which regionMatches returns false.
		return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * True when arr holds s, ignoring case.
	 */
	public static boolean containsIgnoreCase(String[] arr, String s)
	{
		if (arr == null)
			return false;
		for (int i = 0; i < arr.length; i++)
		{
			// A null element matches only a null s.
			if (arr[i] == null ? s == null : arr[i].equalsIgnoreCase(s))
				return true;
		}
		return false;
	}

	/**
	 * Returns the index of the first character of s that is in chars, or -1.
	 */
	public static int containsAnyChar(String s, String chars)
	{
		if (s == null || chars == null)
			return -1;
		for (int i = 0; i < s.length(); i++)
		{
			if (chars.indexOf(s.charAt(i)) >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * Removes every character of s that is in chars.
	 */
	public static String stripChars(String s, String chars)
	{
		if (s == null || chars == null)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (chars.indexOf(c) < 0)
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Keeps the letters and digits of s and the characters in allowed; drops the others.
	 */
	public static String removeBadCharacters(String s, String allowed)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// The underscore is kept too. Letters and digits are Unicode ones, so accented letters
			// stay.
			if (Character.isLetterOrDigit(c) || c == '_' || (allowed != null && allowed.indexOf(c) >= 0))
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns the index of the first non-whitespace character at or after ndx (or the length).
	 */
	public static int skipWhite(String s, int ndx)
	{
		// An ndx at or past the end comes back unchanged.
		while (ndx < s.length() && Character.isWhitespace(s.charAt(ndx)))
			ndx++;
		return ndx;
	}

	/**
	 * Returns the index of the last non-whitespace character at or before ndx (or -1).
	 */
	public static int revSkipWhite(String s, int ndx)
	{
		// ndx must be below the length, or charAt throws.
		while (ndx >= 0 && Character.isWhitespace(s.charAt(ndx)))
			ndx--;
		return ndx;
	}

	/**
	 * Splits s at any of the characters in delims; empty pieces are dropped.
	 */
	public static String[] split(String s, String delims)
	{
		ArrayList list = new ArrayList();
		split(s, delims, list);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Adds the pieces of s (split at any of the characters in delims) to list.
	 */
	public static void split(String s, String delims, List list)
	{
		if (s == null)
			return;
		// StringTokenizer drops empty pieces: "a,,b" split at "," gives a and b.
		StringTokenizer st = new StringTokenizer(s, delims);
		while (st.hasMoreTokens())
			list.add(st.nextToken());
	}

	/**
	 * Joins the strings with sep between them.
	 */
	public static String join(Object[] arr, String sep)
	{
		StringBuffer sb = new StringBuffer();
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				if (i > 0)
					sb.append(sep);
				// A null element prints as "null"; a null array gives "".
				sb.append(arr[i]);
			}
		}
		return sb.toString();
	}

	public static String join(Collection c, String sep)
	{
		return join(c == null ? null : c.toArray(), sep);
	}

	/**
	 * "a.b.c" becomes "a/b/c" for sep '/'.
	 */
	public static String packageNameToFilePath(String pkg, char sep)
	{
		return pkg == null ? null : pkg.replace('.', sep);
	}

	/**
	 * "a/b/c" (or "a\b\c") becomes "a.b.c".
	 */
	public static String filePathToPackageName(String path)
	{
		return path == null ? null : path.replace('/', '.').replace('\\', '.');
	}

	/**
	 * Returns the text after the last sep (all of s when there is none).
	 */
	public static String lastPart(String s, char sep)
	{
		if (s == null)
			return null;
		return s.substring(s.lastIndexOf(sep) + 1);
	}

	/**
	 * Returns the extension of a file name without the dot, or null when it has none.
	 */
	public static String getExtension(String name)
	{
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// A dot before the last slash belongs to a folder, so "dir.x/file" has no extension.
		// "file." gives "".
		if (dot < 0 || dot < slash)
			return null;
		return name.substring(dot + 1);
	}

	/**
	 * Returns the file name without its extension.
	 */
	public static String removeExtension(String name)
	{
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (dot < 0 || dot < slash)
			return name;
		return name.substring(0, dot);
	}

	public static String removeTrailingSlash(String s)
	{
		// Only one trailing slash is taken off.
		if (s != null && s.length() > 0 && (s.endsWith("/") || s.endsWith("\\")))
			return s.substring(0, s.length() - 1);
		return s;
	}

	public static String removeLeadingSeparator(String s, char sep)
	{
		if (s != null && s.length() > 0 && s.charAt(0) == sep)
			return s.substring(1);
		return s;
	}

	/**
	 * Returns "iso-8859-1" when every character of s fits in ISO-8859-1, else "utf-8".
	 */
	public static String getEncoding(String s)
	{
		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				// A character above 0xff does not fit in ISO-8859-1.
				if (s.charAt(i) > 0xff)
					return "utf-8";
			}
		}
		return "iso-8859-1";
	}

	/**
	 * Returns the Java name of a character encoding (e.g. "UTF-8" for "utf8"), or the name
	 * given when Java does not know it.
	 */
	public static String getEncodingName(String encoding)
	{
		if (encoding == null)
			return null;
		try
		{
			// Unknown or illegal names throw, and the given name comes back.
			return Charset.forName(encoding).name();
		}
		catch (Exception e)
		{
			return encoding;
		}
	}

	/**
	 * Returns the lines of s (one element a line), or null for null.
	 */
	public static Vector stringToVector(String s)
	{
		if (s == null)
			return null;
		Vector v = new Vector();
		// CRLF is listed first so it counts as one break. The -1 keeps empty lines, and then only
		// the empty piece after a final break is dropped. "a\n\nb\n" gives a, "", b, and "" gives
		// an empty vector.
		String[] lines = s.split("\\r\\n|\\n|\\r", -1);
		int n = lines.length;
		if (n > 0 && lines[n - 1].length() == 0)
			n--;
		for (int i = 0; i < n; i++)
			v.addElement(lines[i]);
		return v;
	}
}
