package com.syrorio.rt.util;

/**
 * Told by an AtTimer each time its period has passed.
 */
public interface AtiTimerListener
{
	/**
	 * Called on the timer's own thread; calling timer.stop() from here is allowed.
	 */
	public void timeExpired(AtTimer timer);
}
