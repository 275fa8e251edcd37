/*
 * Keeps one AgTransaction per thread in a ThreadLocal on a single shared instance, which both
 * static getters return. begin creates a transaction with the current timeout and refuses if the
 * thread already has one. commit and rollback act on the thread's transaction and always clear it,
 * even when they throw. suspend and resume move a transaction off a thread and back onto one.
 */
package com.syrorio.srv.trans;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * The server's transaction manager: each thread has at most one current transaction
 * (AgTransaction), which it may suspend and resume.
 */
public class AgTransactionManager implements TransactionManager, UserTransaction
{
	private static AgTransactionManager g_mgr = new AgTransactionManager();

	private ThreadLocal m_current = new ThreadLocal();
	/**
	 * Seconds passed to each transaction begun after it is set; shared by all threads, and 0 means
	 * no deadline.
	 */
	private int m_timeout;

	private AgTransactionManager()
	{
	}

	public static TransactionManager getTransactionManager()
	{
		return g_mgr;
	}

	public static UserTransaction getUserTransaction()
	{
		return g_mgr;
	}

	public void begin() throws NotSupportedException, SystemException
	{
		if (null != m_current.get())
			throw new NotSupportedException("the thread is in a transaction already");
		m_current.set(new AgTransaction(m_timeout));
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
		SecurityException, IllegalStateException, SystemException
	{
		AgTransaction t = current();
		try {
			t.commit();
		}
		finally {
			// Cleared in finally so a failed commit still leaves the thread free to begin again.
			m_current.set(null);
		}
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException
	{
		AgTransaction t = current();
		try {
			t.rollback();
		}
		finally {
			m_current.set(null);
		}
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException
	{
		current().setRollbackOnly();
	}

	public int getStatus() throws SystemException
	{
		AgTransaction t = (AgTransaction)m_current.get();
		return null == t ? Status.STATUS_NO_TRANSACTION : t.getStatus();
	}

	public Transaction getTransaction() throws SystemException
	{
		return (Transaction)m_current.get();
	}

	public void setTransactionTimeout(int seconds) throws SystemException
	{
		m_timeout = seconds;
	}

	public Transaction suspend() throws SystemException
	{
		Transaction t = (Transaction)m_current.get();
		// The thread is left without a transaction; the returned one can be resumed on this or
		// another thread.
		m_current.set(null);
		return t;
	}

	public void resume(Transaction t) throws InvalidTransactionException, IllegalStateException, SystemException
	{
		if (null != m_current.get())
			throw new IllegalStateException("the thread is in a transaction already");
		// Only an AgTransaction is accepted, since current() casts to it; null is allowed and
		// leaves the thread without one.
		if (null != t && !(t instanceof AgTransaction))
			throw new InvalidTransactionException(t.toString());
		m_current.set(t);
	}

	private AgTransaction current() throws IllegalStateException
	{
		AgTransaction t = (AgTransaction)m_current.get();
		if (null == t)
			throw new IllegalStateException("the thread is in no transaction");
		return t;
	}
}
