/*
 * Holds a grid of layout cells in one row-major array, each cell empty, the anchor of a span with
 * its row and column counts, or covered by another cell's span. spanCells claims a rectangle only
 * if all of it is empty, and optimizeCells merges each row's runs of empty cells into single wide
 * empty cells.
 */
package com.syrorio.shr.page;

public class LayoutMatrix
{
	private int        m_RowCount;
	private int        m_ColumnCount;
	private LayoutCell m_Cells[];
	
	
	public LayoutMatrix( int rowcount, int columncount )
	{
		m_RowCount    = rowcount;
		m_ColumnCount = columncount;

		int n = m_RowCount * m_ColumnCount;

		m_Cells = new LayoutCell[n];
		for( int i = 0; i < n; i++ )
		{
			m_Cells[i] = new LayoutCell();
			m_Cells[i].m_ID = LayoutCell.EMPTYCELL;
			m_Cells[i].m_RowSpan = 1;
			m_Cells[i].m_ColumnSpan = 1;
		}
	}

	public void spanCells( int cellid, int beginrow, int begincolumn, int rowspan, int columnspan )
	{
		for( int i = beginrow; i < beginrow+rowspan; i++ )
		{
			for( int j = begincolumn; j < begincolumn+columnspan; j++ )
			{
				LayoutCell cell = getCell( i, j );
				// Any occupied or already covered cell aborts the whole span with no change.
				if( cell.m_ID != LayoutCell.EMPTYCELL )
				{
					return;
				}
			}
		}

		for( int i = beginrow; i < beginrow+rowspan; i++ )
		{
			for( int j = begincolumn; j < begincolumn+columnspan; j++ )
			{
				LayoutCell cell = getCell( i, j );
				cell.m_ID = LayoutCell.SPANCELL;
			}
		}
		
		// The top-left cell, just marked as covered, becomes the anchor holding the id and span
		// counts.
		LayoutCell cell = getCell( beginrow, begincolumn );
		cell.m_ID = cellid;
		cell.m_RowSpan = rowspan;
		cell.m_ColumnSpan = columnspan;
	}
	
	public void optimizeCells()
	{
		// look for colspans
		for( int i = 0; i < m_RowCount; i++ )
		{
			int begincol = 0;
			boolean counting = true;
			for( int j = 0; j < m_ColumnCount; j++ )
			{
				LayoutCell cell = getCell( i, j );
				if( counting == true )
				{
					if( cell.m_ID != LayoutCell.EMPTYCELL )
					{
						// In a row E E 5 E, reaching column 2 gives a run of 2, merged at column
						// 0; the single trailing E is left as is.
						int colspan = j - begincol;
						if( colspan > 1 ) spanCells( LayoutCell.EMPTYCELL, i, begincol, 1, colspan );
						counting = false;
					}
				}
				else
				{
					if( cell.m_ID == LayoutCell.EMPTYCELL )
					{
						begincol = j;
						counting= true;
					}
				}
			}
			if( counting == true )
			{
				int colspan = m_ColumnCount - begincol;
				if( colspan > 1 ) spanCells( LayoutCell.EMPTYCELL, i, begincol, 1, colspan );
			}
		}
	}

	public int lookupCellID( int row, int column )
	{
		LayoutCell cell = getCell( row, column );
		return cell.m_ID;
	}

	public int lookupRowSpan( int row, int column )
	{
		LayoutCell cell = getCell( row, column );
		return cell.m_RowSpan;
	}

	public int lookupColSpan( int row, int column )
	{
		LayoutCell cell = getCell( row, column );
		return cell.m_ColumnSpan;
	}
	
	private LayoutCell getCell( int row, int column )
	{
		// Row-major: row 2, column 1 with 4 columns is index 9; callers must keep row and column
		// in range.
		return m_Cells[ (row*m_ColumnCount)+column ];
	}

	private boolean isCellExpandableHorizontally( LayoutCell cell, int row, int column )
	{
		// False at the right edge, or when any cell of the next column across the span's rows is
		// not empty.
		if( column + cell.m_ColumnSpan >= m_ColumnCount ) return false;
		for( int i = 0; i < cell.m_RowSpan; i++ )
		{
			int id = lookupCellID( row + i, column + cell.m_ColumnSpan );
			if( id != LayoutCell.EMPTYCELL ) return false;
		}
		return true;
	}

	private void expandCellHorizontally( LayoutCell cell, int row, int column )
	{
		// Expects isCellExpandableHorizontally to have passed; covers the next column for each
		// spanned row.
		for( int i = 0; i < cell.m_RowSpan; i++ )
		{
			LayoutCell next = getCell( row + i, column + cell.m_ColumnSpan );
			next.m_ID = LayoutCell.SPANCELL;
		}
		cell.m_ColumnSpan++;
	}
}
