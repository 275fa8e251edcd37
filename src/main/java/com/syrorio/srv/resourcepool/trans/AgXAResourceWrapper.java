package com.syrorio.srv.resourcepool.trans;

import com.syrorio.srv.jms.AgJMSConnectionFactory;

import javax.jms.Connection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XA resource of a JMS session as the transaction manager enlists it: the work goes to the
 * session's resource; recovery, which outlives the session, opens a new connection through the
 * factory.
 */
public class AgXAResourceWrapper implements XAResource
{
	private final XAResource m_res;
	private final AgJMSConnectionFactory m_factory;

	public AgXAResourceWrapper(XAResource res, AgJMSConnectionFactory factory)
	{
		m_res = res;
		m_factory = factory;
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
		Connection conn = null;
		try {
			conn = m_factory.openXAConnection();
			return m_factory.getXAResource(conn).recover(flag);
		}
		catch (XAException x) {
			throw x;
		}
		catch (Exception x) {
			XAException xa = new XAException(XAException.XAER_RMFAIL);
			xa.initCause(x);
			throw xa;
		}
		finally {
			if (null != conn)
			{
				try {
					conn.close();
				}
				catch (Exception x) {
					// the connection is gone
				}
			}
		}
	}

	public boolean isSameRM(XAResource res) throws XAException
	{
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
