package com.syrorio.rt.util;

/**
 * A repeating timer: every period (in milliseconds) it tells its listener, on the timer's own
 * thread, until it is stopped. It starts when it is made.
 */
public class AtTimer
{
	private final AtiTimerListener m_listener;
	private final long m_period;
	private final Object m_data;
	private volatile boolean m_stopped;
	private final Thread m_thread;

	/**
	 * @param listener told each time the period has passed
	 * @param period   the period in milliseconds
	 * @param data     a value the listener can read back with getData
	 */
	public AtTimer(AtiTimerListener listener, long period, Object data)
	{
		m_listener = listener;
		// Periods below 1 become 1: Thread.sleep throws for a negative time.
		m_period = period < 1 ? 1 : period;
		m_data = data;
		m_thread = new Thread("AtTimer") {
			public void run()
			{
				while (!m_stopped) {
					try {
						// It sleeps before the first call, so the listener is first told one
						// period after the start.
						Thread.sleep(m_period);
					} catch (InterruptedException e) {
						return;
					}
					// Checked again after the sleep, so a stop during the sleep gives no further
					// call.
					if (!m_stopped)
						m_listener.timeExpired(AtTimer.this);
				}
			}
		};
		m_thread.start();
	}

	/** Stops the timer; the listener is told no more. */
	public void stop()
	{
		m_stopped = true;
		// A listener calling stop runs on the timer thread; it is not interrupted, and the loop
		// ends at its next check.
		if (Thread.currentThread() != m_thread)
			m_thread.interrupt();
	}

	public Object getData()
	{
		return m_data;
	}
}
