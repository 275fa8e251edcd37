package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;

/**
 * A cursor on the rows of a row set: it moves through the rows (and into child rows), reads and
 * sets the columns (properties) of the row it stands on, and edits the row set.
 */
public interface AgiRowCursor
{
	/**
	 * Each goto returns false when there is no such row to move to.
	 */
	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	/**
	 * allowsChildren says whether rows can have children at all; hasChildren says whether the
	 * current row has any.
	 */
	public boolean allowsChildren();
	public boolean hasChildren();
	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public boolean gotoRoot() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * Returns the producer of the row-set events of the rows this cursor is on.
	 */
	public AgiRowSetEventProducer getRowSetEventProducer();

	/**
	 * Columns are reached by name or by an index from 0 to getPropertyCount() - 1.
	 */
	public Object getProperty(String name);
	public boolean setProperty(String name, Object value);
	public Object getProperty(int colnum);
	public boolean setProperty(int colnum, Object value);
	public int getPropertyCount();
	public String getPropertyName(int colnum);
	public int getPropertyIndex(String name);

	/**
	 * The edits act on the rows around the current row; insertBefore and insertAfter place the new
	 * row next to it.
	 */
	public void delete();
	public void insertBefore();
	public void insertAfter();
	public void appendChild();
	public void makePrimaryVersion();

	/**
	 * Returns a new cursor on the same row that moves on its own.
	 */
	public AgiRowCursor copy();

	/**
	 * Row-cursor listeners are told when the cursor moves.
	 */
	public void addAgiRowCursorListener(AgiRowCursorListener rcl);
	public void removeAgiRowCursorListener(AgiRowCursorListener rcl);
}
