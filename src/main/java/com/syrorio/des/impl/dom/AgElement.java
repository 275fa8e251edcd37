/*
 * Keeps an XML element as editable markup text alongside a Xerces DOM element, so that DOM-style
 * edits also change the text. Most mutators update the DOM side, edit the text buffer, record the
 * net length change for lastChangeInSize, and then run parse. parse rebuilds the metadata from the
 * text alone: the tag name span, each name="value" attribute span, and the content span up to the
 * next '<'. Any span a mutator stores is replaced by that final parse, and the next mutator reads
 * its positions from the rebuilt metadata.
 */
package com.syrorio.des.impl.dom;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaData;
import com.syrorio.rt.util.AgoEditBuffer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;

public class AgElement extends ElementImpl 
{

	/**
	 * Markup text of the element; every position kept in m_meta is an index into it.
	 */
	private AgoEditBuffer m_element;
	/**
	 * Replaced on each parse; maps META_XML_NAME, META_XML_VALUE, META_XML_NAMEPOSEND and each
	 * attribute name to a span.
	 */
	private AgMetaData m_meta = null;

	public static final String META_XML_ELEMENT = "AgXMLElement";
	public static final String META_XML_NAME = "AgXMLName";
	public static final String META_XML_VALUE = "AgXMLValue";
	public static final String META_XML_NAMEPOSEND = "AgNamePosEnd";
	public static final String META_XMLNAME = "AgNodeName";

	/**
	 * Blank and tab are the only separators that parse and findNextWord recognise.
	 */
	private static char[] ws = new char[] {' ', '\t' };
	/**
	 * Set by parse to the " /" of a self-closing tag if it comes before the first '>', else to
	 * that '>'.
	 */
	private int attributeInsertPoint = 0;
	/**
	 * Net buffer length change of the latest mutator; negative when the text shrank.
	 */
	private int m_lastChange = 0;
	private boolean isSelfEndingTag = false;

	public AgElement(String element)
	{
		super();
		dp("creating AgElement(" + element + ")");
		m_element = new AgoEditBuffer(element);
		// The element gets its own owner document, and parse runs here so the metadata exists
		// before any mutator reads it.
		ownerDocument = new DocumentImpl();
		setupDefaultAttributes();
		parse();
	}

	public String toString()
	{
		return m_element.toString();
	}

	public void insertString(String s, int location)
	{
		int prevSize = m_element.length();
		m_element.insert(location, s);
		parse();
		// Equals s.length(), since insertion only grows the buffer.
		m_lastChange = m_element.length() - prevSize;
	}


	/**
	 * Rebuilds all recorded positions from scratch; the text is expected to start with '<' and to
	 * contain '>', since the name is cut from index 1 up to the first blank or '>', less a
	 * self-closing '/'.
	 */
	private void parse()
	{

		m_meta = new AgMetaData();
		m_meta.setType(META_XML_ELEMENT);

		int firstWhiteSpace = m_element.indexOf(ws[0], 0);
		int firstTab = m_element.indexOf(ws[1], 0);

		// When a tab is found, the smaller of the two indexes is kept.
		if (firstTab > 0)
			firstWhiteSpace = firstWhiteSpace < firstTab ? firstWhiteSpace
					: firstTab;

		int firstEnd = m_element.indexOf(">",0);
		dp("firstEnd: " + firstEnd);

		// For "<br/>" no separator is found, '>' is at 4 and index 3 is '/', so the name is "br";
		// firstWhiteSpace becomes -1 and the attribute scan is skipped.
		if (firstWhiteSpace != -1 && firstWhiteSpace <= firstEnd)
			name = m_element.substring(1, firstWhiteSpace);
		else
		{
			name = m_element.substring(1, m_element.charAt(firstEnd - 1) == '/' ? firstEnd - 1 : firstEnd);
			firstWhiteSpace = -1;
		}		
		m_meta.setProperty(META_XML_NAME, new BufPos(1, 1 + name.length(), name));

		if (m_element.indexOf(" /",0) != -1 && m_element.indexOf(" /",0) < m_element.indexOf(">",0))
			attributeInsertPoint = m_element.indexOf(" /",0);
		else
			attributeInsertPoint = m_element.indexOf(">",0);
		dp("attributeInsertPoint: "+ attributeInsertPoint);

		int pos = 0;

		if (firstWhiteSpace != -1)
		{
			pos = firstWhiteSpace;
			boolean atFirst = true;
			int nextpos = pos;
			// atFirst forces the first pass; afterwards the loop runs only while findNextWord
			// moves the position.
			while ((pos = findNextWord(pos)) != nextpos || atFirst)
			{
				nextpos = pos;
				dp("pos: " + pos);
				atFirst = false;
				if (m_element.charAt(pos) == '>' || m_element.charAt(pos) == '/')
					break;

				// For <a x="1"> the name starts at 3, sep is 4, the value "1" runs from 6 to the
				// quote at 7, and the stored span is 3 to 8, covering the whole x="1".
				int sep = m_element.indexOf("=\"", pos);
				if (sep != -1)
				{
					dp("m_element.substring(" + pos + ", " + sep + "): " + m_element.substring(pos, sep));
					// The stored attribute value leaves out its quotes, e.g. a="x" stores x.
					super.setAttribute(m_element.substring(pos, sep), m_element.substring(sep + 2,
							m_element.indexOf("\"", sep + 2)));
					m_meta.setProperty(m_element.substring(pos, sep), new BufPos(pos,
							m_element.indexOf("\"", sep + 2) + 1, m_element
									.substring(sep + 2, m_element.indexOf("\"",
											sep + 2) + 1)));
					// Moves to the closing quote; the increment below steps past it.
					pos = m_element.indexOf("\"", sep + 2);
				}
				pos++;
			}

			// A self-closing tag returns here, so META_XML_VALUE stays absent from the new
			// metadata; setNodeValue and splitIfNeeded depend on that absence.
			if (m_element.charAt(pos) == '/')
			{
				isSelfEndingTag = true;
				return;
			}
			else
				m_meta.setProperty(META_XML_NAMEPOSEND, new BufPos(m_element
						.indexOf('/', pos) + 1, m_element.indexOf('>', pos) - 1, null));
		}

		// For "<a>hi</a>" the content runs from just after '>' at 3 up to '<' at 5, giving "hi"
		// with span 3 to 5.
		if (m_element.indexOf("<", pos+1) != -1)
		{
			pos = m_element.indexOf(">",0) + 1;
			dp("m_element.substring("+ pos + ", " + m_element.indexOf("<", pos) + " )");
			int endPos = m_element.indexOf("<", pos);
			String val = m_element.substring(pos, endPos);
			super.setNodeValue(val);
			dp("value: " + super.getNodeValue());
			dp("m_element.charAt(pos): " + m_element.charAt(pos));
			dp("m_element.charAt(endPos-1):  " + m_element.charAt(endPos-1) );

			// An empty element such as "<a></a>" gives an empty span at 3.
			if(endPos <= pos)
			{
				m_meta.setProperty(META_XML_VALUE, new BufPos(pos, pos, val));
			}
			else
				m_meta.setProperty(META_XML_VALUE, new BufPos(pos,
					endPos, val));
		}
	}

