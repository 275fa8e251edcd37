package com.syrorio.srv.sql;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.dbutil.dbEnv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

/**
 * The server's connection to a database: a JDBC connection with the environment it was opened
 * from and the platform of that database. Transactions are started and ended explicitly; out
 * of a transaction the connection commits each statement.
 */
public class AgConnection implements Connection
{
	/**
	 * The environment, platform and JDBC connection stay null until init runs, so every JDBC call
	 * made before then throws NullPointerException.
	 */
	private dbEnv m_env;
	private AgiDBPlatform m_platform;
	private Connection m_conn;
	private boolean m_pooled;
	/**
	 * Worked out again on every notifyError, so a later error that finds the connection usable
	 * clears it.
	 */
	private boolean m_failed;

	public AgConnection()
	{
	}

	/**
	 * Called by AgConnectionFactory once the JDBC connection is open.
	 */
	void init(dbEnv env, AgiDBPlatform platform, Connection conn) throws SQLException
	{
		m_env = env;
		m_platform = platform;
		m_conn = conn;
		// Every connection starts in auto-commit, whatever the driver's default, so work outside
		// startTransaction is committed statement by statement.
		m_conn.setAutoCommit(true);
	}

	/**
	 * Marks the connection as one of a pool; only such a connection is given back with a
	 * release.
	 */
	public void setPooled(boolean pooled)
	{
		m_pooled = pooled;
	}

	/**
	 * @return true if the connection belongs to no pool, so releasing it does nothing (its
	 *         opener closes it)
	 */
	public boolean cannotRelease()
	{
		return !m_pooled;
	}

	public Connection getConnection()
	{
		return m_conn;
	}

	public dbEnv getDBEnv()
	{
		return m_env;
	}

	public AgiDBPlatform getDBMSPlatform()
	{
		return m_platform;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return m_conn.getMetaData();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return m_conn.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		return m_conn.prepareCall(sql);
	}

	/**
	 * Runs a statement that returns no rows.
	 * @return the number of rows changed
	 */
	public int executeUpdate(String sql) throws SQLException
	{
		Statement stmt = m_conn.createStatement();
		try {
			// The statement is closed even when the update fails.
			return stmt.executeUpdate(sql);
		}
		finally {
			stmt.close();
		}
	}

