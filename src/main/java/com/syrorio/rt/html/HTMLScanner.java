package com.syrorio.rt.html;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.CharBuffer;

import java.util.Vector;

/**
 * Scans an HTML source and tells a listener of its text characters and its tags. While the
 * listener handles a tag, the scanner gives the tag's name and its properties (attribute names
 * as written, values without their quotes; an attribute without a value has an empty value).
 * Comments (with any tags in them) and declarations are passed on as text. The elements whose content belongs to the
 * tag (SCRIPT, STYLE, TEXTAREA, SELECT) are one entity: the positions given with their start
 * tag span up to the end of their end tag.
 */
public class HTMLScanner
{
	private static final String[] RAW_ELEMENTS = { "SCRIPT", "STYLE", "TEXTAREA", "SELECT" };

	private CharBuffer m_src;
	private CharBuffer m_tagName;
	/**
	 * Replaced only when a tag parses completely; a tag cut off by the end of the source leaves
	 * the previous tag's values.
	 */
	private Vector m_propNames = new Vector();
	private Vector m_propValues = new Vector();
	private int m_entityBegin;
	private int m_entityEnd;

	/**
	 * Scans the whole source; returns true when it was scanned to its end.
	 */
	public boolean scanHTML(CharBuffer src, HTMLScannerListener listener) throws AgoApiException
	{
		m_src = src;
		int len = src.length();
		int pos = 0;
		while (pos < len)
		{
			char c = src.charAt(pos);
			// The length check keeps substring in bounds near the end of the source.
			if (c == '<' && pos + 4 <= len && src.substring(pos, pos + 4).equals("<!--"))
			{
				// a comment is text, the tags in it too
				int end = src.toString().indexOf("-->", pos + 4);
				// An unterminated comment runs to the end of the source; otherwise the end
				// includes the three characters of "-->".
				end = (end == -1) ? len : end + 3;
				for (; pos < end; pos++)
					listener.onChar(this, pos, pos + 1, src.charAt(pos));
				continue;
			}
			// Only '<' followed by a letter or '/' starts a tag, so "<!DOCTYPE", "< " and a final
			// '<' stay text.
			if (c == '<' && pos + 1 < len && isTagStart(src.charAt(pos + 1)))
			{
				int end = parseTag(pos);
				// When the source ends inside the tag, its '<' falls through as a text character
				// and scanning goes on at the next one.
				if (end != -1)
				{
					m_entityBegin = pos;
					m_entityEnd = end;
					// The name keeps a leading '/', so end tags never match a raw element and are
					// given their end code.
					String name = m_tagName.toString().toUpperCase();
					for (int i = 0; i < RAW_ELEMENTS.length; i++)
					{
						if (RAW_ELEMENTS[i].equals(name))
						{
							int close = findEndTag(end, name);
							// Without a matching end tag, only the start tag is the entity.
							if (close != -1)
								m_entityEnd = close;
							break;
						}
					}
					listener.onTag(this, m_entityBegin, m_entityEnd, HTML.translateTagCode(name));
					// Scanning resumes after the entity, so a raw element's content is never
					// reported.
					pos = m_entityEnd;
					continue;
				}
			}
			if (c == '&')
			{
				// An '&' that starts no known entity is passed on as a plain '&'.
				int end = parseEntity(pos);
				if (end != -1)
				{
					listener.onChar(this, pos, end, m_entityChar);
					pos = end;
					continue;
				}
			}
			listener.onChar(this, pos, pos + 1, c);
			pos++;
		}
		// Always true; an exception from the listener ends the scan instead.
		return true;
	}

	public CharBuffer getTagName()
	{
		return m_tagName;
	}

	public int getPropertyCount()
	{
		return m_propNames.size();
	}

	public CharBuffer getPropertyName(int index)
	{
		return (CharBuffer) m_propNames.elementAt(index);
	}

	public CharBuffer getPropertyValue(int index)
	{
		return (CharBuffer) m_propValues.elementAt(index);
	}

	/**
	 * Returns the value of the current tag's property of the given name (any case), or null when
	 * the tag has no such property.
	 */
	public CharBuffer getProperty(String name)
	{
		int n = m_propNames.size();
		for (int i = 0; i < n; i++)
		{
			if (m_propNames.elementAt(i).toString().equalsIgnoreCase(name))
				return (CharBuffer) m_propValues.elementAt(i);
		}
		return null;
	}

	/**
	 * The start of the current entity (the tag, or the whole element for SCRIPT and the like).
	 */
	public int getEntityBeginPos()
	{
		return m_entityBegin;
	}

	/**
	 * The end (exclusive) of the current entity.
	 */
	public int getEntityEndPos()
	{
		return m_entityEnd;
	}

	private static boolean isTagStart(char c)
	{
		return Character.isLetter(c) || c == '/';
	}

