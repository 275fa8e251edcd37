package com.syrorio.rt.util;

import java.util.LinkedList;

/**
 * Runs queued tasks on a team of threads. Threads are started as tasks are added, up to the
 * maximum; at least one thread runs. The first exception a task throws is kept until reset.
 */
public class ThreadTeamManager
{
	private final int m_maxThreads;
	private final LinkedList m_queue = new LinkedList();
	private int m_threads = 0;
	private int m_idle = 0;
	private int m_pending = 0;
	private Exception m_firstException = null;

	/**
	 * @param minThreads threads started at once
	 * @param maxThreads most threads run together (at least one)
	 */
	public ThreadTeamManager(int minThreads, int maxThreads)
	{
		// The maximum is raised to minThreads and to at least 1. For example, (3, 2) gives 3 and
		// (0, 0) gives 1.
		m_maxThreads = Math.max(1, Math.max(minThreads, maxThreads));
		synchronized (this) {
			for (int i = 0; i < minThreads && m_threads < m_maxThreads; i++)
				startThread();
		}
	}

	/**
	 * Queues a task to run on the given data.
	 */
	public synchronized void addTask(ThreadTeamTask task, ThreadTeamInfo info)
	{
		m_queue.addLast(new Object[] { task, info });
		m_pending++;
		// A new thread starts only when no worker is waiting, up to the maximum.
		if (m_idle == 0 && m_threads < m_maxThreads)
			startThread();
		// Wakes idle workers; waitForCompletion callers wake too and wait again.
		notifyAll();
	}

	/**
	 * Waits until every queued task has finished.
	 */
	public synchronized void waitForCompletion()
	{
		while (m_pending > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and returns with tasks possibly still pending.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The first exception thrown by a task since the last reset, or null.
	 */
	public synchronized Exception getFirstException()
	{
		return m_firstException;
	}

	/**
	 * Forgets the exception kept so far.
	 */
	public synchronized void reset()
	{
		m_firstException = null;
	}

	private void startThread()
	{
		m_threads++;
		Thread t = new Thread("ThreadTeam-" + m_threads) {
			public void run() {
				work();
			}
		};
		// Daemon workers do not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private void work()
	{
		while (true) {
			Object[] item;
			synchronized (this) {
				m_idle++;
				while (m_queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						m_idle--;
						// An interrupted idle worker leaves the team, so addTask can start a
						// replacement.
						m_threads--;
						return;
					}
				}
				m_idle--;
				item = (Object[]) m_queue.removeFirst();
			}
			Exception ex = null;
			try {
				((ThreadTeamTask) item[0]).doTask((ThreadTeamInfo) item[1]);
			} catch (Exception e) {
				ex = e;
			}
			synchronized (this) {
				if (ex != null && m_firstException == null)
					m_firstException = ex;
				// Counted down even when the task threw, so waitForCompletion always wakes.
				m_pending--;
				notifyAll();
			}
		}
	}
}
