package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgiDataUpdateRequestFactory;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.DataRowArrayEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgSqlQGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Implement the required data source interface over a JDBC result set.
 */
public class AgSQLResultSetDataSource implements AgiDataSource {

	//
	// PRIVATE
	//
	private AgiDatabase m_webbase;
	/**
	 * May be null, in which case rows are read straight from the result set and close releases
	 * nothing.
	 */
	private Connection m_connection;
	private java.sql.Statement m_statement;
	private java.sql.ResultSet m_resultSet;
	private AgiDataRowFactory m_rowFactory;
	private AgiDataUpdateRequestFactory m_updateFactory;
	private AmbryRowInfo m_rowInfo;
	private AgiSqlQGenerator m_qgen;
	private AgiDataRow[] m_rows;
	/**
	 * Set once a driver throws from getTableName, so later columns skip the call.
	 */
	private boolean m_tableNameIsNotImplemented;
//
// PUBLIC INTERFACE
//

/**
 * NOTE - the connection is returned to the AgiDatabase on close.
 */	
public AgSQLResultSetDataSource(AgiDatabase webbase, Connection connection, Statement statement, ResultSet resultSet)
	throws AgoSystemDatabaseException {
	
	m_webbase = webbase;
	m_connection = connection;
	m_statement = statement;
	m_resultSet = resultSet;
	// Updates are refused until setDataUpdateRequestFactory supplies a factory.
	m_updateFactory = null; // assume that this is a read only connection
	m_qgen = null;
	m_rowInfo = new AmbryRowInfo();

	try {
		if (m_connection != null) {
	    		// A connection that is not an AgConnection leaves m_qgen null.
	    		if (m_connection instanceof AgConnection) {
		    		AgiDBPlatform platform = ((AgConnection) m_connection).getDBMSPlatform();
				if (null != platform) {
					m_qgen = platform.getQGenerator();
				}
				else {
					m_qgen = new AgSqlQGenerator();
				}
			}
		}
		else {
			m_qgen = new AgSqlQGenerator();
		}

		// Setup the row info from the result set meta data; duplicate qualified column names
		// are made unique by appending a counter.

		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		int count = 1;
		HashMap names = new HashMap();

		for (int i = 0; i < columnCount; i++) {
			String tableName = null;

			// Not every driver implements getTableName; after the first failure stop asking.

			if (!m_tableNameIsNotImplemented) {

				try { 
					tableName = metaData.getTableName(i + 1);
				}
				catch (Exception unimplemented) {
					m_tableNameIsNotImplemented = true;
				}
			}

			if (tableName == null) {
				// Columns without a table name are grouped under "Unknown".
				tableName = "Unknown";
			}

			String columnName = metaData.getColumnName(i + 1);

			if (columnName == null) {
				columnName = new StringBuffer().append("Column").append(Integer.toString(i + 1)).toString();
			}

			String fullTableName = new StringBuffer().append(tableName).append(".").append(columnName).toString();

			// A repeated table.column gets a suffix from one shared counter, e.g. a second "T.ID"
			// becomes "ID_1"; fullTableName itself is left unchanged.
			if (names.containsKey(fullTableName)) {
				columnName = new StringBuffer().append(columnName).append("_").append(count++).toString();
			}
			else names.put(fullTableName, Misc.ZERO);

			// tableName - the name of the table that this column is part of.
			m_rowInfo.addColumn(
					"AgSqlResultSetDataSource",								// package name
					tableName,												// table name
					columnName,												// name of this column
					null,													// label for this column
					fullTableName,											// full id for this column
					null,													// class name
					i,														// column number
					metaData.getColumnType(i + 1),							// type
					metaData.getPrecision(i + 1),							// size
					false,													// is hidden		
					false,													// is password
					false,													// is encrypted
					metaData.isReadOnly(i + 1),								// is read only
					metaData.isNullable(i + 1) == ResultSetMetaData.columnNoNulls, // not nullable
					metaData.isAutoIncrement(i + 1),						// is autoincrement
					null,													// foreign keys
					null);													// lookup meta data descriptor
		}
	}
	catch (SQLException sqlX) {
		// Meta data failures are reported with message 141.
		throw getDBX(sqlX, 141);
	}
}

/**
 * NOTE - doesn't know what table the resultSets are from.
 */
public AgSQLResultSetDataSource(ResultSet resultSet) throws AgoSystemDatabaseException {
	this(null, null, null, resultSet);
}

/**
 * Used when updates are expected.
 */
public void setDataUpdateRequestFactory(AgiDataUpdateRequestFactory factory) {
	m_updateFactory = factory;
}

/**
 * Set the default data row factory on the data source.
 */
public void setDataRowFactory(AgiDataRowFactory rowFactory) {
	m_rowFactory = rowFactory;
}

/**
 * This method is sent when the data source is to be put back into a pool or finalized.
 */
public void close() {
	
	// close may be called at any time, so exceptions are ignored here.
	try {
		if (m_resultSet != null) {
			// Each field is nulled after closing so a second close is harmless; a failure closing
			// the result set skips the statement.
			m_resultSet.close();
			m_resultSet = null;
		}
		if (m_statement != null) {
			m_statement.close();
			m_statement = null;
		}
	}
	catch (SQLException ignore) { }
	if (m_connection != null) {
		// The connection is handed back to the database rather than closed.
		m_webbase.releaseConnection(m_connection);
		m_connection = null;
	}
}

/**
 * Not supported; the query is already done when the result set is handed in.
 */
public void startNewQuery(String queryString, String orderBy, int fetchAheadCount) throws AgoApiException {
	// The query was already run when the result set was handed in, so message 133 is raised.
	throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceUnsupportedOp);
}

