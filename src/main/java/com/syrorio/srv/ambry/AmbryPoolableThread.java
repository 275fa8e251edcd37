package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiDumpable;
import com.syrorio.rt.util.ListNode;

import java.io.PrintStream;

/**
 * This is a class which serves as an allocatable (runnable) part
 * of a ThreadPool.
 *
 */
class AmbryPoolableThread
	extends ListNode
	implements Runnable, AgiDumpable
{
	private AmbryThreadPool m_pool;		// pool this thread was created on
	private AmbryThread m_thread;		// thread this runnable is running on
	private Runnable m_runnable;		// the runnable hosted/scheduled on this
	private boolean m_alive;			// this thread is alive
	private String m_threadName;		// name of the thread being pooled

	/**
	 * The thread starts at once as a daemon, so pooled threads never keep the JVM alive, and it
	 * waits in loopForBinding until bind() supplies work.
	 */
	AmbryPoolableThread(AmbryThreadPool pool,
		String prefix, int threadNo)
	{
		m_pool = pool;
		m_threadName = prefix + "-" + Integer.toString(threadNo);
		m_thread = new AmbryThread(this, m_threadName);
		m_thread.setDaemon(true);
		m_thread.markIdle("Free");
		m_alive = true;
		m_thread.start();
	}

	/**
	 * Binds a runnable to this PoolableThread; also signals
	 * our WAIT method to wakeup and get on with life in
	 * getting the runnable object's RUN method called...
	 */
	synchronized void bind(Runnable runnable)
	{
		// Setting the runnable and notifying under the same lock means the waiting thread cannot
		// miss the wakeup.
		m_runnable = runnable;
		notify();
	}

	/**
	 * Runs each bound runnable until this thread is no longer alive.
	 *
	 */
	public void run()
	{
		try {
			// loop until this thread dies
			for(;;)
			{
				// check for alive
				if(m_alive && loopForBinding())
				{
					// The runnable runs outside the lock so bind() and dump() are not blocked
					// while work runs.
					try {
						m_runnable.run();
					}
					catch(RuntimeException rex)
					{
						rex.printStackTrace();
					}
					release();
				}
				else
				{
					// time to die
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/** create a loop for waiting for a binding.  this method
	 * returns when either we have a binding, or we are dead.
	 */
	private synchronized boolean loopForBinding()
		throws InterruptedException
	{
		// The loop rechecks its condition after each wait so a spurious wakeup does not run a null
		// runnable.
		while(m_alive && m_runnable == null)
		{
			wait();
		}
		return m_alive;
	}

	/** release the binding runnable, self release to pool,
	 * go back and wait for the bind object again.  If the
	 * pool does not take us back, we die.
	 */
	private synchronized void release()
	{
		m_runnable = null;
		// If the pool refuses the thread, clearing m_alive makes the run loop exit and the thread
		// die.
		if(!m_pool.freeThread(this))
			m_alive = false;
	}


	/**
	 * Dump the attributes for this thread
	 */
	public void dump(PrintStream ps)
	{
		// Reads m_runnable without the lock, so it may show work that is just finishing.
		if(m_runnable != null && m_runnable instanceof AgiDumpable)
		{
			AgiDumpable dmp = (AgiDumpable)m_runnable;
			dmp.dump(ps);
		}
		else
		{
			(ps != null ? ps : System.out).println("Thread " + m_thread.getName());
		}
	}

}
