package com.syrorio.rt.util;

import com.syrorio.rt.expr.AggrEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A store of rows that a DataCursor walks. The rows form a tree: a row may have child rows,
 * which may live in another (child) store. A store decides what a cursor position is; the
 * cursor only keeps it and hands every move and every read back to its store.
 * <p>
 * A store also caches the results of the aggregates computed over its rows, keyed by the
 * aggregate's syntax, together with the ordinals of the columns each result depends on
 * (-2 for COUNT(*)); a change of one of those columns drops the result.
 */
public abstract class DataStore
{
	/**
	 * Hashtable takes no null keys or values, so syntax and result must not be null.
	 */
	private Hashtable m_aggrCache = new Hashtable();
	private Hashtable m_aggrOrdinals = new Hashtable();
	private Vector m_aggrEvents = new Vector();

	/**
	 * Moves the cursor to the first child of the row it is on.
	 *
	 * @return false, with the cursor unmoved, when the row has no child
	 */
	public abstract boolean gotoChild(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * Moves the cursor to the next sibling of the row it is on.
	 *
	 * @return false, with the cursor unmoved, when there is no next row
	 */
	public abstract boolean gotoNext(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * Moves the cursor to the parent of the row it is on, which may be a row of another store.
	 *
	 * @return false, with the cursor unmoved, when the row is a root
	 */
	public abstract boolean gotoParent(DataCursor cursor);

	/**
	 * @return the object the row at the cursor stands for
	 */
	public abstract Object getObject(DataCursor cursor);

	/**
	 * @return the value of a named column of the row at the cursor, or null
	 */
	public abstract Object getProperty(DataCursor cursor, String name);

	/**
	 * @return the value of a column, given by its ordinal, of the row at the cursor, or null
	 */
	public abstract Object getProperty(DataCursor cursor, int ordinal);

	/**
	 * @return a new cursor on the store's root row
	 */
	public DataCursor getCursor()
	{
		// A null position stands for the root row.
		return new DataCursor(this, null);
	}

	/**
	 * @return true when rows may be added under the row at the cursor; by default, when it has
	 *         a child row
	 */
	public boolean allowsChildren(DataCursor cursor)
	{
		// By default a row with no children reports false, so a store that lets an empty row take
		// children must override this.
		return cursor.hasChildren();
	}

	/**
	 * Adds a row after the row at the cursor and moves the cursor to it. The rows of this store
	 * cannot be edited.
	 */
	public void insertAfter(DataCursor cursor)
	{
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Adds a row as the last child of the row at the cursor and moves the cursor to it. The
	 * rows of this store cannot be edited.
	 */
	public void appendChild(DataCursor cursor)
	{
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Removes the row at the cursor with its child rows. The rows of this store cannot be
	 * edited.
	 */
	public void delete(DataCursor cursor)
	{
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Sets a named column of the row at the cursor. The rows of this store cannot be edited.
	 */
	public void setProperty(DataCursor cursor, String name, Object value)
	{
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Moves the cursor to the last sibling of the row it is on.
	 *
	 * @return true when the cursor moved
	 */
	public boolean gotoLast(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Walks with gotoNext one row at a time; if gotoNext throws, the cursor stays where it got
		// to.
		boolean moved = false;
		while (gotoNext(cursor))
			moved = true;
		return moved;
	}

	/**
	 * @return the cached result of the aggregate with this syntax, or null
	 */
	public Object getAggrCache(String syntax)
	{
		return m_aggrCache.get(syntax);
	}

	/**
	 * Caches the result of an aggregate.
	 *
	 * @param syntax   the aggregate's syntax
	 * @param result   its result, not null
	 * @param ordinals the ordinals of the columns the result depends on, -2 for COUNT(*)
	 */
	public void setAggrCache(String syntax, Object result, int[] ordinals)
	{
		m_aggrCache.put(syntax, result);
		// A null ordinals leaves any ordinals recorded before for this syntax in place.
		if (ordinals != null)
			m_aggrOrdinals.put(syntax, ordinals);
	}

	/**
	 * @return the ordinals recorded with the aggregate of this syntax, or null
	 */
	public int[] getAggrOrdinals(String syntax)
	{
		return (int[]) m_aggrOrdinals.get(syntax);
	}

	/**
	 * Drops the cached aggregate results that depend on a column.
	 *
	 * @param ordinal the column's ordinal, or -1 to drop every result
	 */
	public void clearAggrCache(int ordinal)
	{
		// Keys are collected first and removed afterwards, so the table is not changed while its
		// keys are enumerated.
		Vector drop = new Vector();
		for (Enumeration e = m_aggrCache.keys(); e.hasMoreElements();)
		{
			String syntax = (String) e.nextElement();
			int[] ordinals = (int[]) m_aggrOrdinals.get(syntax);
			// A result with no recorded ordinals depends on every column and is always dropped.
			boolean depends = (ordinal == -1 || ordinals == null);
			for (int i = 0; !depends && i < ordinals.length; i++)
				depends = (ordinals[i] == ordinal);
			if (depends)
				drop.addElement(syntax);
		}
		for (int i = 0; i < drop.size(); i++)
		{
			m_aggrCache.remove(drop.elementAt(i));
			m_aggrOrdinals.remove(drop.elementAt(i));
		}
	}

	/**
	 * Registers an aggregate event that is told of every change of this store's data.
	 */
	public void addAggrEvent(AggrEvent event)
	{
		m_aggrEvents.addElement(event);
	}

	/**
	 * A store calls this when a value of its rows changes.
	 *
	 * @param ordinal the ordinal of the changed column, or -1 when rows were added or removed
	 */
	protected void fireDataChanged(int ordinal)
	{
		// Events are told in the order they were added; this does not clear the cache itself.
		for (int i = 0; i < m_aggrEvents.size(); i++)
			((AggrEvent) m_aggrEvents.elementAt(i)).dataChanged(ordinal);
	}
}
