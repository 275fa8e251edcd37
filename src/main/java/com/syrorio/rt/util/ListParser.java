package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a list of strings given as one text, as the expression language's inlist() takes it:
 * items separated by commas, each either plain text (white space around it dropped) or
 * quoted with ' or " (a doubled quote inside stands for one quote character).
 * For example <code>a, 'b,c', "d"</code> gives a, b,c and d.
 */
public class ListParser
{
	private InputStream m_in;

	public ListParser(InputStream in)
	{
		m_in = in;
	}

	/**
	 * Reads the stream to its end and splits it into its items.
	 *
	 * @return the items; an empty text gives no items
	 * @throws IOException when the stream fails or a quoted item is not closed
	 */
	public String[] getList() throws IOException
	{
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = m_in.read()) != -1)
			text.append((char) c);

		Vector items = new Vector();
		int len = text.length();
		int i = 0;
		while (i < len)
		{
			while (i < len && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i >= len)
				break;
			StringBuffer item = new StringBuffer();
			char ch = text.charAt(i);
			if (ch == '\'' || ch == '"')
			{
				char quote = ch;
				boolean closed = false;
				i++;
				while (i < len)
				{
					ch = text.charAt(i++);
					if (ch == quote)
					{
						// A doubled quote stands for one: 'it''s' gives it's.
						if (i < len && text.charAt(i) == quote)
						{
							item.append(quote);
							i++;
						}
						else
						{
							closed = true;
							break;
						}
					}
					else
						item.append(ch);
				}
				// Reaching the end inside quotes is an error, e.g. a, 'b.
				if (!closed)
					throw new IOException("unclosed quote in list");
				// Text between the closing quote and the comma is dropped: 'a' x, b gives a and b.
				while (i < len && text.charAt(i) != ',')
					i++;
				items.addElement(item.toString());
			}
			else
			{
				while (i < len && text.charAt(i) != ',')
					item.append(text.charAt(i++));
				// Plain items are trimmed; "a,,b" gives a, an empty item and b.
				items.addElement(item.toString().trim());
			}
			// skip the comma
			i++;
		}

		String[] list = new String[items.size()];
		items.copyInto(list);
		return list;
	}
}
