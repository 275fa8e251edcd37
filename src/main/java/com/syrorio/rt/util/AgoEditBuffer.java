package com.syrorio.rt.util;

import java.io.IOException;
import java.io.Reader;

/**
 * A growable text buffer (like StringBuffer) with a few editing helpers: replacing text,
 * filling in %1 .. %9 placeholders, reading from a Reader and fixing line terminators.
 * Note that delete takes a start and a count.
 */
public class AgoEditBuffer
{
	private StringBuilder m_buf;

	public AgoEditBuffer()
	{
		m_buf = new StringBuilder();
	}

	public AgoEditBuffer(int capacity)
	{
		m_buf = new StringBuilder(capacity);
	}

	public AgoEditBuffer(String s)
	{
		// A null string gives an empty buffer rather than throwing.
		m_buf = new StringBuilder(s == null ? "" : s);
	}

	public AgoEditBuffer append(String s) { m_buf.append(s); return this; }
	public AgoEditBuffer append(Object o) { m_buf.append(o); return this; }
	public AgoEditBuffer append(char c) { m_buf.append(c); return this; }
	public AgoEditBuffer append(char[] c) { m_buf.append(c); return this; }
	public AgoEditBuffer append(char[] c, int off, int len) { m_buf.append(c, off, len); return this; }
	public AgoEditBuffer append(int i) { m_buf.append(i); return this; }
	public AgoEditBuffer append(long l) { m_buf.append(l); return this; }
	public AgoEditBuffer append(boolean b) { m_buf.append(b); return this; }
	public AgoEditBuffer append(double d) { m_buf.append(d); return this; }
	public AgoEditBuffer append(float f) { m_buf.append(f); return this; }

	/**
	 * Empties the buffer.
	 */
	public void reset()
	{
		m_buf.setLength(0);
	}

	/**
	 * Replaces the whole content with s.
	 */
	public void reset(String s)
	{
		m_buf.setLength(0);
		if (s != null)
			m_buf.append(s);
	}

	public int length()
	{
		return m_buf.length();
	}

	public void setLength(int len)
	{
		m_buf.setLength(len);
	}

	public char charAt(int i)
	{
		return m_buf.charAt(i);
	}

	public void setCharAt(int i, char c)
	{
		m_buf.setCharAt(i, c);
	}

	public String substring(int start)
	{
		return m_buf.substring(start);
	}

	public String substring(int start, int end)
	{
		return m_buf.substring(start, end);
	}

	public int indexOf(String s)
	{
		return m_buf.indexOf(s);
	}

	public int indexOf(String s, int from)
	{
		return m_buf.indexOf(s, from);
	}

	/**
	 * Like indexOf(s, from); when ignoreCase, upper and lower case are not told apart.
	 */
	public int indexOf(String s, int from, boolean ignoreCase)
	{
		if (!ignoreCase)
			return m_buf.indexOf(s, from);
		// A negative from counts as 0. The loop stops once the text left is shorter than s.
		for (int i = Math.max(from, 0); i + s.length() <= m_buf.length(); i++)
		{
			if (m_buf.toString().regionMatches(true, i, s, 0, s.length()))
				return i;
		}
		return -1;
	}

	public int indexOf(char c, int from)
	{
		// The char is turned into a String because StringBuilder offers no indexOf(char, int).
		return m_buf.indexOf(String.valueOf(c), from);
	}

	public int lastIndexOf(String s)
	{
		return m_buf.lastIndexOf(s);
	}

	public AgoEditBuffer insert(int pos, String s)
	{
		m_buf.insert(pos, s);
		return this;
	}

	public AgoEditBuffer insert(int pos, char c)
	{
		m_buf.insert(pos, c);
		return this;
	}

	/**
	 * Removes count characters from start.
	 */
	public AgoEditBuffer delete(int start, int count)
	{
		// The end is start + count. delete(2, 3) on "abcdefg" leaves "abfg".
		m_buf.delete(start, start + count);
		return this;
	}

	/**
	 * Replaces the characters from start up to end (exclusive) with s; an end below 0 replaces
	 * nothing, so s is inserted at start.
	 */
	public AgoEditBuffer replace(int start, int end, String s)
	{
		// replace(2, -1, "X") on "abcd" gives "abXcd".
		m_buf.replace(start, end < 0 ? start : end, s);
		return this;
	}

