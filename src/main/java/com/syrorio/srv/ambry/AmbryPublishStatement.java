/*
 * Publishes one version-table row into its base table. checkStatement must run first: after the
 * superclass checks, it re-reads the full version row by key and fails with a concurrency
 * exception if that row is gone. prepareAndExecuteUpdate then strips the version columns to form a
 * base row, looks for an existing base row with the same key, and delegates to a new insert or
 * update statement on the base table. The SQL generation, binding and execute hooks are left empty
 * because the delegated statement does that work, and only the base table is reported to
 * listeners.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.busobj.TransactionAbortedException;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/** Class which publishes a row of a version table into the matching
 *  base table of the WebBase, inserting the base row if it does not
 *  exist yet and updating it otherwise. */
class AmbryPublishStatement extends AmbryModifyStatement
{
	private AmbryUpdateRow m_fullVerRow = null;
	static final String g_select = "SELECT ";
	static final String g_from = " FROM ";

	public AmbryPublishStatement(
		char operation,
		AgiDataSource dataSource,
		AgUser user,
		AgiDataRowFactory rowFactory,
		AmbryDataSet dataSet,
		AgConnection dbConn,
		AgiDataRow row,
		Hashtable cache,
		AgiSqlQGenerator qgen)
	throws AgoApiException
	{
		// The client row is converted to the version table's modify layout before the superclass
		// stores it, so m_row and getModifyRowInfo describe the version row.
		super(operation, dataSource, user, rowFactory, dataSet, dbConn,
			convertClientToModifyRow(row, user, dataSet,
									 dataSet.getModifyRowInfo(),
									 dataSet.getClientRowInfo()),
			cache, qgen);
	}

	public void checkStatement() 
	throws AgoApiException 
	{
		super.checkStatement();
		// prepareAndExecuteUpdate reads this field, so it relies on this call having happened
		// first.
		m_fullVerRow = selectVersionRowValue();
	}

