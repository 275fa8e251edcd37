package com.syrorio.srv.ejb2.pm;

import com.syrorio.srv.ejb2.api.AgiEntityComponent;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** AgpmOneToManySet
 *
 */
public class AgpmOneToManySet implements Set
{
	protected HashSet				m_set;
	protected AgpmiPersistence		m_owner;
	protected AgpmRelationInfo				m_info;
	/**
	 * Created lazily by iterator(), and reset to null each time the iterators are invalidated.
	 */
	protected ArrayList				m_iterators;
	// Set to false by invalidate(); once invalid, any use of the set
	// throws an IllegalStateException.
	protected boolean				m_valid = true;

	/** AgpmOneToManySet
	 * 
	 * @param owner
	 * @param info
	 */
	public AgpmOneToManySet(AgpmiPersistence owner, AgpmRelationInfo info)
	{
		// Starts from an empty HashSet, so there is no relationship work at construction.
		this(owner, info, new HashSet());
	}
	/** AgpmOneToManySet
	 * 
	 * @param owner
	 * @param collection
	 * @param info
	 */
	public AgpmOneToManySet(AgpmiPersistence owner,  Collection collection, AgpmRelationInfo info)
	{
		// The elements are copied straight into a new HashSet without any add or relationship
		// calls.
		this(owner, info, new HashSet(collection));
	}
	/* note: using iterator updates to the joint collection we don't want to do relation work
	 * but at construction time using a real HashSet for collection so simply call constructor
	 */
	private AgpmOneToManySet(AgpmiPersistence owner, AgpmRelationInfo info, HashSet set)
	{
		m_owner = owner;
		m_info = info;
		m_set = set;
	}

	/**
	 * 
	 * @return AgpmRelationInfo
	 */
	public final AgpmRelationInfo getRelationInfo()
	{
		return m_info;
	}

	/** add
	 * 
	 * @see java.util.Set#add(java.lang.Object)
	 */
	public boolean add(Object obj)
	{
		validate();
		checkRelationshipType(obj);
		// Elements are stored as persistence objects, so membership tests use the bean rather than
		// its component interface.
		AgpmiPersistence bean = AgpmPersistenceDelegate.getBeanFromObject((AgiEntityComponent)obj);
		if (m_set.contains(bean))
			return false; // obj already contained in the set
		boolean changed = m_set.add(bean);
		if (changed)
		{
			internalAdd(bean);
			// Any outstanding iterator now throws on its next use.
			invalidateIterators(); // updating the underlying, so bash previous iterators
		}
		return changed;
	}

	/** addAll
	 * 
	 * @see java.util.Set#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection collection)
	{
		validate();
		ensureProperCollection(collection); // throw unsupported if not expected type
		AgpmOneToManySet set = (AgpmOneToManySet) collection;
		// The elements are copied to an array first, so walking them is not affected by
		// relationship work changing either set.
		Object[] objs = set.m_set.toArray(); // copy the collection as being in container-managed trouble
		boolean changed = false;
		for (int i = 0; i < objs.length; i++)
		{
			AgpmiPersistence bean = (AgpmiPersistence) objs[i];
			if (m_set.add(bean))
			{
				internalAdd(bean); // avoid the double contains test, simply call our internal method
				invalidateIterators(); // updating the underlying, so bash previous iterators
				changed = true;
			}
		}
		return changed;
	}

	/** clear
	 * 
	 * @see java.util.Set#clear()
	 */
	public void clear()
	{
		validate();
		int size = m_set.size();
		AgpmiPersistence[] beans = new AgpmiPersistence[size];
        // toArray fills the preallocated array. Iterating that copy lets internalRemove change
        // m_set during the loop.
        beans = (AgpmiPersistence[]) m_set.toArray(beans);
		// Each removal that takes effect calls removeRelation and invalidates all iterators.
		for (int i = 0; i < size; i++)
			internalRemove(beans[i]); // relationship work and invalidate iterators
	}

