package com.syrorio.des.impl.desutil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of an array in order; with no array it is empty.
 */
public class ArrayEnumeration implements Enumeration
{
	private Object[] m_array;
	private int m_index;

	public ArrayEnumeration()
	{
		this(null);
	}

	public ArrayEnumeration(Object[] array)
	{
		m_array = array;
	}

	public boolean hasMoreElements()
	{
		return m_array != null && m_index < m_array.length;
	}

	public Object nextElement()
	{
		if (!hasMoreElements())
			throw new NoSuchElementException();
		return m_array[m_index++];
	}
}