	public void startTransaction() throws SQLException
	{
		// Auto-commit stays off until commitTransaction or abortTransaction turns it back on; all
		// statements in between belong to one transaction.
		m_conn.setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException
	{
		try {
			// Commit comes first: in JDBC, switching auto-commit on in the middle of a transaction
			// commits it. The finally block restores auto-commit even when the commit throws.
			m_conn.commit();
		}
		finally {
			m_conn.setAutoCommit(true);
		}
	}

	/**
	 * Rolls the transaction back; failures are only printed, since this runs on the way out of
	 * another failure.
	 */
	public void abortTransaction()
	{
		try {
			// Auto-commit is turned on only after the rollback, since switching it on first would
			// commit the work that is being undone.
			m_conn.rollback();
			m_conn.setAutoCommit(true);
		}
		catch (SQLException x) {
			SQLXPrint("abortTransaction", x);
		}
	}

	/** @return true if an insert changed the row it was to add */
	public boolean checkInsertRowCount(int rows)
	{
		// Any positive count passes, so a statement that touched two rows passes too; zero means
		// no row matched.
		return rows > 0;
	}

	/** @return true if an update changed the row it was to change */
	public boolean checkUpdateRowCount(int rows)
	{
		return rows > 0;
	}

	/** @return true if a delete removed the row it was to remove */
	public boolean checkDeleteRowCount(int rows)
	{
		return rows > 0;
	}

	/**
	 * @return true if the platform keeps its system information through the helpers made for
	 *         Sybase (SUPPORTED property SybHelpers)
	 */
	public boolean useSybHelpers()
	{
		// A SUPPORTED value of 0, or no value at all, means no; any other number means yes.
		return 0 != getSupported("SybHelpers");
	}

	/** @return true if the database keeps unquoted identifiers in upper case */
	public boolean isIdUpperCase()
	{
		try {
			// A metadata failure is printed and answered as false.
			return m_conn.getMetaData().storesUpperCaseIdentifiers();
		}
		catch (SQLException x) {
			SQLXPrint("isIdUpperCase", x);
			return false;
		}
	}

	/** @return true if the database keeps unquoted identifiers in lower case */
	public boolean isIdLowerCase()
	{
		try {
			return m_conn.getMetaData().storesLowerCaseIdentifiers();
		}
		catch (SQLException x) {
			SQLXPrint("isIdLowerCase", x);
			return false;
		}
	}

	/**
	 * Called after a statement on this connection failed: remembers whether the connection
	 * itself is still usable, so that a pool can close it instead of handing it out again.
	 */
	public void notifyError(SQLException x)
	{
		try {
			// Marked failed when the connection is closed or does not answer a validity check
			// within 5 seconds. The SQLException passed in is not looked at.
			m_failed = m_conn.isClosed() || !m_conn.isValid(5);
		}
		catch (SQLException e) {
			// A failure of the check itself counts as a failed connection.
			m_failed = true;
		}
	}

	/** @return true if the connection was found unusable after an error */
	public boolean hasFailed()
	{
		return m_failed;
	}

	/**
	 * Writes the CLOB and BLOB values (maps of column name to value) of the row that the where
	 * clause (with its values to bind) selects, one column at a time.
	 */
	public void dbPostUpdateBlobClob(String table, String whereClause, Object[] whereValues,
									 Map clobs, Map blobs, Object reserved) throws SQLException
	{
		// CLOBs are written before BLOBs, and each column gets its own UPDATE.
		postUpdate(table, whereClause, whereValues, clobs);
		postUpdate(table, whereClause, whereValues, blobs);
	}

	private void postUpdate(String table, String whereClause, Object[] whereValues, Map values)
		throws SQLException
	{
		if (null == values)
			return;
		for (Iterator it = values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			// The table and column name go into the SQL text; only the values are bound.
			PreparedStatement stmt = m_conn.prepareStatement("UPDATE " + table + " SET " + e.getKey()
				+ " = ? WHERE " + whereClause);
			try {
				// Parameter 1 is the new value and the where values follow from 2. For the where
				// clause ID = ? AND VER = ? with {7, 3}, parameter 2 is 7 and parameter 3 is 3.
				stmt.setObject(1, e.getValue());
				// A null whereValues binds nothing, for a where clause that has no markers.
				for (int i = 0; null != whereValues && i < whereValues.length; i++)
					stmt.setObject(i + 2, whereValues[i]);
				stmt.executeUpdate();
			}
			finally {
				stmt.close();
			}
		}
	}

	public void close() throws SQLException
	{
		// Closes the JDBC connection itself, pooled or not.
		m_conn.close();
	}

	private int getSupported(String name)
	{
		// A missing platform, metadata, SUPPORTED node or property all give 0.
		AgMetaData supported = (null == m_platform || null == m_platform.getMeta()) ? null
			: m_platform.getMeta().findChild("SUPPORTED", null, null);
		return null == supported ? 0 : supported.getIntValue(name, 0);
	}

	/**
	 * Prints an SQL failure, with the ones chained to it, to System.err.
	 */
	public static void SQLXPrint(String where, SQLException x)
	{
		// Walks the chain of next exceptions, so each driver error gets its own line.
		for (SQLException e = x; null != e; e = e.getNextException())
			System.err.println(where + ": SQLState " + e.getSQLState() + ", error " + e.getErrorCode()
							   + ": " + e.getMessage());
	}

	// The java.sql.Connection methods, handed to the JDBC connection (the containers use an
	// AgConnection where JDBC code takes a Connection).

	public void abort(java.util.concurrent.Executor executor) throws SQLException
	{
		m_conn.abort(executor);
	}

	public void clearWarnings() throws SQLException
	{
		m_conn.clearWarnings();
	}

	/**
	 * This method and rollback and setAutoCommit go straight to JDBC and bypass startTransaction,
	 * commitTransaction and abortTransaction.
	 */
	public void commit() throws SQLException
	{
		m_conn.commit();
	}

	public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws SQLException
	{
		return m_conn.createArrayOf(typeName, elements);
	}

	public java.sql.Blob createBlob() throws SQLException
	{
		return m_conn.createBlob();
	}

	public java.sql.Clob createClob() throws SQLException
	{
		return m_conn.createClob();
	}

	public java.sql.NClob createNClob() throws SQLException
	{
		return m_conn.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException
	{
		return m_conn.createSQLXML();
	}

	public java.sql.Statement createStatement() throws SQLException
	{
		return m_conn.createStatement();
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return m_conn.createStatement(resultSetType, resultSetConcurrency);
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return m_conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws SQLException
	{
		return m_conn.createStruct(typeName, attributes);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return m_conn.getAutoCommit();
	}

	public java.lang.String getCatalog() throws SQLException
	{
		return m_conn.getCatalog();
	}

	public java.util.Properties getClientInfo() throws SQLException
	{
		return m_conn.getClientInfo();
	}

	public java.lang.String getClientInfo(java.lang.String name) throws SQLException
	{
		return m_conn.getClientInfo(name);
	}

	public int getHoldability() throws SQLException
	{
		return m_conn.getHoldability();
	}

	public int getNetworkTimeout() throws SQLException
	{
		return m_conn.getNetworkTimeout();
	}

	public java.lang.String getSchema() throws SQLException
	{
		return m_conn.getSchema();
	}

	public int getTransactionIsolation() throws SQLException
	{
		return m_conn.getTransactionIsolation();
	}

	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws SQLException
	{
		return m_conn.getTypeMap();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException
	{
		return m_conn.getWarnings();
	}

	public boolean isClosed() throws SQLException
	{
		return m_conn.isClosed();
	}

	public boolean isReadOnly() throws SQLException
	{
		return m_conn.isReadOnly();
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return m_conn.isValid(timeout);
	}

	public boolean isWrapperFor(java.lang.Class<?> iface) throws SQLException
	{
		return m_conn.isWrapperFor(iface);
	}

	public java.lang.String nativeSQL(java.lang.String sql) throws SQLException
	{
		return m_conn.nativeSQL(sql);
	}

	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws SQLException
	{
		return m_conn.prepareStatement(sql, columnNames);
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws SQLException
	{
		return m_conn.prepareStatement(sql, autoGeneratedKeys);
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws SQLException
	{
		return m_conn.prepareStatement(sql, columnIndexes);
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException
	{
		m_conn.releaseSavepoint(savepoint);
	}

	public void rollback() throws SQLException
	{
		m_conn.rollback();
	}

	public void rollback(java.sql.Savepoint savepoint) throws SQLException
	{
		m_conn.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		m_conn.setAutoCommit(autoCommit);
	}

	public void setCatalog(java.lang.String catalog) throws SQLException
	{
		m_conn.setCatalog(catalog);
	}

	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
	{
		m_conn.setClientInfo(properties);
	}

	public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException
	{
		m_conn.setClientInfo(name, value);
	}

	public void setHoldability(int holdability) throws SQLException
	{
		m_conn.setHoldability(holdability);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
	{
		m_conn.setNetworkTimeout(executor, milliseconds);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		m_conn.setReadOnly(readOnly);
	}

	public java.sql.Savepoint setSavepoint() throws SQLException
	{
		return m_conn.setSavepoint();
	}

	public java.sql.Savepoint setSavepoint(java.lang.String name) throws SQLException
	{
		return m_conn.setSavepoint(name);
	}

	public void setSchema(java.lang.String schema) throws SQLException
	{
		m_conn.setSchema(schema);
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		m_conn.setTransactionIsolation(level);
	}

	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws SQLException
	{
		m_conn.setTypeMap(map);
	}

	/**
	 * unwrap and isWrapperFor answer for the JDBC connection, not for this class, so asking for
	 * AgConnection goes to the driver.
	 */
	public <T> T unwrap(java.lang.Class<T> iface) throws SQLException
	{
		return m_conn.unwrap(iface);
	}
}
