package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;

import java.util.Vector;

/**
 * Keeps the row cursor listeners of a cursor and tells them when it moves.
 */
public class AgoRowCursorSupport
{
	private AgiRowCursor m_source;
	private Vector m_listeners = new Vector();

	public AgoRowCursorSupport(AgiRowCursor source)
	{
		m_source = source;
	}

	public synchronized void addRowCursorListener(AgiRowCursorListener rcl)
	{
		// A listener added twice is still told once per move.
		if (!m_listeners.contains(rcl))
			m_listeners.addElement(rcl);
	}

	public synchronized void removeRowCursorListener(AgiRowCursorListener rcl)
	{
		m_listeners.removeElement(rcl);
	}

	/**
	 * Tells every listener that the cursor moved; the event's source and argument are the cursor.
	 */
	public void fireCursorChanged()
	{
		Vector v;
		synchronized (this)
		{
			// Listeners are called on a copy and outside the lock, so one may add or remove
			// listeners during the call without changing this round.
			v = (Vector) m_listeners.clone();
		}
		// One event object is shared by every listener.
		AgoEvent evt = new AgoEvent(m_source, m_source);
		for (int i = 0; i < v.size(); i++)
			((AgiRowCursorListener) v.elementAt(i)).cursorChanged(evt);
	}
}
