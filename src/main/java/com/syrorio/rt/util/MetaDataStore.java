package com.syrorio.rt.util;

/**
 * A DataStore over a metadata tree: each node is a row, its child nodes are its child rows and
 * its properties are the row's columns. A cursor from getCursor starts on the root node.
 */
public class MetaDataStore extends DataStore
{
	protected final AgMetaData m_root;
	private final DataCursor m_parent;

	/**
	 * @param root   the node the cursor starts on
	 * @param parent the cursor of the row of another store that the root belongs under, or null
	 */
	public MetaDataStore(AgMetaData root, DataCursor parent)
	{
		m_root = root;
		m_parent = parent;
	}

	/** Returns a new cursor on the root node. */
	public DataCursor getCursor()
	{
		return new DataCursor(this, m_root);
	}

	public boolean gotoChild(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Positions set by this store are always AgMetaData nodes.
		AgMetaData child = ((AgMetaData) cursor.getPosition()).getFirstChild();
		if (child == null)
			return false;
		cursor.setPosition(this, child);
		return true;
	}

	public boolean gotoNext(DataCursor cursor)
	{
		AgMetaData node = (AgMetaData) cursor.getPosition();
		// The root has no next row in this store, even when the node has siblings in the tree.
		if (node == m_root)
			return false;
		AgMetaData next = node.getNextMetaData();
		if (next == null)
			return false;
		cursor.setPosition(this, next);
		return true;
	}

	public boolean gotoParent(DataCursor cursor)
	{
		AgMetaData node = (AgMetaData) cursor.getPosition();
		if (node == m_root) {
			// At the root, going up crosses into the store of the parent cursor. The cursor then
			// takes that store and that position.
			if (m_parent == null)
				return false;
			cursor.setPosition(m_parent.getStore(), m_parent.getPosition());
			return true;
		}
		cursor.setPosition(this, node.getParentMetaData());
		return true;
	}

	public Object getObject(DataCursor cursor)
	{
		return cursor.getPosition();
	}

	public Object getProperty(DataCursor cursor, String name)
	{
		return ((AgMetaData) cursor.getPosition()).getProperty(name);
	}

	public Object getProperty(DataCursor cursor, int ordinal)
	{
		AgMetaData node = (AgMetaData) cursor.getPosition();
		// An ordinal out of range gives null instead of throwing.
		return ordinal >= 0 && ordinal < node.getValueCount() ? node.getValue(ordinal) : null;
	}
}
