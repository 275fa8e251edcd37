package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.srv.api.AgiThreadPool;

import java.io.PrintStream;

/**
 * Bounded pool. Threads are created lazily up to m_maxThreadCount, and all state is guarded by the
 * m_freeList monitor.
 */
public class AmbryThreadPool implements AgiThreadPool
{
	private String				m_name;
	private int					m_curThreadCount;
	private int					m_maxThreadCount;
	private AgoLinkedList		m_freeList;
	private AgoLinkedList		m_allocList;

    public AmbryThreadPool(String name, int count)
	{
		m_name = name;
		m_curThreadCount = 0;
		m_maxThreadCount = count;
		m_freeList = new AgoLinkedList();
		m_allocList = new AgoLinkedList();
	}

	/**
	 * Adjust the max size parameter of the pool
	 */
	public void setThreadCount(int count)
	{
		synchronized (m_freeList)
		{
			// If we are shrinking the pool, pull threads off
			// the free list
			if (count < m_maxThreadCount)
				tryFreeThreads(m_maxThreadCount - count);
			m_maxThreadCount = count;
		}
	}

	/**
	 * Allocate the specified number of threads.  No errors are posted.
	 */
	private void allocThreads(int count)
	{
		synchronized (m_freeList)
		{
			if (m_curThreadCount >= m_maxThreadCount)
				return;
			// Don't allow too many to be created
			count = Math.min(count, m_maxThreadCount - m_curThreadCount);
			for (int i = 0; i < count; i++)
			{
				int threadno = m_curThreadCount + i;
                // Create the thread
                AmbryPoolableThread cur =
					new AmbryPoolableThread(this, m_name, threadno);

				// Add to free list
				m_freeList.appendTail(cur);
			}
			m_curThreadCount += count;
		}
	}

	/**
	 * Try to clean up the specified number of threads from the
	 * free list.  It isn't guaranteed to succeed if all threads are
	 * allocated
	 */
	private void tryFreeThreads(int count)
	{
		synchronized (m_freeList)
		{
			for (int i = 0; i < count; i++)
			{
				AmbryPoolableThread buf = null;
				if ((buf = (AmbryPoolableThread)m_freeList.removeTail()) == null)
					break;
				// The removed thread is only dropped from the list here; the count falls even
				// though nothing in this method stops the thread.
				m_curThreadCount--;
			}
		}
	}

	/**
	 * Allocate an available thread, or create a new one up to the
	 * maximum number and then bind it to the object to be executed.
	 *
	 * @param	runnable	A runnable object implementing the run() method
	 */
	public boolean allocateThread(Runnable runnable)
	{
		return allocateThreadInternal(runnable, false);
	}

	/**
	 * Allocate an available thread, or create a new one up to the
	 * maximum number and then bind it to the object to be executed.
	 * If there are no free slots, wait until one becomes available.
	 *
	 * @param	runnable	A runnable object implementing the run() method
	 */
	public boolean allocateThreadWait(Runnable runnable)
	{
		return allocateThreadInternal(runnable, true);
	}

	/**
	 * Execute the specified runnable.  If no threads are available
	 * wait for one.
	 *
	 * If no thread could be allocated, execute the runnable locally.
	 *
	 * @param runnable
	 */
	public void execute(Runnable runnable)
	{
		if (!allocateThreadInternal(runnable, true))
			runnable.run();
	}

	/**
	 * Allocate an available thread from the pool.
	 *
	 * If the pool count has not been reached, a new thread is created
	 * and allocated.
	 *
	 * If the pool has been reached and the waitForThread flag is set,
	 * wait for a thread to become free, unless the pool's maximum
	 * thread count is zero or less.
	 *
	 * @param waitForThread		Wait for a thread
	 * @return	true if a thread was scheduled, false otherwise
	 */
	private boolean allocateThreadInternal(Runnable runnable, boolean waitForThread)
	{
		AmbryPoolableThread retval = null;

		synchronized (m_freeList)
		{
			while (true)
			{
				// Try to allocate a free buf
				if (m_freeList.getHead() == null)
					allocThreads(1);
				retval = (AmbryPoolableThread)(m_freeList.removeTail());
				if (retval != null)
				{
					m_allocList.appendTail(retval);
					break;
				}
				// With a maximum of zero or less no thread can ever be freed, so waiting would
				// block forever.
				if (waitForThread && m_maxThreadCount > 0)
				{
					try
					{
						// Releases the m_freeList monitor until freeThread calls notify, after
						// which the loop retries allocation.
						m_freeList.wait();
					}
					catch (InterruptedException x)
					{
						// continue
					}
					continue;
				}
				break;
			}
		}

		// bind runs outside the lock, so a slow start does not block other allocators.
		if (retval == null)
			return false;

		retval.bind(runnable);
		return true;
	}

	boolean freeThread(AmbryPoolableThread thread)
	{
		synchronized (m_freeList)
		{
			thread.remove(m_allocList);
			// The pool is over its maximum after shrinking, so this thread is retired, and the
			// false return tells the caller to stop reusing it.
			if (m_curThreadCount > m_maxThreadCount)
			{
				m_curThreadCount--;
				return false;
			}
			m_freeList.appendTail(thread);
			// A single notify is enough because each freed thread can satisfy only one waiter.
			m_freeList.notify();
			return true;
		}
	}

	/**
	 * Diagnostics.
	 */
	public void dumpAll(PrintStream ps)
	{
		synchronized (m_freeList)
		{
			AmbryPoolableThread thr = null;

			for (thr = (AmbryPoolableThread)(m_allocList.getHead());
				 thr != null;
				 thr = (AmbryPoolableThread)(thr.getNext()))
			{
				thr.dump(ps);
			}
		}
	}

}