	/** contains
	 * 
	 * @see java.util.Set#contains(java.lang.Object)
	 */
	public boolean contains(Object obj)
	{
		validate();
		if (!(obj instanceof AgiEntityComponent))
			return false; // we store local components and thus can't help with non-local component interface
		AgpmiPersistence bean = AgpmPersistenceDelegate.getBeanFromObject((AgiEntityComponent)obj);
		return m_set.contains(bean);
	}

	/** containsAll
	 * 
	 * @see java.util.Set#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection collection)
	{
		validate();
		if (null == collection)
			return 0 == m_set.size(); // both null or both empty
		for (Iterator iter = collection.iterator(); iter.hasNext();)
			if (!contains(iter.next())) // could be an optimized method taking an AgpmiPersistence
				return false;
		return true; // we contain all of the other beans.
	}

	/** equals
	 * 
	 * @see java.util.Set#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		validate();
		// Equality compares only the stored beans. Owner and relation info are not compared, so
		// two different relationships holding the same beans are equal.
		if (!(obj instanceof AgpmOneToManySet)) // only equal if being compared against our own type or subtype
			return false;
		AgpmOneToManySet set = (AgpmOneToManySet) obj;
		return m_set.equals(set.m_set); // equals on the underlying hash set
	}

	/** hashCode
	 * 
	 * @see java.util.Set#hashCode()
	 */
	public int hashCode()
	{
		validate();
		return m_set.hashCode(); // hashCode defined on underlying hash set
	}

	/** isEmpty
	 * 
	 * @see java.util.Set#isEmpty()
	 */
	public boolean isEmpty()
	{
		validate();
		return m_set.isEmpty();
	}

	/** iterator
	 * 
	 * @see java.util.Set#iterator()
	 */
	public Iterator iterator()
	{
		validate();
		if (m_iterators == null)
			m_iterators = new ArrayList();
		AgpmIterator iterator = new AgpmIterator(this, m_set.iterator());
		// The iterator is registered so that a later change can mark it modified.
		m_iterators.add(iterator); // so our operations can mark it modified
		return iterator;
	}

	/** remove
	 * 
	 * @see java.util.Set#remove(java.lang.Object)
	 */
	public boolean remove(Object obj)
	{
		validate();
		checkRelationshipType(obj);
		AgpmiPersistence bean = AgpmPersistenceDelegate.getBeanFromObject((AgiEntityComponent)obj);
		// Returns false without relationship work when the bean is not in the set.
		return internalRemove(bean); // does relationship work and invalidates iterators
	}

	/** removeAll
	 * 
	 * @see java.util.Set#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection col)
	{
		validate();
		ensureProperCollection(col); // throws exception if col degenerate or not our type
		boolean changed = false;
		// The cast holds because ensureProperCollection has already required an AgpmOneToManySet,
		// whose iterators are AgpmIterators.
		for (AgpmIterator iter = (AgpmIterator) col.iterator(); iter.hasNext();)
		{
			// internalNext gives the stored bean directly, with no round trip through the
			// component interface.
			AgpmiPersistence bean = iter.internalNext(); // not going to remove
			if (internalRemove(bean))
				changed = true;
		}
		return changed;
	}

	/** retainAll
	 * 
	 * @see java.util.Set#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection col)
	{
		validate();
		ensureProperCollection(col); // throws exception if col degenerate or not our type
		AgpmOneToManySet other = (AgpmOneToManySet) col;
		boolean changed = false;
		// Uses this set's own iterator so that remove can do the relationship work. A removal
		// through it does not invalidate that iterator.
		for (AgpmIterator iter = (AgpmIterator) iterator(); iter.hasNext();)
		{
			AgpmiPersistence bean = iter.internalNext();
			if (!other.m_set.contains(bean))
			{
				iter.remove(); // optimized - gets relationship work
				changed = true;
			}
		}
		return changed;
	}

	/** size
	 * 
	 * @see java.util.Set#size()
	 */
	public int size()
	{
		validate();
		return m_set.size();
	}

	/** toArray
	 * 
	 * @see java.util.Set#toArray()
	 */
	public Object[] toArray()
	{
		validate();
		Object[] objects = new Object[size()];
		return toArray(objects);
	}

