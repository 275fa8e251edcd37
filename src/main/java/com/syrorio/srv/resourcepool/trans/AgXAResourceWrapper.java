package com.syrorio.srv.resourcepool.trans;

import com.syrorio.srv.jms.AgJMSConnectionFactory;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XA resource of a JMS session as the transaction manager enlists it: the work goes to the
 * session's resource. The factory names the provider for recovery, which the server's
 * transaction manager does not run.
 */
public class AgXAResourceWrapper implements XAResource
{
	/**
	 * Every XA call goes to this resource unchanged; flags, return codes and XAExceptions pass
	 * through exactly as the resource gives them.
	 */
	private final XAResource m_res;

	public AgXAResourceWrapper(XAResource res, AgJMSConnectionFactory factory)
	{
		m_res = res;
	}

	public void start(Xid xid, int flags) throws XAException
	{
		m_res.start(xid, flags);
	}

	public void end(Xid xid, int flags) throws XAException
	{
		m_res.end(xid, flags);
	}

	public int prepare(Xid xid) throws XAException
	{
		return m_res.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		m_res.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException
	{
		m_res.rollback(xid);
	}

	public void forget(Xid xid) throws XAException
	{
		m_res.forget(xid);
	}

	public Xid[] recover(int flag) throws XAException
	{
		return m_res.recover(flag);
	}

	public boolean isSameRM(XAResource res) throws XAException
	{
		// Unwrapping lets two wrappers of one resource manager compare as the same. The inner
		// resource is then asked about the resource the other wraps, not about this class.
		if (res instanceof AgXAResourceWrapper)
			res = ((AgXAResourceWrapper)res).m_res;
		return m_res.isSameRM(res);
	}

	public int getTransactionTimeout() throws XAException
	{
		return m_res.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException
	{
		return m_res.setTransactionTimeout(seconds);
	}
}