	/**
	 * Replaces the value span in place, or, when there is none, removes the self-closing '/' and appends
	 * the value and a closing tag.
	 */
	public void setNodeValue(String value)
	{
		super.setNodeValue(value);
		int prevSize = m_element.length();

		dp("m_meta.getProperty(META_XML_VALUE): " + m_meta.getProperty(META_XML_VALUE));

		if (m_meta.getProperty(META_XML_VALUE) != null)
		{
			BufPos pos = (BufPos) m_meta.getProperty(META_XML_VALUE);
			dp("pos: " + pos);
			m_element.replace(pos.start(), pos.end(), value);
			m_meta.setProperty(META_XML_VALUE, new BufPos(pos.start(), pos
					.start()
					+ value.length(), value));
		}
		else
		{
			// The index just before the first '>'.
			int slash = m_element.indexOf(">", 0) - 1;
			if (m_element.charAt(slash) == '/')
				m_element.delete(slash, 1);
			BufPos pos = new BufPos(m_element.length(), value.length(), value);
			// For "<br/>" and value "x" the text becomes "<br>x</br>".
			m_element.append(value + "</" + name
					+ ">");
			m_meta.setProperty(META_XML_VALUE, pos);
		}
		m_lastChange = m_element.length() - prevSize;
		// Measured before parse, which leaves the text length unchanged.
		parse();

	}

	/**
	 * Turns a self-closing element into an open and close pair so children can go at
	 * childInsertPoint, e.g. "<br/>" becomes "<br></br>" with a change of +4; returns false once a
	 * content span exists.
	 */
	public boolean splitIfNeeded()
	{
		int prevSize = m_element.length();
		if (m_meta.getProperty(META_XML_VALUE) != null)
			return false;

		int slash = m_element.indexOf(">", 0) - 1;
		if (m_element.charAt(slash) == '/')
			m_element.delete(slash, 1);
		m_element.append("</" + name
				+ ">");
		m_lastChange = m_element.length() - prevSize;
		parse();
		return true;
	}

	public int childInsertPoint()
	{
		// Just after the first '>', which is the start of the content.
		return m_element.indexOf(">",0) + 1;
	}
	
	public void setNodeName(String name)
	{
		this.name = name;
		int prevSize = m_element.length();

		BufPos pos = (BufPos) m_meta.getProperty(META_XML_NAME);
		m_element.replace(pos.start(), pos.end(), name);
		m_meta.setProperty(META_XML_NAME, new BufPos(pos.start(), pos.start()
				+ name.length(), name));
		// The last "</" in the text is taken as the closing tag; renaming "<a>x</a>" to "bb" first
		// gives "<bb>x</a>", then the a between index 7 and '>' at 8 is replaced, giving
		// "<bb>x</bb>" and a change of +2.
		int closeStart = m_element.toString().lastIndexOf("</");
		if (closeStart != -1)
		{
			pos = new BufPos(closeStart + 2, m_element.indexOf(">", closeStart), null);
			m_element.replace(pos.start(), pos.end(), name);
			m_meta.setProperty(META_XML_NAMEPOSEND, new BufPos(pos.start(), pos
					.start()
					+ name.length(), name));
		}
		m_lastChange = m_element.length() - prevSize;
		parse();

	}

