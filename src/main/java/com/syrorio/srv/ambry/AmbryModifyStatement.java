/*
 * Builds, binds and runs one SQL insert, update or delete for a single row, and gives concrete
 * statement classes the shared machinery for it. The constructor records what the query generator
 * supports and which DBMS quirks apply. prepareAndExecuteUpdate then runs table listeners, has the
 * subclass build m_sql, and prepares the statement. It binds new values, then selection values,
 * through the shared m_bindVarIdx counter, executes, releases the statement, and returns a client
 * row. generateWhereClause and bindDataValues filter columns with the same tests, so each "?" in
 * the text lines up with one bound value. Prepared statements may be kept in a cache keyed by SQL
 * text, in which case release leaves them open for reuse.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoDataUpdateRow;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.UnicodeStringBufferInputStream;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.agents.AgentRowDataStore;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiTable;
import com.syrorio.srv.busobj.AgaRowData;
import com.syrorio.srv.busobj.TableEventProgress;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.busobj.TransactionAbortedException;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base class for update, insert, and delete statements
 */
abstract class AmbryModifyStatement extends AgoDataUpdateRow {

	/**
	 * Operation codes handed to the superclass as m_operation. generateWhereClause and
	 * bindDataValues compare m_operation with the literal 'U' and 'D', so those values must stay
	 * as they are.
	 */
	static final char g_typeUpdate = 'U';
	static final char g_typeInsert = 'I';
	static final char g_typeDelete = 'D';
	static final char g_typePublish= 'P';

	static final String g_singleQuote = "'";	// $NON-NLS-1
	/**
	 * Empty string, used both as the first separator of a where clause and as the value compared
	 * against when treating an empty VARCHAR as NULL.
	 */
	static final String g_null = "";					// $NON-NLS-1
	static final String g_equals = "=";					// $NON-NLS-1
	static final String g_and = " AND ";					// $NON-NLS-1
	static final String g_question = "?";					// $NON-NLS-1
	static final String g_equalsAndQuestion = "=?";	// $NON-NLS-1
	static final String g_likeAndQuestion = " LIKE ?";	// $NON-NLS-1
	/**
	 * Joined with g_leftParen, the column name, g_isNULL and g_rightParen, this yields a predicate
	 * such as "( NAME = '' OR NAME IS NULL )".
	 */
	static final String g_equalsEmptyOr = " = '' OR ";	// $NON-NLS-1
	static final String g_values = ") VALUES (";			// $NON-NLS-1
	static final String g_where = " WHERE ";				// $NON-NLS-1
	static final String g_leftParen = " ( ";				// $NON-NLS-1
	static final String g_rightParen = " ) ";				// $NON-NLS-1
	static final String g_space = " ";						// $NON-NLS-1
	static final String g_commaAndSpace = ", ";				// $NON-NLS-1
	static final String g_commaAndSpaceAndQuestion = ", ?";	// $NON-NLS-1
	static final String g_UPDATE = "UPDATE ";				// $NON-NLS-1
	static final String g_SET = " SET ";					// $NON-NLS-1
	static final String g_isNULL = " IS NULL ";				// $NON-NLS-1
	static final String g_UUIDColumn = "UUID";				// $NON-NLS-1

	static final char g_unknownType = ' ';

	/**
	 * Bit flags OR-ed together into a bindflags mask. checkFlags treats each set bit except
	 * NON_NULL_FLAG as a column requirement. NON_NULL_FLAG instead makes the binders skip null
	 * values without using a placeholder.
	 */
	protected static final int NON_NULL_FLAG = 1;
	protected static final int FINAL_FLAG = 2;
	protected static final int SELECTABLE_FLAG = 4;
	protected static final int PRIMARY_KEY_FLAG = 8;
	protected static final int NO_AUTO_INC_FLAG = 16;
	protected static final int NO_CLOB_BLOB_FLAG = 32;

	/**
	 * Value 7: select columns that are final and selectable, and bind no placeholder for null
	 * values.
	 */
	protected static final int DEFAULT_SELECT_FLAGS = NON_NULL_FLAG | FINAL_FLAG | SELECTABLE_FLAG;

	protected AgUser m_user;
	protected AmbryDataSet m_dataSet;
	protected AgConnection m_dbConn;
	protected AgiSqlQGenerator m_qgen;
	/**
	 * Maps SQL text to an open PreparedStatement. It is null when the generator does not cache
	 * inserts, and then every statement is closed after one use.
	 */
	protected Hashtable m_cache;
	protected AmbryUpdateRow m_row;

	/**
	 * Filled in by the subclass's generateSQL and prepared by prepareStatement.
	 */
	protected String m_sql = null;
	protected PreparedStatement m_stmt = null;
	/**
	 * Next 1-based JDBC parameter index. It stays -1 until bindNewValues sets it, and
	 * bindSelectValues continues from wherever the new-value binding stopped.
	 */
	protected int m_bindVarIdx = -1;

	protected boolean m_convertInputObjects;
	protected boolean m_convertOutputObjects;
	/**
	 * When true, an empty VARCHAR in the where clause is rewritten to null in the row itself.
	 */
	protected boolean m_NilIsNull;
	protected boolean m_debug = false;
    /**
     * The DBMS flags are set once in the constructor from the platform name, and they pick the SQL
     * text and bind calls used for that database.
     */
    protected boolean m_isMSAccessDB;
	protected boolean m_isMSSQLServerDB = false;
	protected boolean m_isIBMDB2_390DB = false;
	protected boolean m_isSybaseSQLServerDBjconnect5 = false;
	protected boolean m_isInformix = false;

