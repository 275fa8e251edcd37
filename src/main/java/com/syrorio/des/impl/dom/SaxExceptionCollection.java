/*
 * Gathers several SAX exceptions into one syntax exception that has no locator of its own (line
 * and column -1); it keeps them in the order added and prints them one per line.
 */
package com.syrorio.des.impl.dom;

import java.util.LinkedList;

import org.xml.sax.SAXException;

public class SaxExceptionCollection extends XMLSyntaxException
{

	private LinkedList m_exceptions = new LinkedList();

	public SaxExceptionCollection()
	{
		super("","","",-1,-1);
	}

	public SaxExceptionCollection(String msg)
	{
		super(msg, "", "", -1, -1);
	}
	
	public void addException(SAXException ex)
	{
		m_exceptions.add(ex);	
	}	

	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i < m_exceptions.size(); i++)
		{
			ret.append(m_exceptions.get(i) + "\n");
		}	
		return ret.toString();
	}
	
	public int size()
	{
	
		return m_exceptions.size();
	}
	
	/**
	 * Returns a new array each call, in the order the exceptions were added.
	 */
	public SAXException[] getExceptions()
	{
		SAXException[] ret = new SAXException[m_exceptions.size()];
		m_exceptions.toArray(ret);
		
		return ret;
	}
}
