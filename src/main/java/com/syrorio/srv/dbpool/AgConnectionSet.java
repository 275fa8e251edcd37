/*
 * Pools AgConnections to one database: allocate reuses the idle connection released last,
 * otherwise opens a new one while the total stays below the maximum, otherwise yields null.
 * Callers either block on the pool's monitor until releaseConnection or closeConnection calls
 * notifyAll, or fail at once with DBXFailedToConnect. m_all holds every open connection and m_free
 * its idle part; m_jdbc maps the raw JDBC connections handed out through the DataSource methods
 * back to their AgConnection so they can be given back. Statistics are counted only when a
 * statistics object was given.
 */
package com.syrorio.srv.dbpool;

import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.srv.ambry.AgiConnectionSet;
import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.api.AgoWebbaseStats;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The pool of connections to one database. Connections are opened as they are needed, up to
 * the maximum count. A caller
 * that waits for a connection is woken when one is released. The database statistics count
 * the connections made, ended, handed out, released, failed and waited for.
 */
public class AgConnectionSet implements AgiConnectionSet, AgDataSource
{
	private dbEnv m_env;
	private int m_max;
	private AgiStatistics m_stats;
	private boolean m_debug;

	/**
	 * A connection is in use when it is in m_all but not in m_free.
	 */
	private Vector m_free = new Vector();
	private Vector m_all = new Vector();
	/** JDBC connections handed out by getJDBCConnection, to their AgConnections */
	private Hashtable m_jdbc = new Hashtable();
	private PrintWriter m_logWriter;
	private int m_loginTimeout;

	public AgConnectionSet(dbEnv env, int minConnections, int maxConnections, AgiStatistics stats, boolean debug)
	{
		m_env = env;
		// A maximum below 1 is raised to 1, so maxConnections 0 still allows one connection.
		m_max = maxConnections < 1 ? 1 : maxConnections;
		m_stats = stats;
		m_debug = debug;
	}

	public void setDebug(boolean debug)
	{
		m_debug = debug;
	}

	public AgConnection getConnection(boolean wait) throws DBXFailedToConnect
	{
		try {
			// An interrupt while waiting reaches the caller as DBXFailedToConnect, so callers
			// handle one failure type.
			return wait ? getConnectionWait() : getConnectionNoWait();
		}
		catch (InterruptedException x) {
			throw new DBXFailedToConnect(x, x.toString());
		}
	}

	public synchronized AgConnection getConnectionWait() throws DBXFailedToConnect, InterruptedException
	{
		AgConnection conn;
		boolean waited = false;
		// The loop checks again after each wake, because notifyAll wakes every waiter and another
		// may take the freed connection first; CONN_WAIT is counted once per call, not once per
		// wake.
		while (null == (conn = allocate()))
		{
			if (!waited)
				inc(AgoWebbaseStats.CONN_WAIT);
			waited = true;
			// wait releases the monitor, which lets the synchronized releaseConnection and
			// closeConnection run.
			wait();
		}
		return conn;
	}

	/**
	 * @throws DBXFailedToConnect when every connection is in use and no more may be opened
	 */
	public synchronized AgConnection getConnectionNoWait() throws DBXFailedToConnect
	{
		AgConnection conn = allocate();
		if (null == conn)
		{
			inc(AgoWebbaseStats.CONN_TIMEOUT);
			throw new DBXFailedToConnect("all " + m_max + " connections to " + m_env.getDBName() + " are in use");
		}
		return conn;
	}

	/** @return an idle connection, or null; none is opened */
	public synchronized AgConnection getFreeConnection()
	{
		if (m_free.isEmpty())
			return null;
		// Takes the last element, which is the connection released most recently.
		AgConnection conn = (AgConnection)m_free.remove(m_free.size() - 1);
		inc(AgoWebbaseStats.CONN_RETRIEVE);
		return conn;
	}

	private AgConnection allocate() throws DBXFailedToConnect
	{
		AgConnection conn = null;
		if (!m_free.isEmpty())
			conn = (AgConnection)m_free.remove(m_free.size() - 1);
		else if (m_all.size() < m_max)
			conn = open();
		if (null != conn)
			inc(AgoWebbaseStats.CONN_RETRIEVE);
		return conn;
	}

	private AgConnection open() throws DBXFailedToConnect
	{
		try {
			AgConnection conn = AgConnectionFactory.create(m_env, m_env.isXA());
			conn.setPooled(true);
			m_all.addElement(conn);
			inc(AgoWebbaseStats.CONN_CREATE);
			if (m_debug)
				System.out.println("AgConnectionSet: opened connection " + conn + " to " + m_env.getDBName());
			return conn;
		}
		catch (Exception x) {
			// A failed open is counted and wrapped; m_all is left unchanged, so the slot stays
			// free.
			inc(AgoWebbaseStats.CONN_ERROR);
			throw new DBXFailedToConnect(x, x.toString());
		}
	}