/**
 * Re-running the query is not supported by this data source.
 */
public void reQuery() throws AgoApiException {
	throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceUnsupportedOp);
}

/**
 * Fails if the data source is closed, since it cannot be re-queried.
 */
public void reQueryIfClosed() throws AgoApiException {
	// A closed source cannot be re-queried; an open one needs no action.
	if (m_resultSet == null) {
		throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceUnsupportedOp);
	}
}

/**
 * Returns the band descriptor built from the result set meta data.
 */
public AgiBandDescriptor getBandDescriptor() {
	return m_rowInfo;
}

/**
 * Returns true if no update factory has been set up, i.e. updates are not supported.
 */
public boolean readOnly() throws AgoApiException {
	return m_updateFactory == null;
}

/**
 * Retrieve the nextRows from this data source.
 */
public Enumeration getNextRows(int count) throws AgoEndOfRowsException, AgoApiException {
	
	// If we have no underlying result set the report end of rows.
	if (m_resultSet == null) {
		throw new AgoEndOfRowsException(null);
	}

	if (m_rowFactory == null) {
		throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceNoRowFactory);
	}

	// The row buffer is reused between calls and only grows.
	if (m_rows == null || m_rows.length < count) {
		m_rows = new AgiDataRow[count];
	}

	int i = 0, col = -1;
	AgUser usr = (AgUser) AgWebbaseMgr.getSession().getPrincipal();

	try {
		for (i = 0; i < count; i++) {
			// At end of data everything is closed, so the next call reports end of rows.
			if (!m_resultSet.next()) {
				close();		// all resources closed.
				break;
			}

			Object oD[] = null;
			
			// With a connection, values go through the row converter using the user and query
			// generator; without one they are taken raw by column position.
			if (m_connection != null) {
				AmbrySQLResultRow sqlRow = new AmbrySQLResultRow(usr, m_rowInfo, m_resultSet, m_qgen);
				sqlRow.convertRowDataTypes(m_rowInfo);
				oD = sqlRow.getObjects();
			}
			else {
				int colCount = m_rowInfo.size();

				oD = new Object[colCount];

				for (col = 0; col < colCount; col++) {
					oD[col] = m_resultSet.getObject(col + 1);
				}
			}
			m_rows[i] = m_rowFactory.createDataRow(null, oD);
		}

		// End of rows is reported only when no row at all was read; a short batch is returned
		// normally.
		if (i == 0) {
			throw new AgoEndOfRowsException(null);
		}

		// The enumeration exposes only the first i entries of the reused buffer.
		return new DataRowArrayEnumeration(m_rows, i);
	}
	catch (DBXSQLException dX) {
		throw getDBX(dX.getSQLException(), 142);
	}
	catch (SQLException sqlX) {
		throw getDBX(sqlX, 142);
	}
	catch (DBXQueryFailed dX) {
		throw new AgoSystemDatabaseException(dX, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceGetRow);
	}
}

/**
 * Prepares an update request through the update factory, if one is set.
 */
public AgiDataUpdateRequest prepareUpdateRequest() throws AgoApiException {
	if (m_updateFactory == null) {
		throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceReadonlyDataSource);
	}
	if (m_rowFactory == null) {
		throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(), AmbryRsrc.SQLResultSetDataSourceNoRowFactory);
	}

	return m_updateFactory.prepareUpdateRequest(this, m_rowFactory);
}

public void checkException() throws AgoApiException {
}

public void finalize() throws Throwable {
	super.finalize();
	// Releases the statement, result set and connection if the owner never called close.
	close();
}

//
// PRIVATE
//
private static AgoSystemDatabaseException getDBX(SQLException sqlX, int msgID) {
  	
	AgoSystemDatabaseException ex = new AgoSystemDatabaseException(sqlX, AmbryRsrc.getIC(), msgID);
	ex.setErrorCode(sqlX.getErrorCode());
	// The error is tagged with command code 'S' and row key "0".
	ex.setCommandCode('S');
	ex.setRowKey("0");
	return ex;
}

}
