/*
 * Drives a global transaction through AgTransactionManager with two enlisted XA branches. One
 * branch votes read-only at prepare and the other votes OK. Commit must finish with only the
 * writer committed and the transaction in STATUS_COMMITTED. Branch marks itself known at start and
 * forgets the transaction after a read-only prepare or a rollback. Because of this, a commit sent
 * to the read-only branch throws XAER_NOTA.
 */
package com.syrorio.srv.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

/**
 * The two-phase commit of AgTransaction.
 */
public class AgTransactionTest
{
	/**
	 * A branch that gives its vote at prepare; a read-only branch is finished by its prepare, so
	 * that the resource knows it no longer.
	 */
	private static class Branch implements XAResource
	{
		/**
		 * The vote prepare returns, fixed at construction.
		 */
		private final int m_vote;
		private boolean m_known;
		boolean m_committed;

		Branch(int vote)
		{
			m_vote = vote;
		}

		public void start(Xid xid, int flags) { m_known = true; }
		public void end(Xid xid, int flags) { }
		public int prepare(Xid xid)
		{
			// Only a read-only vote makes the branch forget the transaction; an OK vote keeps it
			// known for commit.
			m_known = XA_RDONLY != m_vote;
			return m_vote;
		}
		public void commit(Xid xid, boolean onePhase) throws XAException
		{
			// XAER_NOTA reports an unknown transaction id, which is the resource's answer to a
			// commit after a read-only prepare.
			if (!m_known)
				throw new XAException(XAException.XAER_NOTA);
			m_committed = true;
		}
		public void rollback(Xid xid) { m_known = false; }
		public void forget(Xid xid) { }
		public Xid[] recover(int flag) { return new Xid[0]; }
		public boolean isSameRM(XAResource res) { return res == this; }
		public int getTransactionTimeout() { return 0; }
		public boolean setTransactionTimeout(int seconds) { return false; }
	}

	@Test
	public void aReadOnlyBranchIsNotCommitted() throws Exception
	{
		TransactionManager tm = AgTransactionManager.getTransactionManager();
		tm.begin();
		Transaction tx = tm.getTransaction();
		Branch reader = new Branch(XAResource.XA_RDONLY);
		Branch writer = new Branch(XAResource.XA_OK);
		tx.enlistResource(reader);
		tx.enlistResource(writer);
		// With two branches, commit goes through prepare. If the manager sent commit to the reader
		// as well, the reader would throw here.
		tm.commit();
		assertTrue(writer.m_committed);
		assertEquals(Status.STATUS_COMMITTED, tx.getStatus());
	}
}
