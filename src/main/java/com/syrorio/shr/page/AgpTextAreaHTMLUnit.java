/*
 * Sizes and draws the editor preview of a text area: layout turns row and column counts into
 * pixels from the font, draw paints a border and scroll bars, and resize converts pixels back to
 * counts, recording old and new counts for undo and redo.
 */
package com.syrorio.shr.page;

import java.awt.Graphics;

public class AgpTextAreaHTMLUnit extends AgpControlHTMLUnitBase
{
	private int m_RowHeight = 0;

	// AgiHTMLUnit methods

	public void layout( int width, int height )
	{
		AgpTextArea textarea = (AgpTextArea)getControl();
		// resize divides by this row height, so layout must run before resize.
		m_RowHeight = m_FontStyle.getFont().getHeight();

		m_Descent = m_FontStyle.getMaxDescent();
		// Ascent plus descent equals rows times row height plus 4, so 10 rows of 15 pixels give
		// 154.
		m_Ascent = ( m_RowHeight*textarea.getRowCount() ) + 4 - m_Descent;

		// average width over the 30 sample characters
		int avgwidth = m_FontStyle.getTextWidth( "ABCDEFGHIJabcdefghij0123456789" );
		// Dividing the 30-character sample width by 30 gives an average character width: 40
		// columns with a 210-pixel sample give 40*210/30+2 = 282.
		m_Width = ( ( textarea.getColumnCount() * avgwidth ) / 30 ) + 2;
	}

	public void draw( Graphics g )
	{
		int w = m_Width;
		int h = m_Ascent + m_Descent;

		AgpHTMLUnitHelper.drawBorder( g, w, h );
		AgpHTMLUnitHelper.drawBothScrollBars( g, w, h );
	}

	public void resize( int width, int height, int full_width, int full_height )
	{
		int avgwidth = m_FontStyle.getTextWidth( "ABCDEFGHIJabcdefghij0123456789" );
		int columncount = ( (width-2) * 30 ) / avgwidth;
		int rowcount = ( height - 4 + m_Descent ) / m_RowHeight;

		AgpTextArea textarea = (AgpTextArea)getControl();

		int[] values = new int[4];
		// Slots 0 and 1 keep the old counts for undo, slots 2 and 3 the new counts for redo.
		values[0] = textarea.getRowCount();
		values[1] = textarea.getColumnCount();
		values[2] = rowcount;
		values[3] = columncount;

		textarea.setRowCount( rowcount );
		textarea.setColumnCount( columncount );

		AgpHTMLUndoable undoable = new AgpHTMLUndoable( this, values );
		m_Editor.notifyUndoableChange( undoable );	
	}

	public void undo( AgpHTMLUndoable undoable )
	{
		int[] values = (int[])undoable.m_Values;
		AgpTextArea textarea = (AgpTextArea)getControl();
		textarea.setRowCount( values[0] );
		textarea.setColumnCount( values[1] );
	}

	public void redo( AgpHTMLUndoable undoable )
	{ 
		int[] values = (int[])undoable.m_Values;
		AgpTextArea textarea = (AgpTextArea)getControl();
		textarea.setRowCount( values[2] );
		textarea.setColumnCount( values[3] );
	}

	private static String[] m_DOMEvents = 
	{ 
		"onBlur", "onChange", "onFocus", "onSelect"
	};

	public String[] getDOMEvents()
	{
		return m_DOMEvents;
	}
}
