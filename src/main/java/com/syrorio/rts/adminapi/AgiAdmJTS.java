package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * An interface an object has to provide that represents the transaction service JTS 
 * runtime properties
 */
public interface AgiAdmJTS
               {

	/**
	 * @return  Returns the service id for the transaction server
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public String getServiceID()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the workerthreads, number of threads for transaction recovery
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public int getRecoveryWorkerThreads()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the setRecoveryWorkerThreads, number of threads for transaction recovery
	 * 
	 * @param  workerthreads number of threads for transaction recovery
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setRecoveryWorkerThreads(int workerthreads)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the logfile max size (KB).
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public int getLogFileMaxSize()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the logfile max size (KB).
	 * 
	 * @param  filemaxsize logfile max size (KB)
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setLogFileMaxSize(int filemaxsize)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the recovery resource retry interval (min.) 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public int getRecoveryResourceRetryMinutes()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the recovery resource retry interval (min.) 
	 * 
	 * @param  recoveryminutes recovery resource retry interval (min.) 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setRecoveryResourceRetryMinutes(int recoveryminutes)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the whether the log file is preallocated
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public boolean getLogFilePreAlloc()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the whether the log file is preallocated
	 * 
	 * @param  preallocate whether the log file is preallocated
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setLogFilePreAlloc(boolean preallocate)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the transaction timeout (seconds)
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public int getTransactionTimeout()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the transaction timeout (seconds)
	 * 
	 * @param  timeout transaction timeout (seconds)
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setTransactionTimeout(int timeout)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the log types
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public String getLogType()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * Sets the log type
	 * 
	 * @param  logType
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setLogType(String logType)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the log directory for the transaction service
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public String getLogDirectory()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/** 
	 * Sets the log directory for the transaction service
	 * 
	 * @param  logDirectory
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public void setLogDirectory(String logDirectory)
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	///////////////////////////////////////////////////////////////////
	// Read-Only Statistics
	///////////////////////////////////////////////////////////////////

	/**
	 * @return  Returns the total number of transactions 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatTransactionsTotal()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the number of commits 
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatTransactionsCommit()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the number of rollbacks
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatTransactionsRollback()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the number of transactions timed out
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatTransactionsTimedOut()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the number of completed transactions
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatTransactionsCompleted()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the total number of foreign transactions
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatForeignTransactionsTotal()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	/**
	 * @return  Returns the number of active foreign transactions
	 * @throws AgoUnrecoverableSystemException
	 * @throws AgoSecurityException
	 */
	public long getStatForeignTransactionsActive()
			throws AgoUnrecoverableSystemException, AgoSecurityException;

}
