/*
 * Sizes and draws the editor preview of a single-line text field: layout sizes it from the field's
 * character size and the font, draw paints a sunken box holding the current value, masked with
 * asterisks unless the type is TEXT, and resize turns a pixel width back into a size, recording
 * old and new sizes for undo and redo.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

public class AgpTextFieldHTMLUnit extends AgpControlHTMLUnitBase
{
	public static final int LEFTMARGIN = 1;
	public static final int RIGHTMARGIN = 1;
	public static final int TOPMARGIN = 1;
	public static final int BOTTOMMARGIN = 1;

	// AgiHTMLUnit methods

	public void layout( int width, int height )
	{
		AgpTextField text = (AgpTextField)getControl();
		int size = text.getSize();

		// A size of 0 is laid out as 20 characters.
		if ( size == 0 )
			size = 20;

		// average width over the 30 sample characters
		int avgwidth = m_FontStyle.getTextWidth( "ABCDEFGHIJabcdefghij0123456789" );
		// A size of 20 with a 210-pixel sample gives 20*210/30+1+1 = 142 pixels.
		m_Width  = ( ( size * avgwidth ) / 30 ) + LEFTMARGIN + RIGHTMARGIN;
		m_Ascent = m_FontStyle.getMaxAscent() + TOPMARGIN;
		m_Descent = m_FontStyle.getMaxDescent() + BOTTOMMARGIN;
	}

	public void draw( Graphics g )
	{
		// no scrollbars, but draw a border
		int w = m_Width;
		int h = m_Ascent + m_Descent;
		Color c = g.getColor();
		g.setColor( Color.white );
		g.fillRect( 0, 0, w-1, h-1 );

		// Dark top and left edges with light bottom and right edges, two lines each, give a sunken
		// look; the caller's color is restored at the end.
		g.setColor( Color.black );
		g.drawLine( 0, 0, w-1, 0 );
		g.drawLine( 0, 0, 0, h-1 );

		g.drawLine( 1, 1, w-2, 1 );
		g.drawLine( 1, 1, 1, h-2 );

		g.setColor( Color.lightGray );
		g.drawLine( w-1, h-1, 0, h-1 );
		g.drawLine( w-1, h-1, w-1, 0 );

		g.drawLine( w-2, h-2, 1, h-2 );
		g.drawLine( w-2, h-2, w-2, 1 );
		String value = getDisplayValue();
		if( value != null ) m_FontStyle.drawText( g, value, 1, m_Ascent );
		g.setColor( c );
	}

	transient String m_CacheValue = null;
	public String getDisplayValue()
	{
		AgpTextField text = (AgpTextField)getControl();
		String value = text.getValue();
		if( value == null ) return "";
		if( text.getType().equalsIgnoreCase( "TEXT" ) )
		{
		    return value;
		}
		else
	    {
			// Any type other than TEXT is masked, and the mask depends only on length, so a cached
			// mask of equal length is reused.
			if( m_CacheValue != null && m_CacheValue.length() == value.length() )
			    return m_CacheValue;

			StringBuffer buf = new StringBuffer();
			int n = value.length();
			for( int i = 0; i < n; i++ )
			{
				buf.append( '*' );
			}
			m_CacheValue = buf.toString();
			return m_CacheValue;
		}
	}

	public void resize( int width, int height, int full_width, int full_height )
	{
		int avgwidth = m_FontStyle.getTextWidth( "ABCDEFGHIJabcdefghij0123456789" );
		int size = ( width * 30 ) / avgwidth;

		AgpTextField text = (AgpTextField)getControl();
		// Slot 0 keeps the old size for undo, slot 1 the new size for redo.
		int[] values = new int[2];
		values[0] = text.getSize();
		values[1] = size;

		text.setSize( size );

		AgpHTMLUndoable undoable = new AgpHTMLUndoable( this, values );
		m_Editor.notifyUndoableChange( undoable );
	}

	public void undo( AgpHTMLUndoable undoable )
	{
		int[] values = (int[])undoable.m_Values;
		AgpTextField text = (AgpTextField)getControl();
		text.setSize( values[0] );
	}

	public void redo( AgpHTMLUndoable undoable )
	{
		int[] values = (int[])undoable.m_Values;
		AgpTextField text = (AgpTextField)getControl();
		text.setSize( values[1] );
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
