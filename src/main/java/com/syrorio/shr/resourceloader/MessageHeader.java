package com.syrorio.shr.resourceloader;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * One section of a jar manifest: its "Key: value" headers, in order.
 */
public class MessageHeader
{
	/**
	 * m_keys and m_values are parallel: index i of each is one header. Only add grows them,
	 * keeping them in step.
	 */
	private Vector m_keys = new Vector();
	private Vector m_values = new Vector();

	public MessageHeader()
	{
	}

	/** Adds a header at the end. */
	public void add(String key, String value)
	{
		m_keys.addElement(key);
		// Duplicate keys are allowed and kept in order.
		m_values.addElement(value);
	}

	/** The number of key/value pairs. */
	public int getKeyValuePairCount()
	{
		return m_keys.size();
	}

	/** The key of the pair at 'index'. */
	public String getKey(int index)
	{
		return (String) m_keys.elementAt(index);
	}

	/** The value of the pair at 'index'. */
	public String getValue(int index)
	{
		return (String) m_values.elementAt(index);
	}

	/**
	 * Sets the value of the first header named 'key' (ignoring case), or adds the header when
	 * there is none.
	 */
	public void set(String key, String value)
	{
		for (int i = 0; i < m_keys.size(); i++)
			if (((String)m_keys.elementAt(i)).equalsIgnoreCase(key))
			{
				// Only the first match changes; later duplicates and the key's own case stay as
				// they were.
				m_values.setElementAt(value, i);
				return;
			}
		add(key, value);
	}

	/** The value of the first header named 'key' (ignoring case), or null. */
	public String findValue(String key)
	{
		for (int i = 0; i < m_keys.size(); i++)
			if (((String)m_keys.elementAt(i)).equalsIgnoreCase(key))
				return (String)m_values.elementAt(i);
		return null;
	}

	/** True when the section describes an enterprise bean ("Enterprise-Bean: True"). */
	public boolean isEnterpriseJavaBean()
	{
		String v = findValue("Enterprise-Bean");
		// Trimmed and case ignored, so " TRUE " counts.
		return v != null && v.trim().equalsIgnoreCase("true");
	}

	/** Writes the headers, each on a line, followed by the blank line that ends a section. */
	public void print(PrintWriter out)
	{
		for (int i = 0; i < m_keys.size(); i++)
		{
			out.print(m_keys.elementAt(i) + ": " + m_values.elementAt(i));
			// CRLF line ends. Each header goes on one line however long; no continuation lines are
			// written.
			out.print("\r\n");
		}
		out.print("\r\n");
		out.flush();
	}
}
