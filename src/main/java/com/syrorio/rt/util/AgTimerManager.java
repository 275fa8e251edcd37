package com.syrorio.rt.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one-shot timers on a thread of its own: a registered timer calls its handler once when
 * its time is up, unless it is recalled first.
 */
public class AgTimerManager
{
	private Timer m_timer;

	/**
	 * @param name the name of the timer thread
	 */
	public AgTimerManager(String name)
	{
		// A daemon thread, so timers still waiting never keep the JVM running.
		m_timer = new Timer(name, true);
	}

	/**
	 * @param millis the time until the timer goes off
	 * @return the timer, for recallTimer
	 */
	public Object registerTimer(long millis, final AgiTimerHandler handler, final Object data)
	{
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				// Passes the time the task was due to run, which can be earlier than when it
				// actually ran.
				handler.handleTimerEvent(data, scheduledExecutionTime());
			}
		};
		// A negative delay throws IllegalArgumentException.
		m_timer.schedule(task, millis);
		return task;
	}

	/** Stops the timer, if it has not gone off yet. */
	public void recallTimer(Object timer)
	{
		((TimerTask)timer).cancel();
	}
}