	/**
	 * Reads the tag that starts at pos into the tag name and properties; returns the position
	 * after its '>', or -1 when the source ends first.
	 */
	private int parseTag(int pos)
	{
		int len = m_src.length();
		int i = pos + 1;
		int nameBegin = i;
		// The '/' of an end tag is skipped here but stays part of the name.
		if (m_src.charAt(i) == '/')
			i++;
		// The name ends at whitespace, '>' or "/>", so "<br/>" gives the name "br".
		while (i < len && !Character.isWhitespace(m_src.charAt(i)) && m_src.charAt(i) != '>'
		       && !(m_src.charAt(i) == '/' && i + 1 < len && m_src.charAt(i + 1) == '>'))
			i++;
		CharBuffer name = part(nameBegin, i);
		Vector names = new Vector();
		Vector values = new Vector();
		while (true)
		{
			// Slashes between attributes are skipped, which also covers a closing "/>".
			while (i < len && (Character.isWhitespace(m_src.charAt(i)) || m_src.charAt(i) == '/'))
				i++;
			// The source ended inside the tag: fail without touching the current tag's state.
			if (i >= len)
				return -1;
			if (m_src.charAt(i) == '>')
				break;
			int attrBegin = i;
			while (i < len && !Character.isWhitespace(m_src.charAt(i)) && m_src.charAt(i) != '='
			       && m_src.charAt(i) != '>')
				i++;
			CharBuffer attr = part(attrBegin, i);
			while (i < len && Character.isWhitespace(m_src.charAt(i)))
				i++;
			// An attribute without '=' keeps this empty value.
			CharBuffer value = new CharBuffer();
			if (i < len && m_src.charAt(i) == '=')
			{
				i++;
				while (i < len && Character.isWhitespace(m_src.charAt(i)))
					i++;
				if (i >= len)
					return -1;
				char q = m_src.charAt(i);
				int valueBegin;
				// A quoted value may hold spaces and '>'; an unclosed quote fails the whole tag.
				if (q == '"' || q == '\'')
				{
					valueBegin = ++i;
					while (i < len && m_src.charAt(i) != q)
						i++;
					if (i >= len)
						return -1;
					value = part(valueBegin, i);
					i++;
				}
				else
				{
					// An unquoted value ends at whitespace or '>', so in <img src=x/> the value is
					// "x/".
					valueBegin = i;
					while (i < len && !Character.isWhitespace(m_src.charAt(i)) && m_src.charAt(i) != '>')
						i++;
					value = part(valueBegin, i);
				}
			}
			// Duplicate attributes are all kept in order; getProperty returns the first.
			names.addElement(attr);
			values.addElement(value);
		}
		m_tagName = name;
		m_propNames = names;
		m_propValues = values;
		// i is on the '>' here.
		return i + 1;
	}

	/**
	 * Returns the position after the end tag of the named element, searched from pos, or -1.
	 */
	private int findEndTag(int pos, String name)
	{
		int len = m_src.length();
		int n = name.length();
		// Equivalent to i + 2 + n <= len: room for "</" and the name.
		for (int i = pos; i + n + 2 < len + 1; i++)
		{
			// Matched without regard to case.
			if (m_src.charAt(i) == '<' && i + 1 < len && m_src.charAt(i + 1) == '/'
			    && i + 2 + n <= len && m_src.substring(i + 2, i + 2 + n).equalsIgnoreCase(name))
			{
				int j = i + 2 + n;
				while (j < len && m_src.charAt(j) != '>')
					j++;
				// A "</name" with no '>' after it counts as no end tag.
				return j < len ? j + 1 : -1;
			}
		}
		return -1;
	}

	private CharBuffer part(int begin, int end)
	{
		CharBuffer cb = new CharBuffer(end - begin);
		cb.write(m_src.substring(begin, end), 0, end - begin);
		return cb;
	}

	private char m_entityChar;

	/**
	 * Reads the character entity that starts at pos (&amp;name; or &amp;#n; or &amp;#xn;) into
	 * m_entityChar; returns the position after its ';', or -1 when it is not a known entity.
	 */
	private int parseEntity(int pos)
	{
		int len = m_src.length();
		int i = pos + 1;
		// The body between '&' and ';' may be at most 10 characters.
		while (i < len && i - pos <= 10 && m_src.charAt(i) != ';' && (Character.isLetterOrDigit(m_src.charAt(i)) || m_src.charAt(i) == '#'))
			i++;
		if (i >= len || m_src.charAt(i) != ';')
			return -1;
		// Names are matched with case, so "&AMP;" stays text.
		String ent = m_src.substring(pos + 1, i);
		if (ent.startsWith("#"))
		{
			try
			{
				// Hex after "#x" or "#X", decimal otherwise; e.g. "&#65;" and "&#x41;" both give
				// 'A'.
				int code = (ent.startsWith("#x") || ent.startsWith("#X"))
					? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
				m_entityChar = (char) code;
			}
			catch (NumberFormatException ex)
			{
				// Empty or malformed digits, as in "&#;", leave the '&' as plain text.
				return -1;
			}
		}
		else if (ent.equals("amp"))
			m_entityChar = '&';
		else if (ent.equals("lt"))
			m_entityChar = '<';
		else if (ent.equals("gt"))
			m_entityChar = '>';
		else if (ent.equals("quot"))
			m_entityChar = '"';
		else if (ent.equals("apos"))
			m_entityChar = '\'';
		else if (ent.equals("nbsp"))
			m_entityChar = '\u00a0';
		else
			return -1;
		return i + 1;
	}
}
