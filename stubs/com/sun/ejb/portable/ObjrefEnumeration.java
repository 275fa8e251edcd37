/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A serializable enumeration of object references, as finders return it.
 */
public final class ObjrefEnumeration implements Enumeration, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector m_objrefs = new Vector();
	private int m_next;

	public void add(Object obj)
	{
		m_objrefs.addElement(obj);
	}

	public boolean hasMoreElements()
	{
		return m_next < m_objrefs.size();
	}

	public Object nextElement()
	{
		if (m_next >= m_objrefs.size())
			throw new NoSuchElementException();
		return m_objrefs.elementAt(m_next++);
	}
}