	/**
	 * Replaces every occurrence of from with to.
	 */
	public AgoEditBuffer replace(String from, String to)
	{
		// An empty from would match at every position without moving on, so the buffer is left
		// unchanged.
		if (from == null || from.length() == 0)
			return this;
		int ndx = 0;
		while ((ndx = m_buf.indexOf(from, ndx)) >= 0)
		{
			m_buf.replace(ndx, ndx + from.length(), to);
			// The search resumes after the inserted text, so a to that contains from is not
			// replaced again. Replacing "a" with "aa" in "aa" gives "aaaa". to must not be null.
			ndx += to.length();
		}
		return this;
	}

	/**
	 * Puts args[n-1] in place of each %n (n from 1 to 9, optionally followed by '$').
	 */
	public void translateBuffer(String[] args)
	{
		StringBuilder out = new StringBuilder(m_buf.length() + 16);
		int len = m_buf.length();
		for (int i = 0; i < len; i++)
		{
			char c = m_buf.charAt(i);
			// Only one digit is read, so "%12" is %1 followed by "2". A '%' before '0', before a
			// non-digit or at the end is copied as it is.
			if (c == '%' && i + 1 < len && m_buf.charAt(i + 1) >= '1' && m_buf.charAt(i + 1) <= '9')
			{
				int n = m_buf.charAt(i + 1) - '0';
				i++;
				if (i + 1 < len && m_buf.charAt(i + 1) == '$')
					i++;
				// With no argument, or a null one, the mark is dropped. translateBufferEx keeps it
				// instead.
				if (args != null && n <= args.length && args[n - 1] != null)
					out.append(args[n - 1]);
			}
			else
				out.append(c);
		}
		m_buf = out;
	}

	/**
	 * Puts args[n-1] in place of each %n% mark, as the EJB 1.1 deployer marks a finder's
	 * arguments in its expression (n from 1): a string (or character) as a literal of the
	 * expression language, in double quotes with its quotes and backslashes escaped, any other
	 * value as its text. A mark without an argument stays.
	 */
	public void translateBufferEx(Object[] args)
	{
		StringBuilder out = new StringBuilder(m_buf.length() + 16);
		// The number may have several digits: "%10%" takes args[9]. A number beyond int range
		// makes parseInt throw NumberFormatException.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("%([1-9][0-9]*)%").matcher(m_buf);
		int last = 0;
		while (m.find())
		{
			int n = Integer.parseInt(m.group(1));
			out.append(m_buf, last, m.start());
			// A null argument within range falls through to the last branch and is written as
			// "null".
			if (args == null || n > args.length)
				out.append(m.group());
			else if (args[n - 1] instanceof String || args[n - 1] instanceof Character)
				out.append('"').append(args[n - 1].toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			else
				out.append(args[n - 1]);
			last = m.end();
		}
		out.append(m_buf, last, m_buf.length());
		m_buf = out;
	}

	/**
	 * Writes the content to a writer.
	 */
	public void writeChars(java.io.Writer out) throws IOException
	{
		out.write(m_buf.toString());
	}

	/**
	 * Inserts everything the reader gives at pos.
	 */
	public void insertFromReader(Reader reader, int pos) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		char[] cbuf = new char[8192];
		int n;
		// The loop stops when read returns -1 at the end of the stream. The reader is not closed
		// here.
		while ((n = reader.read(cbuf)) > 0)
			sb.append(cbuf, 0, n);
		// Text is inserted only after the whole read, so a failed read leaves the buffer
		// unchanged. pos must lie within 0..length().
		m_buf.insert(pos, sb);
	}

	/**
	 * Turns "\r\n" and lone "\r" between start and end into "\n".
	 */
	public void fixLineTerminators(int start, int end)
	{
		StringBuilder out = new StringBuilder(m_buf.length());
		out.append(m_buf, 0, start);
		for (int i = start; i < end; i++)
		{
			char c = m_buf.charAt(i);
			if (c == '\r')
			{
				// A pair counts only when both characters lie before end. A '\r' at end - 1
				// becomes '\n' and the following '\n' stays, giving two. Removed characters shift
				// every offset past end.
				if (i + 1 < end && m_buf.charAt(i + 1) == '\n')
					i++;
				out.append('\n');
			}
			else
				out.append(c);
		}
		out.append(m_buf, end, m_buf.length());
		m_buf = out;
	}

	public String toString()
	{
		return m_buf.toString();
	}
}
