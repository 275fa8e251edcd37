/*
 * Drives an XA transaction from enlistment to completion. enlistResource starts each resource on
 * the transaction's single Xid. commit runs the synchronizations' beforeCompletion, ends every
 * resource, prepares them unless there is exactly one, commits those not read-only, and finishes
 * with afterCompletion. m_status is the shared state: enlist and register refuse anything but
 * ACTIVE, setRollbackOnly moves ACTIVE to MARKED_ROLLBACK, and completion sets COMMITTED or
 * ROLLEDBACK.
 */
package com.syrorio.srv.trans;

import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction of the AgTransactionManager. Its resources are committed in two phases (one
 * phase when there is only one); its synchronizations are told before and after.
 */
public class AgTransaction implements Transaction
{
	/**
	 * Counter for global transaction ids, shared by all instances and advanced under the class
	 * lock so concurrent constructors get distinct ids.
	 */
	private static int g_next = 1;

	private final Xid m_xid;
	private int m_status = Status.STATUS_ACTIVE;
	private Vector m_resources = new Vector();
	private Vector m_syncs = new Vector();
	private long m_deadline;

	AgTransaction(int timeoutSeconds)
	{
		final byte[] gtrid;
		synchronized (AgTransaction.class)
		{
			// The gtrid is the decimal text of the counter in the default charset, e.g. the third
			// transaction made gets the bytes of "3".
			gtrid = Integer.toString(g_next++).getBytes();
		}
		final byte[] bqual = new byte[] { 1 };
		m_xid = new Xid()
		{
			public int getFormatId() { return 0x4167; }
			public byte[] getGlobalTransactionId() { return gtrid; }
			public byte[] getBranchQualifier() { return bqual; }
		};
		// Deadline in milliseconds; a timeout of zero or less gives 0, meaning none, e.g. 30
		// seconds gives now plus 30000.
		m_deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
	}

	public synchronized int getStatus()
	{
		return m_status;
	}

	public synchronized void setRollbackOnly()
	{
		if (Status.STATUS_ACTIVE == m_status)
			m_status = Status.STATUS_MARKED_ROLLBACK;
	}

	public synchronized boolean enlistResource(XAResource res) throws RollbackException, IllegalStateException, SystemException
	{
		if (Status.STATUS_MARKED_ROLLBACK == m_status)
			throw new RollbackException();
		if (Status.STATUS_ACTIVE != m_status)
			throw new IllegalStateException("the transaction is not active");
		if (m_resources.contains(res))
			return false;
		try {
			res.start(m_xid, XAResource.TMNOFLAGS);
		}
		catch (XAException x) {
			throw new SystemException(x.toString());
		}
		m_resources.addElement(res);
		return true;
	}

	public synchronized boolean delistResource(XAResource res, int flag) throws IllegalStateException, SystemException
	{
		if (!m_resources.contains(res))
			return false;
		try {
			res.end(m_xid, flag);
		}
		catch (XAException x) {
			throw new SystemException(x.toString());
		}
		// Ending a resource with TMFAIL marks the transaction, so a later commit rolls back
		// instead.
		if (XAResource.TMFAIL == flag)
			setRollbackOnly();
		return true;
	}

	public synchronized void registerSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (Status.STATUS_MARKED_ROLLBACK == m_status)
			throw new RollbackException();
		if (Status.STATUS_ACTIVE != m_status)
			throw new IllegalStateException("the transaction is not active");
		m_syncs.addElement(sync);
	}

	public void commit() throws RollbackException, HeuristicMixedException, SecurityException, IllegalStateException, SystemException
	{
		// An overdue deadline marks the transaction, so the check below rolls back and throws
		// RollbackException.
		if (0 != m_deadline && System.currentTimeMillis() > m_deadline)
			setRollbackOnly();
		if (Status.STATUS_ACTIVE == getStatus())
		{
			// A synchronization that throws marks the transaction for rollback, but the remaining
			// ones are still called.
			for (int i = 0; i < m_syncs.size(); i++)
			{
				try {
					((Synchronization)m_syncs.elementAt(i)).beforeCompletion();
				}
				catch (RuntimeException x) {
					setRollbackOnly();
				}
			}
		}
		if (Status.STATUS_ACTIVE != getStatus())
		{
			rollback();
			throw new RollbackException();
		}
		endAll();
		// With exactly one resource, prepare is skipped and commit runs with onePhase true; with
		// none, both loops do nothing.
		boolean onePhase = m_resources.size() == 1;
		boolean[] readOnly = new boolean[m_resources.size()];
		m_status = Status.STATUS_PREPARING;
		try {
			if (!onePhase)
			{
				// A resource answering XA_RDONLY to prepare has nothing to commit and is skipped
				// in the commit loop.
				for (int i = 0; i < m_resources.size(); i++)
					readOnly[i] = XAResource.XA_RDONLY == ((XAResource)m_resources.elementAt(i)).prepare(m_xid);
			}
		}
		catch (XAException x) {
			// A failed prepare rolls back every resource, including those already prepared.
			rollbackResources();
			afterCompletion(Status.STATUS_ROLLEDBACK);
			throw new RollbackException(x.toString());
		}
		m_status = Status.STATUS_COMMITTING;
		boolean failed = false;
		for (int i = 0; i < m_resources.size(); i++)
		{
			try {
				if (!readOnly[i])
					((XAResource)m_resources.elementAt(i)).commit(m_xid, onePhase);
			}
			catch (XAException x) {
				// The remaining resources still commit; synchronizations hear COMMITTED before
				// HeuristicMixedException is thrown.
				failed = true;
			}
		}
		afterCompletion(Status.STATUS_COMMITTED);
		if (failed)
			throw new HeuristicMixedException("a resource did not commit");
	}

	public void rollback() throws IllegalStateException, SystemException
	{
		endAll();
		rollbackResources();
		afterCompletion(Status.STATUS_ROLLEDBACK);
	}

	private void endAll()
	{
		for (int i = 0; i < m_resources.size(); i++)
		{
			try {
				((XAResource)m_resources.elementAt(i)).end(m_xid, XAResource.TMSUCCESS);
			}
			catch (XAException x) {
				// delisted already
			}
		}
	}

	private void rollbackResources()
	{
		m_status = Status.STATUS_ROLLING_BACK;
		for (int i = 0; i < m_resources.size(); i++)
		{
			try {
				((XAResource)m_resources.elementAt(i)).rollback(m_xid);
			}
			catch (XAException x) {
				// the resource has nothing to roll back
			}
		}
	}

	private void afterCompletion(int status)
	{
		m_status = status;
		for (int i = 0; i < m_syncs.size(); i++)
			((Synchronization)m_syncs.elementAt(i)).afterCompletion(status);
	}
}