	public void setAttribute(String name, String value)
	{
		dp("setAttribute(" + name + ", " + value + ")");
		super.setAttribute(name, value);
		int prevSize = m_element.length();
		// A known attribute has its whole name="value" span rewritten.
		if (m_meta.getProperty(name) != null)
		{

			BufPos pos = (BufPos) m_meta.getProperty(name);

			dp("m_element.replace("+ pos.start() +","+ pos.end() +","+ name +"=\"" + value + "\"" + ")");
			m_element.replace(pos.start(), pos.end(), name + "=\"" + value + "\"");

			m_meta.setProperty(META_XML_VALUE, new BufPos(pos.start(), pos
					.start() + value.length(), value));
		}
		else
		{
			// A new attribute goes in with a leading blank, so "<a>" with x="1" becomes "<a
			// x=\"1\">" and the change is +6.
			m_element.insert(attributeInsertPoint, " " + name + "=\"" + value + "\"");
			BufPos pos = new BufPos(attributeInsertPoint, (" " + name + "=\"" + value + "\"")
					.length(), value);
			m_meta.setProperty(name, pos);
		}
		m_lastChange = m_element.length() - prevSize;
		dp("m_element: " + m_element);
		parse();
	}

	public int length()
	{
		return m_element.length();
	}
	public void removeAttribute(String name)
	{
		super.removeAttribute(name);
		if (m_meta.getProperty(name) != null)
		{
			BufPos pos = (BufPos) m_meta.getProperty(name);
			// The span starts at the attribute name, so the separator before it stays in the text.
			m_element.delete(pos.start(), pos.end() - pos.start());
			m_meta.deleteProperty(name);
			parse();
			m_lastChange = 0 - (pos.end() - pos.start());
		}
		else
			m_lastChange = 0;
	}

	public int lastChangeInSize()
	{
		return m_lastChange;
	}

	/**
	 * Skips a run of blanks and then a run of tabs, each once, returning start when neither
	 * follows it.
	 */
	private int findNextWord(int start)
	{
		int pos = start;

		for (int i = 0; i < ws.length; i++)
		{
			dp("pos ling 223: " + pos);
			while (ws[i] == m_element.charAt(pos))
			{
				dp("m_element.charAt(pos): '" + m_element.charAt(pos) + "'");
				pos++;
			}
		}
		dp("Finding next word from " + start + " at " + pos);
		return pos;
	}

	/**
	 * Holds a start, an end and a value; the fields are set only in the constructor.
	 */
	class BufPos
	{

		private int m_start = 0;
		private int m_end = 0;
		private Object m_value;

		BufPos(int start, int end, Object value)
		{
			m_start = start;
			m_end = end;
			m_value = value;
		}

		public Object getValue()
		{
			return m_value;
		}

		public int start()
		{
			return m_start;
		}

		public int end()
		{
			return m_end;
		}

		public String toString()
		{
			return "Buffer position start: " + m_start + " end:" + m_end + " value: " + m_value + ".";
		}

	}

	public void DEBUGDump()
	{
		if (DEBUG)
			m_meta.DEBUGDump();
	}

	/**
	 * Reads the file named by the first argument character by character, builds an element from
	 * it, and dumps its metadata when DEBUG is on.
	 */
	public static void main(String[] args)
	{
		try
		{
			// read file
			FileReader fr = new FileReader(new File(args[0]));
			byte[] b = new byte[1024];
			int current = fr.read();
			int pos = 0;
			b[pos] = (byte) current;
			pos++;
			while ((current = fr.read()) != -1)
			{
				// Grows the array by 1024 bytes before it fills.
				if (pos + 1 >= b.length)
				{
					byte[] temp = new byte[b.length + 1024];
					System.arraycopy(b, 0, temp, 0, b.length);
					b = temp;
				}
				b[pos] = (byte) current;
				pos++;
			}
			String s = new String(b);
			dp("Element to be parsed: " + s);

			AgElement el = new AgElement(s);
			el.DEBUGDump();

		}
		catch (IOException e)
		{
			System.err.println("Error reading " + args[0]);
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}


/**
 * While false, dp and both DEBUGDump methods print nothing.
 */
private	static  boolean DEBUG = false;
private 	static  void dp(String s)
	{
		if (DEBUG)
			System.err.println("AgElement..."+ s);
	}
	
	private	static void	DEBUGDump(AgiMetaData meta)
	{
		if (DEBUG)		meta.DEBUGDump();

	}
}