	public AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle transactionHandle) 
	throws AgoApiException
	{
		AmbryWebbaseRowInfo baseRowInfo = m_dataSet.getBaseRowInfo();
		AmbryUpdateRow newBaseRow = convertVersionToBaseRow(m_fullVerRow, 
															getModifyRowInfo(),
															baseRowInfo);
		AmbryUpdateRow oldBaseRow = selectBaseRowValue(baseRowInfo, newBaseRow);
		AmbryModifyStatement baseStmt = null;

		// No matching base row means the version row has never been published, so an insert is
		// issued; otherwise the existing row is passed as the old values of an update.
		if (oldBaseRow == null) {
			baseStmt = new AmbryInsertStatement('I',
												m_dataSource,
												m_user,
												null,
												m_dataSet,
												m_dbConn,
												newBaseRow,
												m_cache,
												m_qgen,
												baseRowInfo,
												3);
		} else {
			baseStmt = new AmbryUpdateStatement('U',
												m_dataSource,
												m_user,
												null,
												m_dataSet,
												m_dbConn,
												oldBaseRow,
												newBaseRow,
												m_cache,
												m_qgen,
												baseRowInfo,
												3);
		}

		baseStmt.prepareAndExecuteUpdate(transactionHandle);
		// The publish itself yields no result row to the caller.
		return null;
	}

	public void analyseUpdate(TableListenerSet tls)
	{
		tls.addTable(m_dataSet.getBaseRowInfo().getTableName());
	}

	public void generateSQL()
	throws AmbryException
	{
		// Intentionally blank
	}

	public void bindNewValues() 
	throws DBXSQLException, DBXUpdateFailed
	{
		// Intentionally blank
	}

	public int getTableListenerMethod()
	{
		return 0;
	}

	protected void runAgents(TableListenerSet tls)
	throws TransactionAbortedException
	{
		// No agents are run here
	}

	public AmbryUpdateRow executeUpdate() throws IOException, DBXSQLException, DBXUpdateFailed
	{
		return null;
	}

	private AmbryUpdateRow selectVersionRowValue()
	throws AgoApiException
	{
		// Flags 0 here and 8 for the base table are each combined with 5 in selectCurrentRowValue,
		// giving bind flags 5 and 13.
		AmbryUpdateRow verRow = 
			selectCurrentRowValue(getModifyRowInfo(), m_row, 0);

		if (verRow == null) {
			AgoDataConcurrencyException exC =
				new AgoDataConcurrencyException(null,
												AmbryRsrc.getIC(),
												AmbryRsrc.UpdateStatementNoMatchingRow,
												null,
												null);
			exC.setRowKey(m_row.getRowKey());
			exC.setCommandCode(m_operation);
			throw exC;
		}

		return verRow;
	}

	private AmbryUpdateRow selectBaseRowValue(AmbryWebbaseRowInfo baseRowInfo,
											  AmbryUpdateRow baseRow)
	throws AgoApiException
	{
		return selectCurrentRowValue(baseRowInfo, baseRow, 8);
	}

	/**
	 * Builds a SELECT of every column of rowInfo from its table, with a WHERE clause from
	 * generateWhereClause, and binds the same flags starting at parameter 1. Only the first
	 * matching row is returned, converted to rowInfo's types and carrying the key of the row
	 * passed in. Returns null when nothing matches; SQL failures are reported to the connection
	 * and rethrown as a system database exception.
	 */
	private AmbryUpdateRow selectCurrentRowValue(AmbryWebbaseRowInfo rowInfo,
												 AmbryUpdateRow row,
												 int flags)
	throws AgoApiException
	{
		// First build up a query
		AgoEditBuffer queryBuffer = new AgoEditBuffer(g_select);

		// Next declare the PreparedStatement, ResultSet, and AmbryResultRow
		PreparedStatement stmt = null;
		ResultSet rs = null;
		AmbryUpdateRow retRow = null;
		String rowKey = row.getRowKey();

		// Flags used for the where clause and for binding its values
		int bindflags = 5 | flags;

		// Now append the result columns
		String op = ""; 
		// Produces a comma-separated list, so columns A, B, C give "SELECT A, B, C".
		for (int pos=0; pos < rowInfo.size(); pos++) {
			AmbryColumnInfo ci = rowInfo.elementAt(pos);
			queryBuffer.append(op + ci.getDBColumnName());
			op = ", ";
		}

		// Now append in table name and where clause
		queryBuffer.append(g_from);
		queryBuffer.append(rowInfo.getDBTableName());
		queryBuffer.append(" WHERE ");
		generateWhereClause(queryBuffer, rowInfo, row, bindflags);

		try
		{
			// Begin a try for resource management and finalize the statement
			try
			{
				// Get a Statement
				stmt = prepareStatementWithCache(queryBuffer.toString(), m_cache);

				bindDataValues(stmt, 1, rowInfo, row, bindflags, null);

				if (m_debug)
					vdbp("AmbryPublishStatement: exec select for current values: ["
				         + rowKey + "]:\n"
						 + queryBuffer.toString());
				
				rs = stmt.executeQuery();

				// If it worked, get the first row
				if (rs.next())
				{
					// Get a new Result Row
					AmbrySQLResultRow rr = new AmbrySQLResultRow(m_user, rowInfo, rs, m_dbConn);
				
					rr.convertRowDataTypes(rowInfo);
					retRow = new AmbryUpdateRow(rr, rowInfo, rowKey);
				}
				else 
				{
					// The row could not be found
					if (m_debug) 
						vdbp("AmbryPublishStatement: Select failed: [" + rowKey + "]");

					// retRow stays null
				}
			}
			finally
			{
				// Closes the result set and hands the statement back to the cache on both success
				// and failure, before any catch below runs.
				if (rs != null) rs.close();

				// Make sure to free the Statement since it was allocated.
				if (stmt != null) releaseStatementWithCache(stmt, m_cache);
			}
		}
		catch (SQLException sqlX)
		{
			if (m_debug)
				vdbp("AmbryPublishStatement: sql Exception on select: [" +
						 rowKey + "] " +
						 sqlX.getErrorCode() + " : " + sqlX.getMessage());
			if (m_dbConn != null)
			{
				// tell the connection that a failure has occurred
				m_dbConn.notifyError(sqlX);
			}
			AgoSystemDatabaseException ex = new AgoSystemDatabaseException(sqlX, AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementGetCurValueEx, null, null);

			// Set the stuff up
			ex.setCommandCode(m_operation);
			ex.setRowKey(rowKey);
			ex.setErrorCode(sqlX.getErrorCode());

			throw ex;
		}
		// These just get converted into a database exception
		catch(DBXQueryFailed dx)
		{
			if (m_debug)
				vdbp("AmbryPublishStatement: Exception converting row data types for row " + rowKey + ": " + dx);

			// Set the stuff up
			AgoSystemDatabaseException ex = new AgoSystemDatabaseException(dx, AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementGetCurValueEx, null, null);
			ex.setCommandCode(m_operation);
			ex.setRowKey(rowKey);
			throw ex;
		}
		catch (DBXUpdateFailed dx)
		{
			// When the translation returns instead of throwing, the method falls through and
			// returns whatever retRow holds.
			translateUpdateFailedException(dx);
		}
		return retRow;
	}


	/**
	 * Copies the version row into the base layout by dropping every column SQLInfo.isVersionColumn
	 * accepts and keeping the rest in order, so the base row info must list the non-version
	 * columns in the same order. For example, version columns A, VER, B map A to base slot 0 and B
	 * to slot 1.
	 */
	private AmbryUpdateRow convertVersionToBaseRow(
							   AmbryUpdateRow verRow,
							   AmbryWebbaseRowInfo versionRowInfo,
							   AmbryWebbaseRowInfo baseRowInfo)
	{
		int newRowSize = baseRowInfo.size();
		Object[] newRow = new Object[newRowSize];
		boolean[] validElements = new boolean[newRowSize];
		int basePos = 0;

		for (int pos=0; pos<versionRowInfo.size(); pos++) {
			AmbryColumnInfo ci = versionRowInfo.elementAt(pos);
			String colname = ci.getColumnName();

			if (!SQLInfo.isVersionColumn(colname)) {
				if (verRow.hasElementAt(pos)) {
					newRow[basePos] = verRow.getData(pos);
					validElements[basePos] = true;
				}
				// Advances even for absent values, so later columns keep their positions and the
				// empty slot is just marked invalid.
				basePos ++;
			}
		}

		return new AmbryUpdateRow(m_user, baseRowInfo, verRow.getRowKey(), validElements, newRow);
	}
}
