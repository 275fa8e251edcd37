package com.syrorio.rt.rteditor;

/**
 * The rich-text HTML editor as its units see it: it is told of each undoable change they make.
 */
public interface AgiHTMLEditor
{
	/**
	 * Called by a unit for each change it makes that can be undone.
	 */
	public void notifyUndoableChange(AgiHTMLUndoable undoable);
}