	/**
	 * Constructor for update, insert, and delete statements
	 */
	protected AmbryModifyStatement(char operation,
								   AgiDataSource dataSource,
								   AgUser user,
								   AgiDataRowFactory rowFactory,
								   AmbryDataSet dataSet,
								   AgConnection dbConn,
								   AmbryUpdateRow modifyRow,
								   Hashtable cache,
								   AgiSqlQGenerator qgen)
	   throws AgoApiException {

		// The superclass keeps the operation, row factory and row, which this class later reads as
		// m_operation and m_rowFactory.
		super(operation, dataSource, rowFactory, modifyRow);

		m_user = user;
		m_dataSet = dataSet;
		m_dbConn = dbConn;
		m_qgen = qgen;
		m_cache = cache;
		m_row = modifyRow;

		// Each capability answer is cast straight to Boolean, so a generator answering null fails
		// here with a NullPointerException.
		m_convertInputObjects = ((Boolean)m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_CONVERT_INPUT_OBJECTS, null)).booleanValue();

		m_convertOutputObjects = ((Boolean)m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_CONVERT_OUTPUT_OBJECTS, null)).booleanValue();

		m_NilIsNull = ((Boolean)m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_NIL_IS_NULL, null)).booleanValue();

		m_debug = AmbryWebbase.getSQLDebug() > 0;

		// Most products are matched by name prefix, while Access needs an exact match.
		String dbmsName = m_dbConn.getDBMSPlatform().getDBMSName();
		m_isMSAccessDB = dbmsName.equals("Microsoft Access");
		m_isMSSQLServerDB = dbmsName.startsWith("Microsoft SQL Server");
		m_isIBMDB2_390DB = dbmsName.startsWith("IBM DB2 - OS/390");
		// Needs both the product prefix and one of the two listed driver names. This flag switches
		// LONGVARCHAR binding to a character stream.
		m_isSybaseSQLServerDBjconnect5 = dbmsName.startsWith("Sybase Adaptive Server Enterprise") &&
		                               (m_dbConn.getDBMSPlatform().getDriverName().
		                               equals("SybSQLSvrV11JConnect5") ||
		                               m_dbConn.getDBMSPlatform().getDriverName().
		                               equals("SybSQLSvrV12JConnect5"));
		// Any name starting with "Informix" qualifies except those starting with "Informix
		// Cloudscape".
		m_isInformix = dbmsName.startsWith("Informix") &&
		                               (!dbmsName.startsWith("Informix Cloudscape"));

		// Statement caching is disabled unless the generator supports prepared inserts
		boolean cacheInserts = ((Boolean)m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_CACHE_INSERTS, null)).booleanValue();

		// Dropping the cache here affects every statement this object prepares. From this point
		// prepareStatementWithCache always prepares anew and releaseStatementWithCache always
		// closes.
		if (!cacheInserts)
			m_cache = null;
	}

	/**
	 * Rejects writes to a read-only data set. An AmbryInvalidDataSet raised while looking up the
	 * row info is reported as a security failure as well.
	 */
	public void checkStatement()
		throws AgoApiException {

		boolean readOnly = false;

		try {
			AmbryWebbaseRowInfo rowInfo = getModifyRowInfo();
			readOnly = rowInfo.isReadOnly();
		}
		catch (AmbryInvalidDataSet aid) {
			throw new AgoSecurityException(aid.getMessage());
		}

		if (readOnly)
			throw new AgoSecurityException(null, AmbryRsrc.getIC(), AmbryRsrc.DownloadUpdateReadonly,
					null, null);
	}

	/**
	 * Fixed order: listeners, SQL generation, prepare, bind new values, bind selection values,
	 * execute, release. Each DBX or agent exception is rewrapped as the matching API exception,
	 * and the prepared statement is released on every path. Returns null when there is no row
	 * factory or the executed row is not modified.
	 */
	public AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle transactionHandle)
	   throws AgoApiException {

		// The handle must be an AmbryTransactionHandle; any other implementation fails with
		// ClassCastException.
		AmbryTransactionHandle h = (AmbryTransactionHandle)transactionHandle;
		TableListenerSet tableListenerSet = h.getTableListenerSet();
		AmbryFTIndexRequest fulltextkeys = h.getFTIndexRequest();

		try {
			// Listeners run before generateSQL and any binding, so they see m_row before any SQL
			// for it exists.
			runAgents(tableListenerSet);
			generateSQL();

			AgiDataRow newClientRow = null;
			AmbryUpdateRow resRow = null;
			try {
				// Needs the m_sql built by generateSQL on the line above.
				prepareStatement();

				// The DB2 long VARCHAR filter applies only to the where clause,
				// so it is switched off while the new values are bound.
				boolean isIBMDB2_390DB_save = m_isIBMDB2_390DB;
				m_isIBMDB2_390DB = false;
				bindNewValues();
				m_isIBMDB2_390DB = isIBMDB2_390DB_save;

				// Selection values are numbered after the new values. For example, an update that
				// binds 2 SET values leaves m_bindVarIdx at 3, so the first WHERE value goes to
				// parameter 3.
				bindSelectValues(fulltextkeys);

				resRow = executeUpdate();
			}
			finally
			{
				// Runs even when binding or execution fails. With a cache the statement stays
				// open; without one it is closed.
				releaseStatement();
			}

			// executeUpdate either throws or returns m_row, so a null here cannot come from this
			// class's executeUpdate.
			if (resRow != null)
			{
				if (resRow.isModified())
				{
					newClientRow = convertModifyToClientRow(resRow);
				}
			}

			return newClientRow;
		}
		catch (IOException ioX) {
			throw new AgoTransientSystemException(ioX, AmbryRsrc.getIC(),
						AmbryRsrc.WebbaseException,
						"executeAllUpdates", ioX.getMessage());	// $NON-NLS-1
		}
		catch (DBXSQLException sqlX) {
			// copyTo moves the details of the wrapped exception onto the API exception before it
			// is thrown.
			AgoSystemDatabaseException ex = new AgoSystemDatabaseException(sqlX.getMessage());
			sqlX.copyTo(ex);
			throw ex;
		}
		catch (DBXUpdateFailed updateX) {
			// translateUpdateFailedException throws in every case of its switch, so this branch
			// never falls through to the trailing return.
			translateUpdateFailedException(updateX);
		}
		catch (TransactionAbortedException agentX) {
			AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(agentX, agentX.getMessage());
			agentX.copyTo(ex);
			throw ex;
		}
		catch (AmbryException aX) {
			AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(null);
			aX.copyTo(ex);
			throw ex;
		}

		// never get here...
		return null;
	}

	/**
	 * Registers this statement's table with the listener set so that listeners for it can be found
	 * later.
	 */
	public void analyseUpdate(TableListenerSet tls) {

		tls.addTable(getTable());
	}

	/**
	 * Best-effort cleanup that swallows any exception; finalize also calls it.
	 */
	public void close() {

		try
		{
			if (m_stmt != null)
			{
				releaseStatementWithCache(m_stmt, m_cache);
				m_stmt = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	protected String getWebbaseName() {
		return getModifyRowInfo().getDataSrcName();
	}

	protected String getTable() {
		return getModifyRowInfo().getTableName();
	}

	protected String getDBTableName() {
		return getModifyRowInfo().getDBTableName();
	}

	protected AmbryDataSet getDataSet() {
		return m_dataSet;
	}

	protected AmbryWebbaseRowInfo getModifyRowInfo() {
		return m_dataSet.getModifyRowInfo();
	}

	protected AmbryRowInfo getClientRowInfo() {
		return m_dataSet.getClientRowInfo();
	}

	/**
	 * Versioning values as read by these three methods: 0 means none, 1 automatic and 2 manual.
	 */
	protected boolean isVersioned() {
		return m_dataSet.getPrimaryTableVersioning() != 0;
	}
	
	protected boolean isAutomaticVersioned() {
	    return m_dataSet.getPrimaryTableVersioning() == 1;
	}

	protected boolean isManualVersioned() {
		return m_dataSet.getPrimaryTableVersioning() == 2;
	}

	/**
	 * Implementations must set m_sql before prepareAndExecuteUpdate calls prepareStatement.
	 */
	protected abstract void generateSQL()
		throws AmbryException;

	/**
	 * Reuses a cached statement for the same SQL text when the cache is active.
	 */
	protected void prepareStatement()
		throws DBXSQLException, DBXUpdateFailed {

		m_stmt = prepareStatementWithCache(m_sql, m_cache);
	}

	protected void releaseStatement()
		throws DBXSQLException, DBXUpdateFailed {

		if (m_stmt != null)
		{
			releaseStatementWithCache(m_stmt, m_cache);
			m_stmt = null;
		}
	}

	/**
	 * Only starts parameter numbering at 1, the first JDBC index. An override that binds values
	 * must leave m_bindVarIdx at the next free index.
	 */
	protected void bindNewValues()
		throws DBXSQLException, DBXUpdateFailed {

		m_bindVarIdx = 1;
	}

	// Bind values used to select row - e.g. in "Where" predicate
	protected void bindSelectValues(AmbryFTIndexRequest fulltextkeys)
		throws DBXSQLException, DBXUpdateFailed {

		// Uses DEFAULT_SELECT_FLAGS, the same mask as the three-argument generateWhereClause, so
		// the values bound match the placeholders written there.
		m_bindVarIdx = bindDataValues(m_stmt, m_bindVarIdx, getModifyRowInfo(),
							m_row, DEFAULT_SELECT_FLAGS, fulltextkeys);
	}

	/**
	 * Value passed to fireTableListeners to say which listener event this statement represents.
	 */
	protected abstract int getTableListenerMethod();

	/**
	 * Does nothing when there is no listener set or no progress entry for this table.
	 */
	protected void runAgents(TableListenerSet tls)
		throws TransactionAbortedException {

		if (null == tls)
			return;

		// Wraps m_row with the modify column names so listeners can read its values.
		AgentRowDataStore ds = new AgentRowDataStore(m_row, getModifyRowInfo().getColumnNames());
		AgaRowData data = new AgaRowData(ds);
		String tableName = getTable();
		AgiDatabase db = tls.getDatabase();
		AgiTable agiTable = db.getTable(tableName);
		TableEventProgress progress = tls.getProgess(tableName);

		if (progress != null)
			agiTable.fireTableListeners(progress, getTableListenerMethod(), data);
	}

	/**
	 * Returns m_row when at least one row was affected. Zero affected rows means no row matched
	 * the where clause, for example because a compared value was changed after the row was read.
	 * That case is thrown with the error code that translateUpdateFailedException turns into
	 * AgoDataConcurrencyException.
	 */
	protected AmbryUpdateRow executeUpdate()
		throws IOException, DBXSQLException, DBXUpdateFailed {

		try {
			if (m_debug)
				dbp("AmbryModifyStatement: exec " + m_operation + ": [" + m_row.getRowKey() +
					 "]:\n" + m_sql);

			if (m_stmt.executeUpdate() == 0)
			{
				if (m_debug)
					dbp("AmbryModifyStatement: " + m_operation + " failed: [" +
														m_row.getRowKey() + "]");

				throw new DBXUpdateFailed(m_operation, m_row.getRowKey(), 16777219,
						-1, AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementUpdateFailed,
						null, null);
			}
			else
				return m_row;
		}
		catch (SQLException sqlX) {
			// The connection is told of the error before it is wrapped, with the row key, as
			// DBXSQLException.
			if (m_dbConn != null)
				m_dbConn.notifyError(sqlX);

			if (m_debug)
				dbp("AmbryModifyStatement: sql Exception on " + m_operation +
					 ": [" + m_row.getRowKey() + "] " + sqlX.getErrorCode() + " : " +
					 sqlX.getMessage());

			throw new DBXSQLException(m_operation, m_row.getRowKey(), sqlX);
		}
	}

    /**
     * Where clause over final, selectable columns, leaving null values out of the binding.
     */
    protected final void generateWhereClause(AgoEditBuffer whereBuf,
							     AmbryWebbaseRowInfo rowInfo, AmbryUpdateRow row) {
	    generateWhereClause(whereBuf, rowInfo, row, DEFAULT_SELECT_FLAGS);
	}

	protected final void generateWhereClause(AgoEditBuffer whereBuf, AmbryWebbaseRowInfo rowInfo,
											 AmbryUpdateRow row, int bindflags) {

		// Selectable is always required, whatever the caller passes.
		bindflags |= SELECTABLE_FLAG;

		String webbaseName = rowInfo.getDataSrcName();
		String tableName = rowInfo.getTableName();
		// Separator written before each predicate: empty the first time, then " AND ". Two columns
		// therefore give "A=? AND B=?".
		String op = g_null;
       	for (int pos = 0; pos < rowInfo.size(); pos++)
       	{
			AmbryColumnInfo ci = rowInfo.elementAt(pos);
			// Must keep the same filter as bindDataValues, or placeholders and bound values go out
			// of step.
			if (tableName.equals(ci.getTableName()) &&
				webbaseName.equals(ci.getDataSrcName()) &&
				checkFlags(bindflags, ci) && row.hasElementAt(pos))
			{

				Object obj = row.getData(pos);
				int type = ci.getColumnType();

				// On DB2 for OS/390, long non-key VARCHAR columns are left out of
				// the where clause of updates and deletes
				if (m_isIBMDB2_390DB && type==Types.VARCHAR &&
						ci.getColumnWidth()>254 &&
						!ci.isPrimaryKey() &&
						(m_operation == 'U' || m_operation == 'D')) {
							continue;
				}
	       		whereBuf.append(op);
	       		op = g_and;

				// Treat an empty string as NULL when the database does so
				if ((obj  != null) && (type == Types.VARCHAR) && (m_NilIsNull == true)){
					String str = (String)obj;
					if (str.equals(g_null)){
						obj = null;
						row.setData(pos,null);
				    }
				}

				// A null VARCHAR matches both the empty string and NULL; other types match IS NULL
				// only. Neither form uses a placeholder.
				if (null == obj)
				{
					if (type == Types.VARCHAR)
					{
						whereBuf.append(g_leftParen + ci.getDBColumnName() + g_equalsEmptyOr +
										  ci.getDBColumnName() + g_isNULL + g_rightParen);
					}
					else
						whereBuf.append(ci.getDBColumnName() + g_isNULL);
				}
				else
				{
					// Long VARCHAR columns on SQL Server are compared with LIKE
					whereBuf.append(ci.getDBColumnName());
					// On SQL Server a VARCHAR wider than 255 is compared with LIKE; width 255 or
					// less, or any other database, uses "=?".
					if (m_isMSSQLServerDB && type==Types.VARCHAR &&
							ci.getColumnWidth()>255)
	                    whereBuf.append(g_likeAndQuestion);
	                else
	                    whereBuf.append(g_equalsAndQuestion);
				}
			}
		}
	}

	/**
	 * The SQL text is the cache key, so a hit returns the very statement used before. Only newly
	 * prepared statements get the unlimited field size, and a driver that refuses it is ignored.
	 * Preparation errors are wrapped with row key "0".
	 */
	protected final PreparedStatement prepareStatementWithCache(String sql, Hashtable cache)
		throws DBXSQLException, DBXUpdateFailed {

		try {
			PreparedStatement ps = null;
			if (cache != null)
				ps = (PreparedStatement)cache.get(sql);

			if (ps == null)
			{

				ps = m_dbConn.prepareStatement(sql);
				// Drivers that reject the field size limit are ignored
				try {
					ps.setMaxFieldSize(Integer.MAX_VALUE);
				}
				catch (SQLException ex) {
				}

				if (cache != null)
					cache.put(sql, ps);
			}

			return ps;
		}
		catch (SQLException sqlX) {
			throw new DBXSQLException(m_operation, "0", sqlX);	// $NON-NLS-1
		}
	}

	/**
	 * With a cache active the statement is left open for later reuse; only uncached statements are
	 * closed here.
	 */
	protected final void releaseStatementWithCache(PreparedStatement stmt, Hashtable cache)
		throws DBXSQLException {

		try {
			if (cache == null)
				stmt.close();
		}
		catch (SQLException sqlX) {
			throw new DBXSQLException(m_operation, "0", sqlX);	// $NON-NLS-1
		}
	}

	/**
	 * Binds one value per column that passes the same filter as generateWhereClause, starting at
	 * bindVarIdx, and returns the next free index. For example, starting at 1 with three non-null
	 * matching columns returns 4. Primary key values are also queued for full-text indexing when
	 * fulltextkeys is given.
	 */
	protected final int bindDataValues(PreparedStatement stmt, int bindVarIdx,
									   AmbryWebbaseRowInfo rowInfo, AmbryUpdateRow row,
									   int bindflags, AmbryFTIndexRequest fulltextkeys)
		throws DBXSQLException, DBXUpdateFailed {

		// Remembers the column being bound so that a SQLException can name it, through
		// toClientCol, in client column numbering. It stays -1 if the failure comes before any
		// column.
		int colIdEx = -1;
		String webbaseName = rowInfo.getDataSrcName();
		String tableName = rowInfo.getTableName();

		try {
			for (int pos = 0; pos < rowInfo.size(); pos++)
			{
				AmbryColumnInfo ci = rowInfo.elementAt(pos);
				colIdEx = ci.getColumnID();
				if (tableName.equals(ci.getTableName()) &&
					webbaseName.equals(ci.getDataSrcName()) &&
					checkFlags(bindflags, ci) && row.hasElementAt(pos))
				{
					Object value = row.getData(pos);
					int type = ci.getColumnType();

					// Must match the columns left out by generateWhereClause
					if (m_isIBMDB2_390DB && type==Types.VARCHAR &&
							ci.getColumnWidth()>254 &&
							!ci.isPrimaryKey() &&
							(m_operation == 'U' || m_operation == 'D')) {
						continue;
					}

					if (null != value)
					{

						// A non-empty byte array is streamed with its full length. An empty one
						// falls through to the generic branch and is bound with setObject after
						// conversion.
						if (Types.LONGVARBINARY == type && ((byte[])value).length != 0)
						{
							ByteArrayInputStream blobStream = new ByteArrayInputStream((byte[])value);
							stmt.setBinaryStream(bindVarIdx++, blobStream, blobStream.available());
						}
						else if (Types.LONGVARCHAR == type && ((String)value).length() != 0)
						{
							// A non-empty LONGVARCHAR is sent as a character stream for the Sybase
							// jConnect drivers and as raw bytes for Informix. Otherwise it goes as
							// an ASCII stream when StringMisc reports iso-8859-1, and as a Unicode
							// stream in all other cases.
							if (m_isSybaseSQLServerDBjconnect5) {
								StringReader strReader = new StringReader((String)value);
								stmt.setCharacterStream(bindVarIdx++, strReader, ((String)value).length());
							}
							else if (m_isInformix) {
								// String.getBytes uses the platform default charset.
								ByteArrayInputStream bais =
									new ByteArrayInputStream(((String)value).getBytes());
								stmt.setBinaryStream(bindVarIdx++, bais, bais.available());
							}
							else if (StringMisc.getEncoding((String)value).equals("iso-8859-1")) { // $NON-NLS-1
								StringBufferInputStream blobStream = new
									StringBufferInputStream((String)value);
								stmt.setAsciiStream(bindVarIdx++, blobStream, blobStream.available());
							}
							else {
								UnicodeStringBufferInputStream blobStream = new
									UnicodeStringBufferInputStream((String)value);
								stmt.setUnicodeStream(bindVarIdx++, blobStream, blobStream.available());
							}
						}
						else if (Types.BIT == type && m_isMSAccessDB)
						{
							// Access stores true as -1
							boolean bit = AgConvert.toBoolean(value);
							// Only true is written as the integer -1; false is still bound with
							// setBoolean.
							if (bit)
								stmt.setInt(bindVarIdx++, -1);
							else
								stmt.setBoolean(bindVarIdx++, bit);
						}
						else
						{
							// Every other type, and empty LONGVARBINARY or LONGVARCHAR values, go
							// through convertInputObject. Informix strings use setString;
							// everything else uses setObject.
							value = AmbryUpdateRequest.convertInputObject(m_dbConn, value, ci,
													   m_convertInputObjects);
							if( m_isInformix && value instanceof String )
								stmt.setString(bindVarIdx++, (String)value);
							else
								stmt.setObject(bindVarIdx++, value);
						}
					} else if ((bindflags & NON_NULL_FLAG) == 0) {
						stmt.setNull(bindVarIdx++, ci.getNormalizedColumnType());
					}

					// Queues each primary key value for full-text indexing, including null ones,
					// once per bound row.
					if (fulltextkeys != null &&
							ci.isPrimaryKey() &&
							tableName.equals(ci.getTableName()) &&
							webbaseName.equals(ci.getDataSrcName()))
						fulltextkeys.addIndexRequest(tableName,
								ci.getColumnName(), row.getData(pos));

				}
			}
			return bindVarIdx;
		}
		catch (SQLException sqlX) {

			if (m_debug)
				dbp("AmbryModifyBase: sql exception binding column " + colIdEx +
						" for row [" + row.getRowKey() + "] : " + sqlX.getMessage());

			throw new DBXSQLException(m_operation, row.getRowKey(), toClientCol(colIdEx),
										sqlX);
		}
	}


	/**
	 * Every flag set in the mask is a requirement the column must meet, and a mask of 0 accepts
	 * all columns. For example, PRIMARY_KEY_FLAG|SELECTABLE_FLAG accepts only selectable key
	 * columns, and NO_CLOB_BLOB_FLAG drops CLOB and BLOB columns.
	 */
	protected final boolean checkFlags(int bindflags, AmbryColumnInfo ci) {

		if ((bindflags & FINAL_FLAG) != 0 && !ci.isFinal())
			return false;
		if ((bindflags & NO_AUTO_INC_FLAG) != 0 && ci.isAutoinc())
			return false;
		if ((bindflags & NO_CLOB_BLOB_FLAG) != 0 &&
			(ci.getColumnType() == Types.CLOB || ci.getColumnType() == Types.BLOB))
			return false;
		if ((bindflags & SELECTABLE_FLAG) != 0 && !ci.isSelectable())
			return false;
		if ((bindflags & PRIMARY_KEY_FLAG) != 0 && !ci.isPrimaryKey())
			return false;

		return true;
	}

	/**
	 * Fills the row's version, date and user columns, and optionally an auto-increment column, by
	 * querying the database. The version is one more than the highest version stored for the same
	 * primary key. The auto column gets the current maximum of that column over the whole table.
	 * Both queries are prepared and released through the given cache.
	 */
	protected final void getVersionAndNow(AmbryUpdateRow row,
					  AmbryWebbaseRowInfo modifyRowInfo, AmbryColumnInfo autoColumnInfo,
					  Hashtable cache)
	    throws DBXSQLException, DBXUpdateFailed {
	    
	    AgoEditBuffer verbuf = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int version = 1;
        int autoColumnValue = 1;

        String verTableName = modifyRowInfo.getDBTableName();
        try {
            // Use the existing where clause for the Version Table
            verbuf = new AgoEditBuffer("SELECT max(");// $NON-NLS-1
            verbuf.append(PvDBMeta.getQuotedName(m_dbConn, SQLInfo.getVersionVersionName()));
            verbuf.append(") ");
            verbuf.append(" FROM ");// $NON-NLS-1
            verbuf.append(verTableName);

            verbuf.append(g_where);
            int selectFlags=PRIMARY_KEY_FLAG|SELECTABLE_FLAG;
            // Only selectable primary key columns are used, and their values are bound below with
            // the same flags so the placeholders match.
            generateWhereClause(verbuf, modifyRowInfo, row, selectFlags);

            String selectVerAndNow = verbuf.toString();
            try
            {
                stmt = prepareStatementWithCache(selectVerAndNow, cache);
                int bindIdx = 1;
                bindIdx = bindDataValues(stmt, bindIdx, modifyRowInfo,
                        row, selectFlags, null);

                // A failing query is not an error here: rs stays null and the version falls back
                // to 1.
                try {
                    rs = stmt.executeQuery();
                }
                catch (SQLException ex) {
                    rs = null;
                }

                // Example: a stored maximum of 3 gives version 4. With no matching rows, MAX
                // returns one row holding SQL NULL, getInt reads that as 0, and the version
                // becomes 1.
                if (null == rs)
                    version = 1;
                else if (rs.next())
                    version = rs.getInt(1) + 1;
                else
                    version = 1;
            }
            finally
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    releaseStatementWithCache(stmt, cache);
            }

            // This query has no where clause and reads the maximum over the whole table. It stores
            // that maximum as is, not plus one: 41 stays 41, and an empty table gives NULL, read
            // as 0.
            if (null != autoColumnInfo) {
                if (verbuf != null)
                    verbuf.reset("SELECT max(");// $NON-NLS-1
                else
                    verbuf = new AgoEditBuffer("SELECT max(");// $NON-NLS-1

                verbuf.append(autoColumnInfo.getDBColumnName());
                verbuf.append(") ");
                verbuf.append(" FROM ");// $NON-NLS-1
                verbuf.append(getDBTableName());

                selectVerAndNow = verbuf.toString();
                try
                {
                    stmt = prepareStatementWithCache(selectVerAndNow, cache);
                    rs = stmt.executeQuery();

                    if (rs.next())
                        autoColumnValue = rs.getInt(1);
                    else
                        autoColumnValue = 1;
                }
                finally
                {
                    if (rs != null)
                        rs.close();
                    if (stmt != null)
                        releaseStatementWithCache(stmt, cache);
                }
            }
          
        }
        catch (SQLException sqlX) {
            if (m_dbConn != null)
                m_dbConn.notifyError(sqlX);

            throw new DBXSQLException(m_operation, row.getRowKey(), sqlX);
        }

		// Add version information to row
		Timestamp dateNow = new Timestamp(System.currentTimeMillis());
		String tableName = modifyRowInfo.getTableName();
		// The version, date and user columns must exist in the row info, because the looked-up
		// column info is used without a null check.
		AmbryColumnInfo verCi = modifyRowInfo.findColumnByName(
				tableName, SQLInfo.getVersionVersionName());
		row.setData(verCi.getColumnID(), Misc.getInteger(version));
		AmbryColumnInfo dateCi = modifyRowInfo.findColumnByName(
				tableName, SQLInfo.getVersionDateName());
		row.setData(dateCi.getColumnID(), dateNow);
		AmbryColumnInfo userCi = modifyRowInfo.findColumnByName(
				tableName, SQLInfo.getVersionUserName());
		// Backslashes in user names are escaped
		String userName = StringMisc.escape(m_user.getQualifiedNameString(),"\\"); // $NON-NLS-1
		row.setData(userCi.getColumnID(), userName);

		if (autoColumnInfo != null)
			row.setData(autoColumnInfo.getColumnID(), Misc.getInteger(autoColumnValue));

	}

	/**
	 * Gives, as an array, the values that bindDataValues would bind for the same columns, taking a
	 * column's modified value over its original one. A first pass counts columns present in either
	 * row to size the array; a second pass converts and stores the values in column order.
	 */
	protected Object[] getBindDataValues(AmbryWebbaseRowInfo rowInfo, AmbryUpdateRow row,
				AmbryUpdateRow rowModifiedValues, int bindflags)
					throws DBXSQLException, DBXUpdateFailed {

        String webbaseName = rowInfo.getDataSrcName();
        String tableName = rowInfo.getTableName();
        int iHowManyBindValues = 0;
        int iIndexIntoResult = 0;
        Object result[] = null;
        Object value = null;

        // Determine how many bind values are to be passed to the select statement
        for (int pos = 0; pos < rowInfo.size(); pos++)
        {
            AmbryColumnInfo ci = rowInfo.elementAt(pos);
            if (tableName.equals(ci.getTableName()) &&
                webbaseName.equals(ci.getDataSrcName()) &&
                checkFlags(bindflags, ci) &&
                (rowModifiedValues.hasElementAt(pos) || row.hasElementAt(pos)))
            {
                iHowManyBindValues ++;
            }
        }

        // Now build up the list
        iIndexIntoResult = 0;  // no objects written yet into result
        result = new Object[iHowManyBindValues];
        for (int pos = 0; pos < rowInfo.size(); pos++)
        {
            AmbryColumnInfo ci = rowInfo.elementAt(pos);
            if (tableName.equals(ci.getTableName()) &&
                webbaseName.equals(ci.getDataSrcName()) &&
                checkFlags(bindflags, ci))
            {
                value = null;

                // Use the modified value in case it exists
                if (rowModifiedValues.hasElementAt(pos))
                   value = rowModifiedValues.getData(pos);
                // else use the original value if there is one
                else if (row.hasElementAt(pos))
                   value = row.getData(pos);
                else
                   continue;

                // Same conversions as in bindDataValues
                if (null != value)
                {
                    int type = ci.getColumnType();

                    // Large binary and non-empty large text values are returned as streams or
                    // readers, chosen the same way bindDataValues chooses its bind calls.
                    if (Types.LONGVARBINARY == type && ((byte[])value).length != 0)
                    {
                    	ByteArrayInputStream blobStream = new ByteArrayInputStream((byte[])value);
                        result[iIndexIntoResult++] = blobStream;
                    }
                    else if (Types.LONGVARCHAR == type && ((String)value).length() != 0)
                    {
                    	if (m_isSybaseSQLServerDBjconnect5) {       
                            StringReader strReader = new
                            StringReader((String)value);
                            result[iIndexIntoResult++] = strReader;
                        }
                        else if (m_isInformix) {
                            ByteArrayInputStream bais =
                                new ByteArrayInputStream(((String)value).getBytes());
                            result[iIndexIntoResult++] = bais;
                        } else {
                            if (StringMisc.getEncoding((String)value).equals("iso-8859-1")) { // $NON-NLS-1
                                StringBufferInputStream blobStream = new
                                StringBufferInputStream((String)value);
                                result[iIndexIntoResult++] = blobStream;
                            } else {
                                UnicodeStringBufferInputStream blobStream = new
                                UnicodeStringBufferInputStream((String)value);
                                result[iIndexIntoResult++] = blobStream;
                            }
                        }
                    }
                    else
                    {

                        value = AmbryUpdateRequest.convertInputObject(m_dbConn, value, ci,
                                                   m_convertInputObjects);
                        result[iIndexIntoResult++] = value;
                    }

                }
                else
                {
                	// A null takes an array slot only when NON_NULL_FLAG is absent from the mask.
                	if ((bindflags & NON_NULL_FLAG) == 0)
                	   result[iIndexIntoResult++] = null;
                }
           }
        }

        return result;
    }  // End getBindDataValues

	/**
	 * Collects present values of the table's columns with exactly the given JDBC type, keyed by
	 * logical column name. An empty result comes back as null, not as an empty map.
	 */
	protected Map getColumnValuesMap(AmbryWebbaseRowInfo rowInfo, AmbryUpdateRow row, int datatype) {

        HashMap result = new HashMap();
		String webbaseName = rowInfo.getDataSrcName();
		String tableName = rowInfo.getTableName();

       	for (int pos = 0; pos < rowInfo.size(); pos++)
       	{
			AmbryColumnInfo ci = rowInfo.elementAt(pos);
			if (tableName.equals(ci.getTableName()) &&
				webbaseName.equals(ci.getDataSrcName()) &&
				row.hasElementAt(pos))
			{

       			int type = ci.getColumnType();
       			if (type == datatype) {
				   Object value = row.getData(pos);
                   result.put(ci.getColumnName(), value);
       			}

			}
		}

        // An empty map is returned as null
        if(result.isEmpty())
            result = null;

		return result;

	}
	// Update Blob/Clob values in the current row
    protected void updateBlobClobValues(AmbryUpdateRow rowValues, AmbryUpdateRow rowModifiedValues)
        throws IOException,
            DBXSQLException, DBXUpdateFailed {

        AmbryWebbaseRowInfo modifyRowInfo = getModifyRowInfo();
        AgMetaData metaTable = null;

          try
          {
              // A data set whose schema cannot be read is reported as a failed update for this
              // row.
              metaTable = modifyRowInfo.getTableSchema();
          }
          catch (AmbryInvalidDataSet e)
          {
              throw new DBXUpdateFailed(m_operation, rowValues.getRowKey(), e.getMessage());
          }

          String tableName = getDBTableName();
          AgoEditBuffer wherebuf = new AgoEditBuffer();
          generateWhereClause(wherebuf, getModifyRowInfo(),
                  rowValues, SELECTABLE_FLAG | PRIMARY_KEY_FLAG);

          String whereClause = wherebuf.toString();

          if (whereClause.length() == 0)
          {
              if (m_debug)
                  dbp("AmbryModifyStatement: " + m_operation + " failed: [" +
                                                       m_row.getRowKey() + "]");
        throw new DBXUpdateFailed(m_operation, m_row.getRowKey(), 16777216,
            -1, AmbryRsrc.getIC(), AmbryRsrc.ModifyStatementPrimaryKeyNeeded, tableName,
            null);
          }


          Object[] whereClauseValues=getBindDataValues(modifyRowInfo, rowValues, rowModifiedValues,
                                        SELECTABLE_FLAG | PRIMARY_KEY_FLAG);

          Map Clobs = null;
          Map Blobs = null;
          Object Reserved = null;

          // Only the modified row's values are sent, and each map is null when there is no column
          // of that type.
          Clobs = getColumnValuesMap(modifyRowInfo, rowModifiedValues, Types.CLOB);
          Blobs = getColumnValuesMap(modifyRowInfo, rowModifiedValues, Types.BLOB);

          try {
                m_dbConn.dbPostUpdateBlobClob(tableName,  whereClause, whereClauseValues,
                          Clobs, Blobs, Reserved);

          }
          catch (SQLException sqlX) {
              throw new DBXSQLException(m_operation, rowValues.getRowKey(), sqlX);
          }

    } // End void updateBlobClobValues()

	/**
	 * Delegates to the static form with this statement's user, data set and row infos.
	 */
	protected final AmbryUpdateRow convertClientToModifyRow(AgiDataRow clientRow) {
		return convertClientToModifyRow(clientRow, m_user, m_dataSet,
				getModifyRowInfo(), getClientRowInfo());
	}

	/**
	 * Copies the client row's values for the modify table into a row laid out by the modify row
	 * info. oldPos counts every client column, while newPos counts only this table's columns. For
	 * client columns [T.a, U.b, T.c], client positions 0 and 2 land in modify positions 0 and 1.
	 * This relies on the modify row info listing the table's columns in the order they appear
	 * among the client columns.
	 */
	protected static AmbryUpdateRow convertClientToModifyRow(AgiDataRow clientRow,
				AgUser user,
				AmbryDataSet dataSet,
				AmbryWebbaseRowInfo modifyRowInfo,
				AmbryRowInfo clientRowInfo) {

		int newRowSize = modifyRowInfo.size();
		Object[] newRow = new Object[newRowSize];
		boolean[] validElements = new boolean[newRowSize];
		Enumeration allCols = clientRowInfo.allColumns();
		int oldPos = 0;
		int newPos = 0;

		String webbaseName = modifyRowInfo.getDataSrcName();
		String tableName = modifyRowInfo.getTableName();

		while (allCols.hasMoreElements()) {
			AmbryColumnInfo ci = (AmbryColumnInfo)allCols.nextElement();
			if (webbaseName.equals(ci.getDataSrcName()) &&
				tableName.equals(ci.getTableName()))
			{
				// Columns absent from the client row keep a false validity flag, so the new row
				// reports no element there.
				if (clientRow.isColumnPresent(oldPos))
				{
					newRow[newPos] = clientRow.getData(oldPos);
					validElements[newPos] = true;
				}
				newPos++;
			}
			oldPos++;
		}
		return new AmbryUpdateRow(user, modifyRowInfo, clientRow.getRowKey(),
									validElements, newRow);
	}

	/**
	 * Returns null when no row factory was given. Otherwise it builds a client row through the
	 * data set's modify-to-client column map.
	 */
	protected final AgiDataRow convertModifyToClientRow(AmbryUpdateRow modifyRow) {

		if (m_rowFactory == null)
			return null;

		return modifyRow.createModifiedClientRow(m_rowFactory,
				m_dataSet.getModifyRowInfo(),
				m_dataSet.getModifytoClientColumnMap());
	}

	/**
	 * Copies by position, so the base row's columns must occupy the leading positions of the
	 * version row info. Version positions beyond the base size stay invalid until set, for example
	 * by getVersionAndNow.
	 */
	protected final AmbryUpdateRow convertBaseToVersionRow(AmbryUpdateRow baseRow,
				AmbryWebbaseRowInfo baseRowInfo,
				AmbryWebbaseRowInfo versionRowInfo) {

		int newRowSize = versionRowInfo.size();
		Object[] newRow = new Object[newRowSize];
		boolean[] validElements = new boolean[newRowSize];

		for (int pos = 0; pos < baseRowInfo.size(); pos++)
		{
			if (baseRow.hasElementAt(pos))
			{
				newRow[pos] = baseRow.getData(pos);
				validElements[pos] = true;
			}
		}
		return new AmbryUpdateRow(m_user, versionRowInfo, baseRow.getRowKey(),
									validElements, newRow);
	}

	/**
	 * An index outside the map is returned unchanged. For example, -1 from a failure before any
	 * column comes back as -1.
	 */
	protected final int toClientCol(int modifyCol) {

		int[] columnMap = m_dataSet.getModifytoClientColumnMap();
		if (modifyCol < 0 || modifyCol >= columnMap.length)
			return modifyCol;
		return columnMap[modifyCol];
	}

	/**
	 * Closes any statement still held when the object is collected.
	 */
	public void finalize()
		throws Throwable {

		super.finalize();
		close();
	}

	/**
	 * Turns the DBX error code into the matching API exception and copies the details over.
	 * Unlisted codes become AgoUnrecoverableSystemException, and every path throws.
	 */
	protected void translateUpdateFailedException(DBXUpdateFailed updateX)
		throws AgoApiException {

		switch (updateX.getErrorCode())
		{
			case 16777217:
			{
				AgoInvalidDataException ex = new AgoInvalidDataException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}

			case 16777218:
			{
				AgoMissingDataException ex = new AgoMissingDataException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}
			case 16777219:
			{
				AgoDataConcurrencyException ex = new AgoDataConcurrencyException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}
			case 16777220:
			{
				AgoSecurityException ex = new AgoSecurityException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}
			case 16777221:
			{
				AgoSystemDatabaseException ex = new AgoSystemDatabaseException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}
			default:
			{
				AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(updateX.getMessage());
				updateX.copyTo(ex);
				throw ex;
			}
		}
	}

    /**
     * dbp prints at any debug level above 0; vdbp below needs a level above 1.
     */
    protected static void dbp(String str) {
        if (AmbryWebbase.getSQLDebug() > 0)
            System.out.println(str);
    }

    protected static void vdbp(String str) {
        if (AmbryWebbase.getSQLDebug() > 1)
            System.out.println(str);
    }
}
