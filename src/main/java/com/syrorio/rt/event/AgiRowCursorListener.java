package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told when a row cursor moves to another row.
 */
public interface AgiRowCursorListener extends EventListener
{
	/**
	 * The cursor given as the event's argument now stands on another row.
	 */
	public void cursorChanged(AgoEvent evt);
}
