package com.syrorio.srv.api;

/**
 * Simple ThreadPool interface for allocating threads from the pool to run jobs.
 */
public interface AgiThreadPool extends AgiExecutor {
	/**
	 * Sets the number of threads in the pool.
	 */
	public void setThreadCount(int nThreads);
	/**
	 * Unlike allocateThreadWait, this one returns its result without waiting for a free thread.
	 */
	public boolean allocateThread(Runnable job);

	/**
	 *  allocateThreadWait Allocate a thread to run 'job' from the thread pool.
	 *  If no thread is available, this method will be blocked until a thread
	 *  become available again.
	 */
	public boolean allocateThreadWait(Runnable job );
}
