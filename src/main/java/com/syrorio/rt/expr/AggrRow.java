package com.syrorio.rt.expr;

import com.syrorio.rt.util.DataCursor;

/**
 * One row an aggregate visits: the cursor positioned on it. The cursor is kept as given, so
 * a caller that moves on makes a copy first.
 */
public final class AggrRow
{
	private DataCursor m_cursor;

	public AggrRow(DataCursor cursor)
	{
		// The cursor is not copied, so moving it moves the row this object stands for.
		m_cursor = cursor;
	}

	/**
	 * @return the cursor on this row
	 */
	public DataCursor dataCursor()
	{
		return m_cursor;
	}
}
