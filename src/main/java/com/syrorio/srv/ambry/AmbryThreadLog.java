/*
 * Keeps a fixed-size ring buffer of recent thread status events in static state shared by all
 * callers. Nothing is recorded until initialize creates the array. addEntry then writes the slot
 * at g_next and advances it, wrapping to zero, so the oldest entry is overwritten. dumpLog and
 * addEntry both lock on the array.
 */
package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiSession;

import java.io.PrintStream;
import java.util.Date;

/**
 * Support for keeping track of thread events.
 * Most methods are static.
 */
public class AmbryThreadLog
{
	private String		m_threadName;
	private String		m_sessionID;
	private String		m_status;
	private long		m_timestamp;

	private static int				g_logSize;
	private static AmbryThreadLog[]	g_log;
	/**
	 * Index of the slot written next, which is also the oldest entry once the buffer has wrapped.
	 */
	private static int				g_next = 0;

	private AmbryThreadLog(String threadName, String sessionID, String status, long timestamp)
	{
		m_threadName = threadName;
		m_sessionID = sessionID;
		m_status = status;
		m_timestamp = timestamp;
	}

	private void dumpEntry(PrintStream out)
	{
		out.println(new Date(m_timestamp)+"\t"+
					m_threadName+"\t"+
					m_sessionID+"\t"+
					m_status);
	}

	/**
	 * Initialize the thread log
	 */
	public static void initialize(int logSize)
	{
		g_logSize = logSize;
		g_log = new AmbryThreadLog[g_logSize];
	}

	/**
	 * Add a thread log entry
	 */
	public static void addEntry(AmbryThread thread, String status, long timestamp)
	{
		// Nothing to do until the log is initialized
		if (g_log == null)
			return;

		// Cache the properties of the thread object
		String name = thread.getName();
		AgiSession sess = thread.getSession();
		String sessID = null;
		if (sess != null)
			sessID = sess.getID();
		synchronized (g_log)
		{
			// A filled slot's entry object is reused in place rather than reallocated.
			if (g_log[g_next] == null)
				g_log[g_next] = new AmbryThreadLog(name, sessID, status, timestamp);
			else
			{
				g_log[g_next].m_threadName = name;
				g_log[g_next].m_sessionID = sessID;
				g_log[g_next].m_status = status;
				g_log[g_next].m_timestamp = timestamp;
			}
			// With logSize 3, writing slot 2 wraps g_next back to 0.
			if (++g_next >= g_log.length)
				g_next = 0;
		}
	}

	/**
	 * Dump the contents
	 */
	public static void dumpLog(PrintStream out)
	{
		if (g_log == null)
			return;
		out.println("\nDump of most recent thread events");
		synchronized (g_log)
		{
			// Starting at g_next prints entries oldest first and stops after one full lap,
			// skipping slots never filled.
			for (int i = g_next; ;)
			{
				if (g_log[i] != null)
				{
					g_log[i].dumpEntry(out);
				}
				if (++i >= g_log.length)
					i = 0;
				if (i == g_next)
					break;
			}
		}
	}

}
