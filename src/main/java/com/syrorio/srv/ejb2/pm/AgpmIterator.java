/*
 * Wraps an iterator over the beans held by an AgpmOneToManySet and hands out each bean's EJB local
 * object. The owning set calls setModified whenever it changes its contents, and from then on
 * every call on this iterator throws an IllegalStateException. internalNext gives the raw bean to
 * the set's own bulk operations. remove lets the set drop the bean's relation first, then removes
 * it from the underlying hash set.
 */
package com.syrorio.srv.ejb2.pm;

import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.util.Iterator;

/** AgpmIterator
 *
 */
public final class AgpmIterator implements Iterator
{
	private final AgpmOneToManySet	m_set;		// m_set back reference
	private Iterator				m_iterator;	// actual iterator
	/**
	 * Never reset once set, so an iterator stays unusable after the set changes.
	 */
	private boolean					m_modified = false;
	/**
	 * Stays null until the first next, so calling remove before that throws.
	 */
	private Object					m_lastOne;

	/** AgpmIterator
	 * 
	 * @param set
	 * @param iterator
	 */
	AgpmIterator(AgpmOneToManySet set, Iterator iterator)
	{
		m_set = set;
		m_iterator = iterator;
	}

	void setModified()
	{
		m_modified = true;
	}

	/** hasNext
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		if (m_modified)
			throwIllegalStateException();
		return m_iterator.hasNext();
	}

	/** next
	 * 
	 * @see java.util.Iterator#next()
	 */
	public Object next()
	{
		AgpmiPersistence bean = internalNext();
		// next and internalNext share the same cursor, so mixing them skips elements.
		return bean.getEntityContext().getEJBLocalObject();
	}
	/*
	 * 
	 * @return AgpmiPersistence
	 */
	AgpmiPersistence internalNext()
	{
		if (m_modified)
			throwIllegalStateException();
		m_lastOne = m_iterator.next();
		return (AgpmiPersistence) m_lastOne;
	}

	/** remove
	 * 
	 * @see java.util.Iterator#remove()
	 */
	public void remove()
	{
		if (m_modified)
			throwIllegalStateException();
		if (null == m_lastOne)
			throw new IllegalStateException();
		// iteratorRemove only does relation work and does not invalidate iterators, so this
		// iterator keeps working after its own remove.
		m_set.iteratorRemove((AgpmiPersistence) m_lastOne);
		m_iterator.remove();
	}
	// Internals
	private void throwIllegalStateException()
	throws IllegalStateException
	{
		EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_COLLECTION_MODIFIED);
	}
}
