package com.syrorio.rt.rteditor;

/**
 * A change made in the rich-text HTML editor that can be undone and redone.
 */
public interface AgiHTMLUndoable
{
	public void undo();
	/**
	 * Reapplies a change that undo reversed.
	 */
	public void redo();
}
