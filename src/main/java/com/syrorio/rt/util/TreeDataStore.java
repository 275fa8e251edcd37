package com.syrorio.rt.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A DataStore of rows built in memory as a tree. Each row keeps its columns by name. The store
 * has a hidden root row: getCursor gives a cursor on it, and the rows added under it (with
 * appendChild, or with insertAfter while the cursor is on the root) are the top-level rows.
 * appendChild and insertAfter move the cursor to the row they add.
 * <p>
 * A row's children may come from another store set with setChildDataStore; gotoChild then moves
 * into it, and gotoParent from a top-level row of a store made with a parent cursor moves back
 * to that cursor's row. Subclasses build child stores on demand in gotoChild, with broadcast
 * disabled meanwhile so that the additions are not reported one by one.
 */
public class TreeDataStore extends DataStore
{
	/** A row of the tree. */
	static class Node
	{
		Node m_parent;
		Vector m_children = new Vector();
		Hashtable m_props = new Hashtable();
		DataStore m_childStore;
	}

	private final Node m_root = new Node();
	private final DataCursor m_parent;
	private final Vector m_names = new Vector();	// column names in the order first set, for ordinals
	private int m_broadcastDisabled;

	public TreeDataStore()
	{
		this(null);
	}

	/**
	 * @param parent the cursor of the row of another store that this store's rows belong under,
	 *               or null; it is copied
	 */
	public TreeDataStore(DataCursor parent)
	{
		// Copied so that later moves of the caller's cursor do not change where gotoParent leads.
		m_parent = (parent == null) ? null : parent.copyCursor();
	}

	/** @return a new cursor on the hidden root row */
	public DataCursor getCursor()
	{
		return new DataCursor(this, m_root);
	}

	private Node node(DataCursor cursor)
	{
		return (Node) cursor.getPosition();
	}

	/**
	 * Rows may be added under every row.
	 */
	public boolean allowsChildren(DataCursor cursor)
	{
		return true;
	}

	public boolean gotoChild(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		Node n = node(cursor);
		if (n.m_children.size() > 0)
		{
			cursor.setPosition(this, n.m_children.elementAt(0));
			return true;
		}
		if (n.m_childStore != null)
		{
			DataCursor c = n.m_childStore.getCursor();
			// The child store's cursor starts on its root; an empty child store gives false.
			if (!c.gotoChild())
				return false;
			// From here the cursor moves within the child store.
			cursor.setPosition(c.getStore(), c.getPosition());
			return true;
		}
		return false;
	}

	public boolean gotoNext(DataCursor cursor)
	{
		Node n = node(cursor);
		if (n.m_parent == null)
			return false;
		Vector siblings = n.m_parent.m_children;
		int i = siblings.indexOf(n);
		if (i + 1 >= siblings.size())
			return false;
		cursor.setPosition(this, siblings.elementAt(i + 1));
		return true;
	}

	public boolean gotoParent(DataCursor cursor)
	{
		Node n = node(cursor);
		if (n.m_parent == null)
			return false;
		// Only top-level rows of a store made with a parent cursor step out; otherwise they step
		// to the hidden root.
		if (n.m_parent == m_root && m_parent != null)
		{
			cursor.setPosition(m_parent.getStore(), m_parent.getPosition());
			return true;
		}
		cursor.setPosition(this, n.m_parent);
		return true;
	}

	/** @return the row's value of the column "Object", or null */
	public Object getObject(DataCursor cursor)
	{
		return node(cursor).m_props.get("Object");
	}

	public Object getProperty(DataCursor cursor, String name)
	{
		return node(cursor).m_props.get(name);
	}

	/**
	 * @param ordinal the place of the column among the column names in the order they were first
	 *                set in this store
	 */
	public Object getProperty(DataCursor cursor, int ordinal)
	{
		if (ordinal < 0 || ordinal >= m_names.size())
			return null;
		return getProperty(cursor, (String) m_names.elementAt(ordinal));
	}

	/**
	 * Sets a column of the row at the cursor; a null value removes it.
	 */
	public void setProperty(DataCursor cursor, String name, Object value)
	{
		// A name is registered even when the value is null, so ordinals never shift once given.
		int ordinal = m_names.indexOf(name);
		if (ordinal == -1)
		{
			m_names.addElement(name);
			ordinal = m_names.size() - 1;
		}
		if (value == null)
			node(cursor).m_props.remove(name);
		else
			node(cursor).m_props.put(name, value);
		broadcast(ordinal);
	}

	/**
	 * Adds a row after the row at the cursor (or, on the root row, a last top-level row) and
	 * moves the cursor to it.
	 */
	public void insertAfter(DataCursor cursor)
	{
		Node n = node(cursor);
		if (n.m_parent == null)
		{
			appendChild(cursor);
			return;
		}
		Node row = new Node();
		row.m_parent = n.m_parent;
		n.m_parent.m_children.insertElementAt(row, n.m_parent.m_children.indexOf(n) + 1);
		cursor.setPosition(this, row);
		broadcast(-1);
	}

	/**
	 * Adds a row as the last child of the row at the cursor and moves the cursor to it.
	 */
	public void appendChild(DataCursor cursor)
	{
		Node n = node(cursor);
		Node row = new Node();
		row.m_parent = n;
		n.m_children.addElement(row);
		cursor.setPosition(this, row);
		broadcast(-1);
	}

	/**
	 * Removes the row at the cursor with its child rows and moves the cursor to the next row, or
	 * else the previous one, or else the parent. The root row stays; its rows are removed.
	 */
	public void delete(DataCursor cursor)
	{
		Node n = node(cursor);
		if (n.m_parent == null)
		{
			n.m_children.removeAllElements();
			n.m_childStore = null;
		}
		else
		{
			Vector siblings = n.m_parent.m_children;
			int i = siblings.indexOf(n);
			siblings.removeElementAt(i);
			// For example, deleting the second of three rows moves to the former third. Deleting
			// the last moves to the previous row, and an only child moves to its parent.
			Node at = (i < siblings.size()) ? (Node) siblings.elementAt(i)
				: (i > 0) ? (Node) siblings.elementAt(i - 1) : n.m_parent;
			n.m_parent = null;
			cursor.setPosition(this, at);
		}
		broadcast(-1);
	}

	/**
	 * Makes the rows of another store the children of the row at the cursor.
	 */
	public void setChildDataStore(DataCursor cursor, DataStore child)
	{
		node(cursor).m_childStore = child;
		broadcast(-1);
	}

	/** Stops telling of changes until enableBroadcast is called as often. */
	public void disableBroadcast()
	{
		m_broadcastDisabled++;
	}

	/** Undoes one disableBroadcast. */
	public void enableBroadcast()
	{
		// Extra enable calls are ignored, so the count never goes below zero.
		if (m_broadcastDisabled > 0)
			m_broadcastDisabled--;
	}

	private void broadcast(int ordinal)
	{
		if (m_broadcastDisabled == 0)
			fireDataChanged(ordinal);
	}
}
