package com.syrorio.rt.util;

/**
 * A position in the rows of a DataStore. The store decides what the position is; the cursor
 * hands every move and read to the store it is on. A move may take the cursor into another
 * store (a child or parent store). The NT forms of the moves throw nothing: an exception
 * from the store counts as no move.
 */
public class DataCursor
{
	private DataStore m_store;
	private Object m_position;

	/**
	 * @param store    the store the cursor is on
	 * @param position the store's position of the row
	 */
	public DataCursor(DataStore store, Object position)
	{
		m_store = store;
		m_position = position;
	}

	public DataStore getStore()
	{
		return m_store;
	}

	public Object getPosition()
	{
		return m_position;
	}

	/**
	 * Places the cursor; called by the stores as they move it.
	 */
	public void setPosition(DataStore store, Object position)
	{
		m_store = store;
		m_position = position;
	}

	/**
	 * @return a new cursor at the same position, moved independently of this one
	 */
	public DataCursor copyCursor()
	{
		return new DataCursor(m_store, m_position);
	}

	/**
	 * Whether the cursor moved when this throws is up to the store.
	 */
	public boolean gotoChild()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return m_store.gotoChild(this);
	}

	public boolean gotoChildNT()
	{
		// Any AgoException from the store gives false; where the cursor is left is then up to the
		// store.
		try
		{
			return m_store.gotoChild(this);
		}
		catch (AgoException e)
		{
			return false;
		}
	}

	/**
	 * @return true when the row at the cursor has a child row; the cursor does not move
	 */
	public boolean hasChildren()
	{
		// Moves a copy, so this cursor stays on its row.
		return copyCursor().gotoChildNT();
	}

	public boolean gotoNext()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return m_store.gotoNext(this);
	}

	public boolean gotoNextNT()
	{
		try
		{
			return m_store.gotoNext(this);
		}
		catch (AgoException e)
		{
			return false;
		}
	}

	/**
	 * False both when the cursor is already on the last row and when the store throws.
	 */
	public boolean gotoLastNT()
	{
		try
		{
			return m_store.gotoLast(this);
		}
		catch (AgoException e)
		{
			return false;
		}
	}

	/**
	 * Unlike the other moves this one throws no checked exception, so there is no NT form.
	 */
	public boolean gotoParent()
	{
		return m_store.gotoParent(this);
	}

	/**
	 * @return the object the row at the cursor stands for
	 */
	public Object getObject()
	{
		return m_store.getObject(this);
	}

	/**
	 * @return the value of a named column of the row at the cursor, or null
	 */
	public Object getProperty(String name)
	{
		return m_store.getProperty(this, name);
	}

	/**
	 * @return true when rows may be added under the row at the cursor
	 */
	public boolean allowsChildren()
	{
		return m_store.allowsChildren(this);
	}

	/**
	 * Adds a row after the row at the cursor and moves the cursor to it.
	 */
	public void insertAfter()
	{
		m_store.insertAfter(this);
	}

	/**
	 * Adds a row as the last child of the row at the cursor and moves the cursor to it.
	 */
	public void appendChild()
	{
		m_store.appendChild(this);
	}

	/**
	 * Removes the row at the cursor with its child rows.
	 */
	public void delete()
	{
		m_store.delete(this);
	}

	/**
	 * Sets a named column of the row at the cursor.
	 */
	public void setProperty(String name, Object value)
	{
		m_store.setProperty(this, name, value);
	}

	/**
	 * Two cursors are equal when they are on the same row of the same store.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof DataCursor))
			return false;
		DataCursor c = (DataCursor) other;
		// Stores are compared by identity and positions by equals; a null position equals only a
		// null one.
		return m_store == c.m_store
			&& (m_position == null ? c.m_position == null : m_position.equals(c.m_position));
	}

	public int hashCode()
	{
		// identityHashCode matches the == on stores in equals, so equal cursors hash alike.
		return System.identityHashCode(m_store) ^ (m_position == null ? 0 : m_position.hashCode());
	}
}
