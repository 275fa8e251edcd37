/*
 * Fetch-ahead buffer: a pooled thread runs run, pulling rows from the previous stage through the
 * inherited getNextRow into a ring buffer, while callers take them out through the overriding
 * getNextRow. Both sides synchronize on this object and signal with wait and notify. Fetching
 * begins on startQuery or on the first read. The producer fills until the buffer is full, then
 * sleeps until the reader drains it below the low-water mark of half the capacity. Closing, end of
 * rows or a stored exception stops the producer, and a stored exception is rethrown to the reader.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiDumpable;
import com.syrorio.srv.api.AgiSession;

import java.io.PrintStream;

public class AmbryResultBuffer extends AmbryResult implements AgiDumpable, Runnable
{
	private static AmbryThreadPool g_threadPool = new AmbryThreadPool("ResultBuffer", 0);
	private AmbryResultRow[] m_buffer;
	private int m_nextInsert;
	private int m_nextRemove;
	private int m_lowWater;
	private boolean m_fetchStarted;
	private boolean m_closed;
	private AmbryException m_exception = null;
	private String m_allocatedByThread;

	public static void setBufferCount(int count)
	{
		g_threadPool.setThreadCount(count);
	}
	
	AmbryResultBuffer(
			AmbryResult	  			prevResult,
			AgiSession				ap,
			AmbryRowInfo			selectRowInfo,
			AmbryRowInfo 		    clientRowInfo,
			int           			bufferRows) 
	throws AmbryNoBuffersException
	{
		// Passing no SqlUnit makes the inherited getNextRow accept every row of the previous stage
		// unchanged.
		super(prevResult, ap, null, selectRowInfo, clientRowInfo, bufferRows);
		
		m_buffer = new AmbryResultRow[bufferRows];
		m_nextRemove = 0;
		m_nextInsert = 0;
		// With one slot always left empty, a buffer of 4 holds at most 3 rows and wakes the
		// producer once fewer than 2 remain.
		m_lowWater   = bufferRows / 2;
		m_fetchStarted = false;
		m_closed = false;
		m_allocatedByThread = Thread.currentThread().getName();
		if (!g_threadPool.allocateThread(this))
		{
			// Dropping the previous stage first keeps close from closing it, so it stays with the
			// caller when no thread is free.
			m_prevResult = null;
			close();
			throw new AmbryNoBuffersException();
		}
	}
	
	public synchronized void startQuery()
	{
		m_fetchStarted = true;
		notify();
		super.startQuery();
	}
	
	public synchronized void close()
	{
		m_closed = true;
		notify();
		super.close();
	}
	
	public void finalize()
		throws Throwable
	{
		super.finalize();
		close();
	}
	
	/**
	 * Corrects a single wrap only, which suffices because callers pass values from minus the
	 * capacity up to twice the capacity minus one.
	 */
	private int modulus(int val)
	{
		if (val >= m_buffer.length)
		{
			val = val - m_buffer.length;
		}
		else if (val < 0)
		{
			val = val + m_buffer.length;
		}
		return(val);
	}
	
	private	int rowCount()
	{
		return(modulus(m_nextInsert - m_nextRemove));
	}

	private int nextPos(int pos)
	{
		return(modulus(pos + 1));
	}
	
	private boolean full()
	{
		// For capacity 4 with insert 3 and remove 0, the next insert position 0 equals remove, so
		// the buffer is full with 3 rows.
		return(nextPos(m_nextInsert) == m_nextRemove);
	}

	private boolean empty()
	{
		return(m_nextInsert == m_nextRemove);
	}

	private boolean underLowWater()
	{
		return(rowCount() < m_lowWater);
	}
	
	protected synchronized AmbryResultRow getNextRow()
		throws AmbryException
	{
		if (!m_fetchStarted)
		{
			startQuery();
		}
		// Waits until a row arrives or the fetch stops for any reason; each producer insert or
		// failure calls notify.
		while (!(m_closed) && empty() && !(m_endOfRows) && m_exception == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ie)
			{
				throw new AmbryInternalException(
						ie,
						AmbryRsrc.getIC(),
						AmbryRsrc.AmbryResultBufferIntr,
						null,
						null);
			}
		}
		if (m_closed)
		{
			throw new AmbryInternalException(
					null,
					AmbryRsrc.getIC(),
					AmbryRsrc.AmbryResultBufferClosed,
					null,
					null);
		}
		if (m_exception != null)
		{
			throw(m_exception);
		}
		if (m_endOfRows && empty())
		{
			return(null);
		}
		AmbryResultRow nextRow = m_buffer[m_nextRemove];
		m_buffer[m_nextRemove] = null;
		m_nextRemove = nextPos(m_nextRemove);
		// Wakes the producer once the count drops under the low-water mark.
		if (underLowWater())
		{
			notify();
		}
		return(nextRow);
	}


	public synchronized void checkException()
	throws AmbryException
	{
		if (m_exception != null)
		{
			close();
			throw(m_exception);
		}
	}
	
	public void dump(PrintStream out)
	{
		out.print("AmbryResultBuffer "+this+" allocated by "+m_allocatedByThread+" ");
		if (m_fetchStarted)
		{
			out.print("Fetch started, ");
			if (m_closed)
			{
				out.print("has been closed");
			}
			else
			{
				out.print("currently holds "+rowCount()+" rows of data");
			}
		}
		else
		{
			out.print("Fetch not started");
		}
		if (m_exception != null)
		{
			out.println(" got exception "+m_exception.getMessage());
		}
		else if (m_endOfRows)
		{
			out.println(" at End of Rows");
		}
		else
		{
			out.println("");
		}
		if (m_prevResult != null)
		{
			m_prevResult.dump(out);
		}
	}

	public void run()
	{
		AmbryThread thr = (AmbryThread)Thread.currentThread();
		thr.setSession(m_ap, true);
		
		synchronized(this)
		{
			try
			{
				// The monitor is released only inside wait, so readers get rows while the producer
				// waits for a start or for room.
				while (moreToFetch() && !m_fetchStarted)
				{
					thr.markIdle("Waiting for fetch to be started");
					wait();
				}
				
				while(moreToFetch())
				{
					while(moreToFetch() && !full())
					{
						thr.markBusy("Fetching SQL Results");
						getNextRowInternal();
						Thread.yield();
					}
					while(moreToFetch() && !underLowWater())
					{
						thr.markIdle("Waiting for room in the buffer");
						wait();
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		thr.resetSession();
		thr.markIdle("Free");
	}
	
	private synchronized boolean moreToFetch()
	{
		return(!(m_closed || m_endOfRows || m_exception != null));
	}

	private synchronized void getNextRowInternal()
	{
		try {
			if (full())
			{
				throw new RuntimeException(AmbryRsrc.getString(AmbryRsrc.AmbryResultBufferFull));
			}
			// A null row means the inherited getNextRow has set m_endOfRows, which ends the run
			// loop.
			AmbryResultRow nextRow = super.getNextRow();
			if (nextRow != null)
			{
				m_buffer[m_nextInsert] = nextRow;
				m_nextInsert = nextPos(m_nextInsert);
			}
			notify();
		}
		catch (AmbryException aex)
		{
			// Failures are stored rather than thrown, so the reading thread sees them on its next
			// read or checkException.
			m_exception = aex;
			notify();
		}
		catch (Exception ex)
		{
			m_exception = new AmbryInternalException(
					ex,
					AmbryRsrc.getIC(),
					AmbryRsrc.AmbryResultBufferEx,
					null,
					null);
			notify();
		}
	}

	public static void dumpAll(PrintStream ps)
	{
		ps.println("\nSilverStream Server Allocated Fetch-Ahead Buffers");
		g_threadPool.dumpAll(ps);
	}
}
