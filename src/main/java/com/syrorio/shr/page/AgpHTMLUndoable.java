package com.syrorio.shr.page;

import com.syrorio.rt.rteditor.AgiHTMLUndoable;

/**
 * Provides functionality for undo/redo support to HTMLControl.
 */

public class AgpHTMLUndoable implements AgiHTMLUndoable
{
	/**
	 * The values are kept as given. Their layout is defined by the designer that reads them back
	 * in undo and redo.
	 */
	public AgpHTMLUndoable(AgpControlHTMLUnitBase designer, Object values)
	{
		m_DesignerBase = designer;
		m_Values = values;
	}
	
	/**
	 * Signals the receiver to undo the changes represented by
	 * this undoable object.
	 */
	public void undo()
	{
		// Undo and redo are both delegated to the designer, which interprets m_Values.
		m_DesignerBase.undo(this);
	}

	/**
	 *	Signals the receiver to redo the changes represented by
	 * this undoable object.
	 */
	public void redo()
	{
		m_DesignerBase.redo(this);
	}

	/**
	 * The values needed to undo and redo the change (e.g. width, height)
	 */
	public Object m_Values = null;
	AgpControlHTMLUnitBase m_DesignerBase;
}