	/** toArray
	 * 
	 * @see java.util.Set#toArray(Object[])
	 */
	public Object[] toArray(Object[] objs)
	{
		validate();
		// A short array is replaced by a new one of the same component type. Null slots past the size
		// are filled as the Set contract requires.
		if (objs.length < size())
			objs = (Object[]) Array.newInstance(objs.getClass().getComponentType(), size());
		int i = 0;
		for (Iterator iter = iterator(); iter.hasNext() ; i++)
			objs[i] = iter.next();
		// null the rest of the array
		for ( ; i < objs.length; i++)
			objs[i] = null;
		return objs;
	}

	// aux methods
	protected final AgpmiPersistence getOwner()
	{
		return m_owner;
	}
	protected void invalidateIterators()
	{
		if (null == m_iterators)
			return;
		int size = m_iterators.size();
		for (int i = 0; i < size; i++)
		{
			AgpmIterator iter = (AgpmIterator) m_iterators.get(i);
			iter.setModified();
		}
		// Later iterators start a fresh list. Already marked iterators keep throwing.
		m_iterators = null; // drop references for gc
	}

	protected void internalAdd(AgpmiPersistence bean)
	{
		AgpmPersistenceDelegate beanDelegate = bean.getPersistenceDelegate();
		addRelation(beanDelegate);
	}
	/**
	 * Returns true only when the bean was present. Relationship work and invalidation happen only
	 * in that case.
	 */
	protected boolean internalRemove(AgpmiPersistence bean)
	{
		boolean deleted = m_set.remove(bean);
		if (deleted)
		{
			AgpmPersistenceDelegate beanDelegate = bean.getPersistenceDelegate();
			removeRelation(beanDelegate);
			invalidateIterators(); // updating the underlying, so bash previous iterators
		}
		return deleted;
	}
	/**
	 * Relationship work only. The caller, AgpmIterator.remove, takes the bean out of m_set itself.
	 */
	protected void iteratorRemove(AgpmiPersistence bean)
	{
		AgpmPersistenceDelegate beanDelegate = bean.getPersistenceDelegate();
		removeRelation(beanDelegate);
	}
	/**
	 * Adds to the underlying set with no relationship work, for use when the relation is already
	 * recorded.
	 */
	protected void simplyAdd(AgpmiPersistence bean)
	{
		m_set.add(bean);
		invalidateIterators(); // invalidate iterators for consistency's sake
	}
	protected void addRelation(AgpmPersistenceDelegate delegate)
	{
		delegate.setRelationTo(this);
	}
	protected void removeRelation(AgpmPersistenceDelegate delegate)
	{
		if (m_info.hasLinkTable())
			delegate.removeRelationTo(this, m_info);
		else
			delegate.removeRelationTo(m_info);
	}

	/**
	 * Rejects null, non-component objects and beans that have no relationship with the owner under
	 * m_info. Each case throws IllegalArgumentException.
	 */
	protected void checkRelationshipType(Object obj)
	{
		if (obj == null)
			throw new IllegalArgumentException();
		if (!(obj instanceof AgiEntityComponent))
			throw new IllegalArgumentException("obj: " + obj);
		AgpmiPersistence bean = AgpmPersistenceDelegate.getBeanFromObject((AgiEntityComponent) obj);
		if (!AgpmPersistenceDelegate.hasRelationship(m_info, m_owner, bean))
			throw new IllegalArgumentException();
	}

	// Throw unsupported if the collection is not our type
	protected static void ensureProperCollection(Collection collection)
	{
		if (!(collection instanceof AgpmOneToManySet))
			throw new UnsupportedOperationException();
	}
	protected void validate()
	{
		if (!m_valid)
			// This exception is spec'd by 10.3.8
			throw new IllegalStateException("Access to container-managed collection is only allowed in the same transaction context when it is obtained (spec 10.3.8).");
	}
	// Marks this set as no longer usable. If the user does try to access this set an
	// illegal state exception is thrown (spec 10.3.8)
	protected void invalidate()
	{
		// Cannot be undone. Every public method calls validate first.
		m_valid = false;
		invalidateIterators(); // not a bad thing to do
	}
}
