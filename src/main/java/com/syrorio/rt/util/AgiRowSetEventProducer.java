package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowSetListener;

/**
 * Tells its row-set listeners of the changes of a row set.
 */
public interface AgiRowSetEventProducer
{
	/**
	 * Listeners are told of deletes, inserts and reloads of the rows.
	 */
	public void addAgiRowSetListener(AgiRowSetListener listener);
	public void removeAgiRowSetListener(AgiRowSetListener listener);
}
