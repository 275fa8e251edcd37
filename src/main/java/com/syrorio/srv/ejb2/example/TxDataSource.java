package com.syrorio.srv.ejb2.example;

import com.syrorio.srv.trans.AgTransactionManager;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The data source the example host gives the entity beans' persistence manager: within a
 * transaction of the server's transaction manager every connection it hands out is the one
 * database connection of that transaction, which the transaction commits or rolls back (its
 * close is then left to the transaction); outside a transaction each connection is a connection
 * of its own that commits each statement.
 */
public class TxDataSource implements DataSource
{
	private final String m_url;
	private final String m_user;
	private final String m_password;
	/**
	 * Each entry maps an open transaction to its connection; finish removes it when the
	 * transaction ends.
	 */
	private final Hashtable m_byTransaction = new Hashtable();

	public TxDataSource(String url, String user, String password)
	{
		m_url = url;
		m_user = user;
		m_password = password;
	}

	public Connection getConnection() throws SQLException
	{
		Transaction tx;
		try {
			tx = AgTransactionManager.getTransactionManager().getTransaction();
		}
		catch (SystemException x) {
			throw new SQLException(x.toString());
		}
		// Without a transaction, the caller gets a plain auto-commit connection and must close it.
		if (null == tx)
			return DriverManager.getConnection(m_url, m_user, m_password);
		TxConnection txConn = (TxConnection)m_byTransaction.get(tx);
		if (null == txConn)
		{
			Connection conn = DriverManager.getConnection(m_url, m_user, m_password);
			// With auto-commit off, the statements wait for the transaction's commit or rollback.
			conn.setAutoCommit(false);
			txConn = new TxConnection(tx, conn);
			try {
				// The connection is enlisted before it is recorded; if enlisting fails, it is
				// closed and nothing is recorded, so the next call tries again.
				tx.enlistResource(txConn);
			}
			catch (Exception x) {
				conn.close();
				SQLException sx = new SQLException("the transaction takes no connection: " + x);
				sx.initCause(x);
				throw sx;
			}
			m_byTransaction.put(tx, txConn);
		}
		return txConn.m_handle;
	}

	/**
	 * The user and password passed here are ignored; the ones given to the constructor are always
	 * used.
	 */
	public Connection getConnection(String user, String password) throws SQLException
	{
		return getConnection();
	}

	public PrintWriter getLogWriter()
	{
		return DriverManager.getLogWriter();
	}

	public void setLogWriter(PrintWriter out)
	{
		DriverManager.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds)
	{
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout()
	{
		return DriverManager.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class iface) throws SQLException
	{
		if (iface.isInstance(this))
			return this;
		throw new SQLException("not a " + iface.getName());
	}

	public boolean isWrapperFor(Class iface)
	{
		return iface.isInstance(this);
	}

	/**
	 * The connection of one transaction, as the transaction's resource: the transaction ends
	 * the connection's work (there is no second phase to prepare: the connection's commit is its
	 * only one). The handle given to callers closes nothing.
	 */
	private class TxConnection implements XAResource, InvocationHandler
	{
		private final Transaction m_tx;
		private final Connection m_conn;
		final Connection m_handle;

		TxConnection(Transaction tx, Connection conn)
		{
			m_tx = tx;
			m_conn = conn;
			m_handle = (Connection)Proxy.newProxyInstance(TxDataSource.class.getClassLoader(), new Class[] { Connection.class }, this);
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			// Closing the handle does nothing; finish closes the real connection when the
			// transaction ends.
			if ("close".equals(name))
				return null;
			if ("isClosed".equals(name))
				return Boolean.valueOf(m_conn.isClosed());
			// A proxy routes equals and hashCode through invoke too, so they compare proxy
			// identity instead of reaching the real connection.
			if ("equals".equals(name))
				return Boolean.valueOf(proxy == args[0]);
			if ("hashCode".equals(name))
				return Integer.valueOf(System.identityHashCode(proxy));
			// These calls are refused so that only the transaction ends the work; even
			// setAutoCommit(false) is refused.
			if ("commit".equals(name) || "rollback".equals(name) || "setAutoCommit".equals(name))
				throw new SQLException("the connection of a transaction ends with the transaction");
			try {
				return m.invoke(m_conn, args);
			}
			catch (InvocationTargetException x) {
				// The target exception is rethrown so that callers see the driver's SQLException
				// itself.
				throw x.getTargetException();
			}
		}

		public void start(Xid xid, int flags)
		{
		}

		public void end(Xid xid, int flags)
		{
		}

		public int prepare(Xid xid)
		{
			// prepare always votes yes, and the single real commit happens in commit.
			return XA_OK;
		}

		public void commit(Xid xid, boolean onePhase) throws XAException
		{
			finish(true);
		}

		public void rollback(Xid xid) throws XAException
		{
			finish(false);
		}

		private void finish(boolean commit) throws XAException
		{
			// The entry is removed first, so a failed commit or rollback still leaves no entry for
			// the transaction.
			m_byTransaction.remove(m_tx);
			try {
				if (commit)
					m_conn.commit();
				else
					m_conn.rollback();
			}
			catch (SQLException x) {
				// A failed commit is reported as rolled back; a failed rollback is reported as a
				// resource manager error.
				XAException xa = new XAException(commit ? XAException.XA_RBROLLBACK : XAException.XAER_RMERR);
				xa.initCause(x);
				throw xa;
			}
			finally {
				try {
					m_conn.close();
				}
				catch (SQLException x) {
					// the connection is gone already
				}
			}
		}

		public void forget(Xid xid)
		{
		}

		public Xid[] recover(int flag)
		{
			// No prepared state is kept, so there is never anything to recover.
			return new Xid[0];
		}

		public boolean isSameRM(XAResource res)
		{
			// Only the same instance counts as the same resource manager, so each transaction's
			// connection is enlisted on its own.
			return res == this;
		}

		public int getTransactionTimeout()
		{
			return 0;
		}

		public boolean setTransactionTimeout(int seconds)
		{
			return false;
		}
	}
}
