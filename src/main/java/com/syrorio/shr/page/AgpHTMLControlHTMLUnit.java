package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

/**
 *	The HTMLControl class' HTML unit. This class handles the layout,
 * 	drawing, resizing and undo/redo of the control in the editor.
 */
public class AgpHTMLControlHTMLUnit extends AgpControlHTMLUnitBase {

	/**
	 *	This method computes the layout for the unit.
	 *	@param atx	
	 * 		Not used.
	 *	@param aty
	 * 		Not used.
	 */
	public void layout(int atx, int aty)
	{
		// The whole height is placed above the baseline and the descent is zero, so the box sits
		// on the text baseline.
		AgpHTMLControl control = (AgpHTMLControl)getControl();
		
		// Width of the control 
		m_Width = control.getWidth();
		// Height above the baseline
		m_Ascent= control.getHeight();
		//	Descent below baseline
		m_Descent= 0;

	}

	/**
	 *	Renders the control's box.
	 *	@param g
	 *		The graphics object to use in rendering.
	 */
	public void draw(Graphics g)
	{
		AgpHTMLControl control = (AgpHTMLControl)getControl();
		int w = control.getWidth();
		int h = control.getHeight();

		//	Draw the control
		g.setColor(Color.gray);
		// drawRect covers width+1 by height+1 pixels, so one is subtracted to keep the outline
		// inside the w by h box.
		g.drawRect(0, 0, w-1, h-1);
	}

	/**
	 *	Resizes this unit and records the change for undo.
	 *	@param width
	 *		The unit's new width.
	 *	@param height
	 * 		The unit's new height.
	 *	@param full_width
	 *		Not used.
	 *	@param full_height
	 *		Not used.
	 */
	public void resize(int width, int height, int full_width, int full_height)
	{
		//	Undo information
		AgpHTMLControl control = (AgpHTMLControl)getControl();
		// Layout is {old width, old height, new width, new height}. undo reads entries 0 and 1,
		// redo reads 2 and 3. For example, resizing 300x14 to 400x20 records {300, 14, 400, 20}.
		int[] values = new int[4];
		values[0] = control.getWidth();
		values[1] = control.getHeight();
		values[2] = width;
		values[3] = height;
		
		//	Change the actual width and height
		control.setWidth(width);
		control.setHeight(height);
		
		//	Notify the editor of our change
		AgpHTMLUndoable undoable = new AgpHTMLUndoable(this, values);
		// The change is recorded after it has been applied, so the first undo restores the old
		// size.
		m_Editor.notifyUndoableChange(undoable);		
	}
	
	/**
	 *	Undo the changes we made to the control
	 * 	@param undoable
	 *		Undoable object passed to notifyUndoableChange()
	 */
	public void undo(AgpHTMLUndoable undoable) 
	{
		int[] values = (int[])undoable.m_Values;
		AgpHTMLControl control = (AgpHTMLControl)getControl();

		control.setWidth(values[0]);
		control.setHeight(values[1]);

	}
	
	/**
	 *	Redo the changes we made to the control
	 * 	@param undoable
	 *		Undoable object passed to notifyUndoableChange()
	 */
	public void redo(AgpHTMLUndoable undoable) 
	{
		int[] values = (int[])undoable.m_Values;
		AgpHTMLControl control = (AgpHTMLControl)getControl();

		control.setWidth(values[2]);
		control.setHeight(values[3]);
	}
}
