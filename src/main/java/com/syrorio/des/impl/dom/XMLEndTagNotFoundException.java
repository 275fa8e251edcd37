/*
 * Syntax exception for a missing end tag that keeps the tag name; without a separate message the
 * tag serves as the message, and both IDs are null.
 */
package com.syrorio.des.impl.dom;

public class XMLEndTagNotFoundException extends XMLSyntaxException
{
	protected String m_tag = null;

	public XMLEndTagNotFoundException (String tag, int lineNumber, int columnNumber)
	{
		super (tag, null, null, lineNumber, columnNumber);
		m_tag = tag;
	}

	public XMLEndTagNotFoundException (String tag, String msg, int lineNumber, int columnNumber)
	{
		super (msg, null, null, lineNumber, columnNumber);
		m_tag = tag;
	}

	public String getTag ()
	{
		return m_tag;
	}
}
