package com.syrorio.rt.util;

/**
 * Walks, depth first and parents before children, every row below the row a cursor is on,
 * across child stores. The row the walk starts from is not itself visited.
 */
public class DataStoreTraversal
{
	private final DataCursor m_start;
	private DataCursor m_next;

	/**
	 * @param start the cursor on the row whose descendants are walked; it is copied
	 */
	public DataStoreTraversal(DataCursor start)
	{
		// Copied, so moving the caller's cursor afterwards does not change the walk.
		m_start = start.copyCursor();
		DataCursor c = m_start.copyCursor();
		// The next row is found one step ahead, so hasNext needs no move.
		m_next = c.gotoChildNT() ? c : null;
	}

	/** @return true while there are rows left */
	public boolean hasNext()
	{
		return m_next != null;
	}

	/**
	 * Places the cursor on the next row of the walk.
	 *
	 * @throws java.util.NoSuchElementException when the walk is over
	 */
	public void next(DataCursor cursor)
	{
		if (m_next == null)
			throw new java.util.NoSuchElementException();
		cursor.setPosition(m_next.getStore(), m_next.getPosition());
		// advance moves its argument up the tree, so it gets a copy and m_next is not changed
		// while it runs.
		m_next = advance(m_next.copyCursor());
	}

	/** @return the row after c in the walk, or null */
	private DataCursor advance(DataCursor c)
	{
		DataCursor child = c.copyCursor();
		if (child.gotoChildNT())
			return child;
		// Climbing stops at the start row, so its siblings and parents are never visited.
		while (!c.equals(m_start))
		{
			DataCursor sibling = c.copyCursor();
			if (sibling.gotoNextNT())
				return sibling;
			// A row whose parent cannot be reached ends the walk.
			if (!c.gotoParent())
				return null;
		}
		return null;
	}
}
