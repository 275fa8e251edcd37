/*
 * An enumeration with nothing in it, so hasMoreElements always answers false.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration with no elements.
 */
public class AgoEmptyEnumeration implements Enumeration
{
	public boolean hasMoreElements()
	{
		return false;
	}

	public Object nextElement()
	{
		// Every call throws, as Enumeration requires once no element is left.
		throw new NoSuchElementException();
	}
}
