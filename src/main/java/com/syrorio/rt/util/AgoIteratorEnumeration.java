package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumerates the elements of an Iterator, for callers that take an Enumeration.
 */
public class AgoIteratorEnumeration implements Enumeration
{
	private Iterator m_iterator;

	/**
	 * The iterator is held, not copied: advancing it elsewhere also advances this enumeration.
	 */
	public AgoIteratorEnumeration(Iterator iterator)
	{
		m_iterator = iterator;
	}

	public boolean hasMoreElements()
	{
		return m_iterator.hasNext();
	}

	public Object nextElement()
	{
		// Past the end this throws NoSuchElementException, as Iterator.next does.
		return m_iterator.next();
	}
}
