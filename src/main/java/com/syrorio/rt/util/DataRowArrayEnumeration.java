/*
 * Steps one index through the array, so each row comes out once, in array order, and the
 * enumeration cannot be restarted.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the first count rows of an array.
 */
public class DataRowArrayEnumeration implements Enumeration
{
	private AgiDataRow[] m_rows;
	private int m_count;
	/**
	 * Index of the row the next nextElement call returns; it starts at 0 and only grows.
	 */
	private int m_next;

	public DataRowArrayEnumeration(AgiDataRow[] rows, int count)
	{
		m_rows = rows;
		m_count = count;
	}

	public boolean hasMoreElements()
	{
		return m_next < m_count;
	}

	public Object nextElement()
	{
		if (m_next >= m_count)
			throw new NoSuchElementException();
		return m_rows[m_next++];
	}
}
