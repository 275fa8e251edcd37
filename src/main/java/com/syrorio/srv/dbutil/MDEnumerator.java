package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the children of a metadata node that have the given type (ignoring case).
 */
public class MDEnumerator implements Enumeration
{
	private String m_type;
	private AgMetaData m_next;

	public MDEnumerator(AgMetaData parent, String type)
	{
		m_type = type;
		m_next = skip(parent.getFirstChild());
	}

	private AgMetaData skip(AgMetaData m)
	{
		while (null != m && !m_type.equalsIgnoreCase(m.getType()))
			m = m.getNextMetaData();
		return m;
	}

	public boolean hasMoreElements()
	{
		return null != m_next;
	}

	public Object nextElement()
	{
		if (null == m_next)
			throw new NoSuchElementException();
		AgMetaData m = m_next;
		m_next = skip(m.getNextMetaData());
		return m;
	}
}
