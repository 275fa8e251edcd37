package com.syrorio.srv.busobj;

import com.syrorio.rts.adminapi.AgiAdmServer;

import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The event of the reply to an HTTP request: it sets the reply's status, tells whether the
 * reply is locked (its output belongs to another page, which alone may close it) and gives the
 * agent debug services (the level is the server setting com.syrorio.srv.agent.debug, read as a
 * system property; 0 when not set). Each response has one reply event while someone holds it.
 */
public class AgoHttpReplyEvent extends EventObject
{
	/**
	 * Keys are held weakly and values by WeakReference. A strong value would keep its response
	 * alive through getSource, and the entry would then never go.
	 */
	private static Map g_events = new WeakHashMap();

	private boolean m_locked;
	private int m_debugLevel;

	public AgoHttpReplyEvent(ServletResponse response)
	{
		super(response);
		// Integer.getInteger gives the default 0 when the property is unset or not a number.
		m_debugLevel = Integer.getInteger(AgiAdmServer.PROP_AGENT_DEBUG, 0).intValue();
	}

	/**
	 * Returns the reply event of the given response.
	 */
	public static AgoHttpReplyEvent getReplyEvent(ServletResponse response)
	{
		// WeakHashMap is not synchronized; the lock makes check-then-put one step.
		synchronized (g_events)
		{
			WeakReference ref = (WeakReference) g_events.get(response);
			AgoHttpReplyEvent evt = (ref == null) ? null : (AgoHttpReplyEvent) ref.get();
			// The event was collected once nobody held it. The new event starts unlocked, so the
			// locked flag lasts only while someone keeps the event.
			if (evt == null)
			{
				evt = new AgoHttpReplyEvent(response);
				g_events.put(response, new WeakReference(evt));
			}
			return evt;
		}
	}

	public boolean getLocked()
	{
		return m_locked;
	}

	public void setLocked(boolean locked)
	{
		m_locked = locked;
	}

	/**
	 * Sets the HTTP status code of the reply.
	 */
	public void setStatus(int status)
	{
		((HttpServletResponse) getSource()).setStatus(status);
	}

	/**
	 * True when agent debugging is on at the given level or above.
	 */
	public boolean agentDebug(int level)
	{
		// With the default level 0, agentDebug(0) is true and any level above 0 is false.
		return m_debugLevel >= level;
	}

	/**
	 * Prints an agent debug message.
	 */
	public void dp(String msg)
	{
		System.out.println(msg);
	}
}
