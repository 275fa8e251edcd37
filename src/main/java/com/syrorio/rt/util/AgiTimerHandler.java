package com.syrorio.rt.util;

/**
 * Is called when a timer registered with an AgTimerManager goes off.
 */
public interface AgiTimerHandler
{
	/**
	 * @param data the data given when the timer was registered
	 * @param time the time (milliseconds) the timer went off
	 */
	public void handleTimerEvent(Object data, long time);
}
