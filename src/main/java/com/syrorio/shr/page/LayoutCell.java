package com.syrorio.shr.page;

public class LayoutCell
{
	public final static int EMPTYCELL= -1;
	public final static int SPANCELL = -2;
	
	/**
	 * Only the top-left cell of a span holds the id and span sizes; the other covered cells are
	 * SPANCELL.
	 */
	public int m_ID;        // -1 = no cell, -2 = spanned cell, >= 0 = cellid
	public int m_RowSpan;
	public int m_ColumnSpan;
}