	/**
	 * Gives the connection back to the pool; one that failed is closed instead.
	 */
	public synchronized void releaseConnection(AgConnection conn)
	{
		// A connection not from this pool, or already idle, is ignored, so releasing twice neither
		// counts twice nor puts one connection twice into m_free.
		if (!m_all.contains(conn) || m_free.contains(conn))
			return;
		inc(AgoWebbaseStats.CONN_RELEASE);
		// A failed connection is closed, which frees its slot so a waiter can open a new one.
		if (conn.hasFailed())
			closeConnection(conn);
		else
			m_free.addElement(conn);
		notifyAll();
	}

	public synchronized void closeConnection(AgConnection conn)
	{
		m_free.removeElement(conn);
		// The destroy count and close happen only while the connection is still in the pool, so a
		// second close does nothing.
		if (m_all.removeElement(conn))
		{
			inc(AgoWebbaseStats.CONN_DESTROY);
			try {
				conn.close();
			}
			catch (SQLException x) {
				AgConnection.SQLXPrint("AgConnectionSet.closeConnection", x);
			}
		}
		notifyAll();
	}

	public synchronized void closeAll()
	{
		// Each closeConnection removes the last element from m_all, so the loop ends when the pool
		// is empty.
		while (!m_all.isEmpty())
			closeConnection((AgConnection)m_all.lastElement());
		// Clearing the map makes a later release of those JDBC connections a no-op.
		m_jdbc.clear();
	}

	/**
	 * Closes the idle connections that no longer answer, keeping the others.
	 */
	public synchronized void pingConnections()
	{
		// Iterates over a copy because closeConnection removes entries from m_free during the
		// loop.
		Vector free = (Vector)m_free.clone();
		for (Enumeration e = free.elements(); e.hasMoreElements();)
		{
			AgConnection conn = (AgConnection)e.nextElement();
			boolean ok;
			try {
				// isValid waits up to five seconds per idle connection while the pool's lock is
				// held, so other callers block meanwhile.
				ok = conn.getConnection().isValid(5);
			}
			catch (SQLException x) {
				ok = false;
			}
			if (!ok)
				closeConnection(conn);
		}
	}

	public dbEnv getDBEnv()
	{
		return m_env;
	}

	public synchronized void dumpConnections(PrintStream out)
	{
		for (Enumeration e = m_all.elements(); e.hasMoreElements();)
		{
			AgConnection conn = (AgConnection)e.nextElement();
			out.println("  " + conn + (m_free.contains(conn) ? " free" : " in use"));
		}
	}

	public synchronized int getConnectionCount()
	{
		return m_all.size();
	}

	public synchronized int getUnallocatedConnectionCount()
	{
		return m_free.size();
	}

	public Connection getJDBCConnection(boolean wait) throws DBXFailedToConnect
	{
		AgConnection conn = getConnection(wait);
		Connection jdbc = conn.getConnection();
		// Remembered so that releaseConnection(Connection) can find the pooled connection again.
		m_jdbc.put(jdbc, conn);
		return jdbc;
	}

	public void releaseConnection(Connection jdbcConn)
	{
		// Removing the entry makes a second release of the same JDBC connection find nothing.
		AgConnection conn = (AgConnection)m_jdbc.remove(jdbcConn);
		if (null != conn)
			releaseConnection(conn);
	}

	private void inc(int statistic)
	{
		if (null != m_stats)
			m_stats.inc(statistic);
	}

	// javax.sql.DataSource

	public Connection getConnection() throws SQLException
	{
		try {
			return getJDBCConnection(true);
		}
		catch (DBXFailedToConnect x) {
			throw new SQLException(x.toString());
		}
	}

	/**
	 * The pool's connections are all opened with the account of its environment.
	 */
	public Connection getConnection(String user, String password) throws SQLException
	{
		// A null user is accepted and opens a connection with the environment's account; any other
		// user than that account is refused.
		if (null != user && !user.equals(m_env.getUser()))
			throw new SQLException("connections to " + m_env.getDBName() + " are opened as " + m_env.getUser());
		return getConnection();
	}

	public PrintWriter getLogWriter()
	{
		return m_logWriter;
	}

	public void setLogWriter(PrintWriter out)
	{
		m_logWriter = out;
	}

	public void setLoginTimeout(int seconds)
	{
		m_loginTimeout = seconds;
	}

	public int getLoginTimeout()
	{
		return m_loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class iface) throws SQLException
	{
		// Only this pool itself can be unwrapped, for any interface it implements.
		if (iface.isInstance(this))
			return this;
		throw new SQLException(getClass().getName() + " is no " + iface.getName());
	}

	public boolean isWrapperFor(Class iface)
	{
		return iface.isInstance(this);
	}
}
