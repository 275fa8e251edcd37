package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told of the changes of a row set; each event's argument is the row cursor of the row concerned.
 */
public interface AgiRowSetListener extends EventListener
{
	public void rowPreDelete(AgoEvent evt);
	public void rowDeleted(AgoEvent evt);
	public void rowPreInsert(AgoEvent evt);
	public void rowInserted(AgoEvent evt);
	public void dataReloaded(AgoEvent evt);
	/**
	 * Only this event carries old and new values; the others carry the row's cursor.
	 */
	public void rowDataChanged(AgoPropertyChangeEvent evt);
	public void dataReceivedAsync(AgoEvent evt);
}
