package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.dbutil.ConvertInfo;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * INTERNAL UTILITY CLASS.  Creates a Statement (PreparedStatement) for
 * performing inserts into a base table.  It supports checkStatement() to allow
 * validation of the row, prior to issuing a prepareStmt().
 *
 */
class AmbryInsertStatement extends AmbryModifyStatement
{
	public static final int KIND_BASE = 1;		// generating base row insert stmt
	public static final int KIND_VER = 2;		// generating ver row insert stmt
	public static final int KIND_PUBLISH = 3;	// generating insert stmt when publishing

	private int m_insertKind;					// type of insert stmt to perform (base, ver, etc)
	private AmbryWebbaseRowInfo m_modifyRowInfo;

	private AmbryColumnInfo m_autoIncCol = null;		// finds the autoincrement column (if one exists)
	private String m_autoIncSelect = null;				// SQL to select autoincrement value
	private PreparedStatement m_autoIncStmt = null;		// prepared select of auto-inc value

	// if the row has any BLOB/CLOB columns
	private boolean m_haveBlobClobValues = false;
	private boolean m_useMSHack;

	/**
	 * Construct an insert statement from a client row, converting the
	 * row to modifydata format automatically
	 */
	public AmbryInsertStatement(
		char op,
		AgiDataSource dataSource,
		AgUser user,
		AgiDataRowFactory rowFactory,
		AmbryDataSet dataSet,
		AgConnection dbConn,
		AgiDataRow clientRow,
		Hashtable cache,
		AgiSqlQGenerator qgen)
		throws AgoApiException
	{
		// The client row is converted before the delegated constructor runs, so the base-kind
		// statement always works on modify-row format.
		this(
			op, dataSource, user,
			rowFactory,
			dataSet, dbConn,
			convertClientToModifyRow(
				clientRow,
				user,
				dataSet,
				dataSet.getModifyRowInfo(),
				dataSet.getClientRowInfo()
			),
			cache,
			qgen,
			dataSet.getModifyRowInfo(),
			KIND_BASE
		);
	}

	/**
	 * Construct an insert statement
	 *
	 * @param op - commandCode
	 * @param dataSource - data source
	 * @param user - current user information
	 * @param rowFactory - row factory to use - can be null (if not top-level client stmt)
	 * @param dataSet - our dataset (client level)
	 * @param dbConn - database connection
	 * @param modifyRow - row to modify (in modify-row format)
	 * @param cache - jdbc statement cache
	 * @param qgen - sql query generator
	 * @param modifyRowInfo - modify (insert) row information
	 * @param insertKind - either KIND_BASE, KIND_VER or KIND_PUBLISH
	 */
	public AmbryInsertStatement(
		char op,
		AgiDataSource dataSource,
		AgUser user,
		AgiDataRowFactory rowFactory,
		AmbryDataSet dataSet,
		AgConnection dbConn,
		AmbryUpdateRow modifyRow,
		Hashtable cache,
		AgiSqlQGenerator qgen,
		AmbryWebbaseRowInfo modifyRowInfo,
		int insertKind)
		throws AgoApiException
	{
		// The auto-increment scan below uses the passed modifyRowInfo, not the dataset's, so a
		// version statement finds the auto-inc column of the version layout.
		super(op, dataSource, user, rowFactory, dataSet, dbConn, modifyRow, cache, qgen);
		m_modifyRowInfo = modifyRowInfo;
		m_insertKind = insertKind;

		// find if we have an autoincrement column; if so, then we need to
		// "select" to determine the value that was generated
		for(int pos=0; pos < modifyRowInfo.size(); pos++)
		{
			AmbryColumnInfo ci = (AmbryColumnInfo)modifyRowInfo.elementAt(pos);
			if(ci.isAutoinc())
			{
				// Only the first auto-increment column is kept; any later one is neither selected
				// back nor filled in after the insert.
				m_autoIncCol = ci;
				break;
			}
		}
	}

	/**
	 * Public method for checking statement - validates row data.
	 * Read only and autoincrement columns must not have a value, required
	 * columns must have one, and all validation expressions must hold.
	 *
	 * @throws AgoApiException
	 */
	public void checkStatement()
		throws AgoApiException
	{
		// no further checking required after initial verification
		if(m_insertKind == KIND_VER || m_insertKind == KIND_PUBLISH)
			return;

		// always call super's stmt checking
		super.checkStatement();

		// cache the row key since if we get an error, it will be lost
		String userKey = m_row.getRowKey();

		// ensure no ReadOnly or Autoincrement columns have values, or required columns are missing
		AmbryWebbaseRowInfo modifyRowInfo = getModifyRowInfo();
		// For each column the order matters: the read-only check sees only the caller's value, and
		// the required check sees the value an insert expression may have set.
		for(int colIdx=0; colIdx < modifyRowInfo.size(); colIdx++)
		{
			AmbryColumnInfo ci = (AmbryColumnInfo)modifyRowInfo.elementAt(colIdx);

			// a read only or autoincrement column with a value is an error
			Object colValue = m_row.getData(colIdx);
			// A value the caller supplied for a read-only or auto-increment column is rejected
			// rather than silently dropped.
			if((ci.isReadOnly() || ci.isAutoinc()) && colValue != null)
			{
				AgoInvalidDataException exI = new AgoInvalidDataException(
						null,
						AmbryRsrc.getIC(),
						AmbryRsrc.InsertStatementReadOnly,
						getTable() + "." + ci.getColumnName(),
						null);
				exI.setFieldName(Integer.toString(toClientCol(colIdx)));
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}

			// if we have an insert expression for this column, evaluate it to see what "value"
			// we "might" have - this way we can determine if a required value was specified
			if(colValue == null && ci.getInsertExpr() != null)
			{
				// The evaluated value is written into the row, so it is also what gets bound and
				// inserted later, not just used for this check.
				evaluateInsertExpression(ci);
			}

			// a required column without data is an error
			if(ci.isRequired() && !ci.isAutoinc() && m_row.getData(colIdx) == null)
			{
				AgoMissingDataException exI = new AgoMissingDataException(
						null,
						AmbryRsrc.getIC(),
						AmbryRsrc.InsertStatementRequired,
						getTable() + "." + ci.getColumnName(),
						null);
				exI.setFieldName(Integer.toString(toClientCol(colIdx)));
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}
		}

		// validate the row - run any defined validation expressions
		// get enum of expressions
		Enumeration allValidations = modifyRowInfo.validationExpressions();
		// n tracks the position of the current expression so the matching validation message can
		// be looked up.
		int n=0;
		while(allValidations.hasMoreElements())
		{
			String expr = (String)allValidations.nextElement();
			if(! evaluateValidationExpression(expr))
			{
				// create the exception and raise it
				AgoInvalidDataException exI = null;

				// use the validation message if one is defined
				String msg = modifyRowInfo.validationMessage(n);
				// An empty message counts as absent and falls back to the resource message that
				// quotes the expression.
				if(msg != null && msg.length() != 0)
				{
					exI = new AgoInvalidDataException(msg);
				}
				else
				{
					exI = new AgoInvalidDataException(
					null,
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementValidationFailed,
					expr,	// expression
					null);
				}
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}
			n++;
		}
	}

	/** executes this insert - will execute all pieces necessary for a row insert:
	 * 1.  Inserts the row into the base (if base row kind)
	 * 2.  Inserts the corresponding row into version (if it is versioned, base row kind)
	 */
	public AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle transactionHandle)
		throws AgoApiException
	{
		AmbryTransactionHandle hand = (AmbryTransactionHandle)transactionHandle;
		AmbryFTIndexRequest fulltextkeys = hand.getFTIndexRequest();

		// The base row is inserted before the version row, so the auto-inc value read back by the
		// base insert is already in m_row when the version row is built from it.
		AgiDataRow returnRow = super.prepareAndExecuteUpdate(transactionHandle);

		// now add this request
		if(fulltextkeys != null && !(m_insertKind==KIND_BASE && isManualVersioned()))
		{
			fulltextkeys.addForceIndexRequest(getTable());
		}

		if(m_insertKind == KIND_BASE && isVersioned())
		{
			try	// trap and translate any update failed errors
			{
				AmbryWebbaseRowInfo verRowInfo = m_dataSet.getVersionRowInfo();

				// we need to get a version row....
				AmbryUpdateRow verRow = convertBaseToVersionRow(
						m_row,					// our updaterow
						m_modifyRowInfo,		// current mod row info
						verRowInfo);			// what we need - version row info

				// set up the version and now information
				getVersionAndNow(verRow, verRowInfo, m_autoIncCol, m_cache);

				// prepare and execute an insertion
				AmbryInsertStatement verStmt = new AmbryInsertStatement(
						m_operation,
						m_dataSource,
						m_user,
						null,		// don't need a row factory
						m_dataSet,
						m_dbConn,
						verRow,
						m_cache,
						m_qgen,
						verRowInfo,
						KIND_VER);
				// The nested statement has KIND_VER, so it skips validation and never recurses
				// into another version insert.
				verStmt.prepareAndExecuteUpdate(transactionHandle);
			}
			catch(DBXUpdateFailed ex)
			{
				// Only update-failed errors from the version insert are translated; other
				// exceptions pass through unchanged.
				translateUpdateFailedException(ex);
			}
		}

		return returnRow;
	}

	/** Reports, using the tls, the tables this insert depends upon.
	 */
	public void analyseUpdate(TableListenerSet tls)
	{
		if(isVersioned())
		{
			// A versioned version-kind or publish-kind insert reports no table here.
			if(m_insertKind==KIND_BASE)
			{
				AmbryWebbaseRowInfo verRowInfo = m_dataSet.getVersionRowInfo();
				tls.addTable(verRowInfo.getTableName());
				// Manual versioning skips the base insert, so only automatic versioning also
				// touches the base table.
				if(isAutomaticVersioned())
				{
					tls.addTable(getTable());
				}
			}
		}
		else
		{
			tls.addTable(getTable());
		}
	}

	/**
	 * Allows us to close our current prepared statement.
	 */
	public void close()
	{
		super.close();

		// close the auto-inc statement if present
		try
		{
			if(m_autoIncStmt != null)
			{
				releaseStatementWithCache(m_autoIncStmt, m_cache);
				m_autoIncStmt = null;
			}
		}
		catch(Exception ex)	{}
	}

	/**
	 * Internal call that allows subclasses of this statement to override the row information
	 * which is used for modify operations (may differ from base row information as used in the
	 * statement base class)
	 */
	protected AmbryWebbaseRowInfo getModifyRowInfo()
	{
		return m_modifyRowInfo;
	}

	/**
	 * Override and screen out any INSERT BASE-ROW operations for manually versioned rows.
	 *
	 * @throws AmbryException
	 */
	protected void generateSQL() throws AmbryException
	{
		// only continue if we're not filtering out base row insertions for versioned objects
		if(m_insertKind==KIND_BASE && isManualVersioned())
		{
			return;
		}

		try
		{
			// ignore columns if:
			// 1. they're a lob column
			// 2. they're an autoincrement column
			// 3. the value is not set in the input AgiDataRow object
			AmbryWebbaseRowInfo modifyRowInfo = getModifyRowInfo();

			// note how many columns can/will be inserted
			int insertColCount = modifyRowInfo.size();
			// This counting loop must skip exactly the columns the filling loop below skips, or
			// the arrays are sized wrongly; e.g. 6 columns with one CLOB and one auto-inc give 4
			// slots.
			for(int pos = 0; pos < modifyRowInfo.size(); pos++)
			{
				AmbryColumnInfo ci = (AmbryColumnInfo)modifyRowInfo.elementAt(pos);
				if (
					ci.getColumnType() == Types.CLOB ||
					ci.getColumnType() == Types.BLOB ||
					ci.isAutoinc() ||
					! m_row.hasElementAt(pos))
				{
					insertColCount--;
				}
			}

			String[] colNames = new String[insertColCount];
			String[] colValues = new String[insertColCount];

			int i=0;
			for(int pos = 0; pos < modifyRowInfo.size(); pos++)
			{
				AmbryColumnInfo ci = (AmbryColumnInfo)modifyRowInfo.elementAt(pos);
				if (
					! ci.isAutoinc() &&
					ci.getColumnType() != Types.CLOB &&
					ci.getColumnType() != Types.BLOB &&
					m_row.hasElementAt(pos))
				{
					colNames[i] = ci.getDBColumnName();
					colValues[i] = "?";
					i++;
				}
				else if (ci.getColumnType() == Types.CLOB || ci.getColumnType() == Types.BLOB)
				{
					// LOB columns are left out of the INSERT and written afterwards by
					// updateBlobClobValues.
					m_haveBlobClobValues = true;
				}
			}

			m_sql = PvDatabase.generateInsert(m_dbConn, colNames, colValues, modifyRowInfo.getTableSchema());

			// we want to also generate SQL for select of the autoincrement value
			if(m_autoIncCol != null)
			{
				m_autoIncSelect = PvDatabase.generateSelectAutoIncr(m_dbConn, modifyRowInfo.getTableSchema(), null);
			}

		}
		catch (Exception e)
		{
			if(m_debug)
			{
				dbp("Exception in sql gen: " + e);
				e.printStackTrace();
			}
			throw new AmbryInternalCorruption(
					e,
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementGenSqlEx,
					null,
					null);
		}
	}

	/**
	 * Override of base method
	 *
	 * @throws DBXSQLException
	 */
	protected void prepareStatement()
		throws DBXSQLException, DBXUpdateFailed
	{
		// only continue if we're not filtering out base row insertions for versioned objects
		if(m_insertKind==KIND_BASE && isManualVersioned())
		{
			return;
		}

		try
		{
			// The combined insert-and-select path applies only when an auto-inc select exists and
			// the driver name contains "SQLServer".
			if (m_isMSSQLServerDB && m_autoIncSelect != null)
			{
				DatabaseMetaData dbmd = m_dbConn.getMetaData();
				String driver = dbmd.getDriverName();
				if (driver.lastIndexOf("SQLServer") != -1)
				{
					m_useMSHack = true;
					// The separate auto-inc select statement is not prepared on this path; the
					// value comes back as a result of the same call.
					prepareMSStatement();
					return;
				}
			}

			super.prepareStatement();

			if(m_autoIncSelect != null)
			{
				// The auto-inc select is prepared alongside the insert but run only after the
				// insert is released.
				m_autoIncStmt = prepareStatementWithCache(m_autoIncSelect, m_cache);
			}
		}
		catch(java.sql.SQLException sqlX)
		{
			if (m_dbConn != null)
			{
				m_dbConn.notifyError(sqlX);
			}

			if(m_debug)	// log failed prepares ?
				dbp("AmbryInsertStatement: sql Exception on " + m_operation + ": [" + m_row.getRowKey() + "] " + sqlX.getErrorCode() + " : " + sqlX.getMessage());

			throw new DBXSQLException(m_operation, m_row.getRowKey(), sqlX);
		}
	}

	/**
	 * Sql Server returns update counts & auto inc select values as "results".
	 * So when using a Preparecall, we can issue the autoincrement select value,
	 * and get onto a result set...
	 */
	private void prepareMSStatement() throws SQLException
	{
		// The identity query is appended to the insert so both run in one call on the same
		// connection.
		String sql = m_sql + "; select @@identity";
		m_stmt = m_dbConn.prepareCall(sql);
	}

	/**
	 * Binds the SET values to our insert statement
	 *
	 * @throws DBXSQLException
	 * @throws DBXUpdateFailed
	 */
	protected void bindNewValues()
		throws DBXSQLException, DBXUpdateFailed
	{
		// only continue if we're not filtering out base row insertions for versioned objects
		if(m_insertKind==KIND_BASE && isManualVersioned())
		{
			return;
		}

		// call superclass for default processing
		super.bindNewValues();

		// bind all data values from the modify row...
		int bindflags = 48;
		m_bindVarIdx = bindDataValues(
			m_stmt,					// statement to bind values into
			m_bindVarIdx,			// variable position
			getModifyRowInfo(),
			m_row,					// update row data to bind
			bindflags,				// options
			null);
	}

	/** override base method - don't bind anything */
	protected void bindSelectValues(AmbryFTIndexRequest fulltextkeys)
		throws DBXSQLException, DBXUpdateFailed
	{
		// an insert has no select values to bind
	}

	/** override base method to return the insert table listener method */
	protected int getTableListenerMethod()
	{
		// Returns the insert table listener method code.
		return 2;
	}

	/** override of base class method to perform insertion. This also retrieves an
	 * autoincrement value (after releasing the statement) if we have one
	 */
	protected AmbryUpdateRow executeUpdate()
		throws IOException, DBXSQLException, DBXUpdateFailed
	{
		// only continue if we're not filtering out base row insertions for versioned objects
		if(!(m_insertKind==KIND_BASE && isManualVersioned()))
		{
			if (m_useMSHack)
			{
				return executeMSUpdate();
			}

			// execute the statement
			super.executeUpdate();

			// the autoincrement value hasn't been set yet, so do it now
			if(m_autoIncCol != null)
			{
				// now release the insert statement
				releaseStatement();

				// get the value
				Object newVal = getAutoIncValue();

				// store it in data row
				m_row.setData(m_autoIncCol.getColumnID(), newVal);
			}

			if (m_haveBlobClobValues)
			{
				// LOB values are written only after the row exists and any auto-inc key has been
				// stored in it.
				updateBlobClobValues(m_row, m_row);
			}
		}

		return m_row;
	}

	/**
	 * MS SQL Server specific update handling - reads the identity value
	 * from the results of the prepareCall.
	 */
	private AmbryUpdateRow executeMSUpdate()
		throws IOException, DBXSQLException, DBXUpdateFailed
	{
		ResultSet rs = null;
		try
		{
			// execute the insert
			if(m_debug)
			{
				dbp("AmbryInsertStatement: exec " + m_operation +
					": [" + m_row.getRowKey() + "]:\n" + m_sql);
			}
			m_stmt.execute();
			// The insert's update count is read to move past it to the identity result.
			m_stmt.getUpdateCount();
			if(m_autoIncCol != null)
			{
				boolean hasMore = true;
				// Every remaining result is walked; each non-null result set overwrites the
				// auto-inc value, so the last one wins.
				while (hasMore)
				{
					rs = m_stmt.getResultSet();
					if (rs != null)
					{
						// The return of next() is not checked; an empty result set makes getObject
						// fail with an SQLException.
						rs.next();
						Object newVal = rs.getObject(1);
						m_row.setData(m_autoIncCol.getColumnID(), newVal);
					}
					hasMore =  m_stmt.getMoreResults();
				}
			}
		}
		catch (java.sql.SQLException sqlX)
		{
			if (m_dbConn != null)
			{
				m_dbConn.notifyError(sqlX);
			}
			if (m_debug)
				dbp("AmbryInsertStatement: sql Exception on " + m_operation +
					": [" + m_row.getRowKey() + "] " + sqlX.getErrorCode() + " : " + sqlX.getMessage());
			
			throw new DBXSQLException(m_operation, m_row.getRowKey(), sqlX);
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (java.sql.SQLException x) {}
			}
		}


		if (m_haveBlobClobValues)
		{
			updateBlobClobValues(m_row, m_row);
		}

		return m_row;
	}

	/**
	 * Evaluate insert expressions - this allows us to test for the presence
	 * of required columns
	 *
	 * @param ci - column to be evaluated
	 * @throws AgoApiException
	 */
	private void evaluateInsertExpression(AmbryColumnInfo ci)
		throws AgoApiException
	{
		int colIdx = ci.getColumnID();
		try
		{
			TreeExpression expr = ExpressionParser.fromString(
					ci.getInsertExpr(), getModifyRowInfo(),
					0, null);
			if(expr == null)
			{
				// An insert expression that does not parse is treated as a system fault, not bad
				// user data.
				throw new AgoUnrecoverableSystemException(
						null,
						AmbryRsrc.getIC(),
						AmbryRsrc.InsertStatementInsertExprParseErr,
						getTable() + "." + ci.getColumnName(),
						null);
			}

			// evaluate the expression
			Object insertObj = expr.evaluateExpression(m_row, null);

			// convert the object into the correct type for the column
			insertObj = AgConvert.toType(insertObj, ci.getNamedVariable().getType());

			// set the value into the modify row
			m_row.setData(colIdx, insertObj);
		}
		catch(IOException ex)
		{
			throw new AgoUnrecoverableSystemException(
					null,		// cause
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementInsertExprEx,
					getTable() + "." + ci.getColumnName(),
					null);
		}
		catch(AgoException ex)
		{
			throw new AgoUnrecoverableSystemException(
					null,		// cause
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementInsertExprEx,
					getTable() + "." + ci.getColumnName(),
					null);
		}
	}

	/**
	 * Evaluates a single validation expression to determine
	 * whether a row is valid
	 *
	 * @param expr - validation expression to be evaluated
	 * @return true if the expression is true
	 * @throws AgoApiException
	 */
	private boolean evaluateValidationExpression(String expr)
		throws AgoApiException
	{
		try
		{
			TreeExpression texpr = ExpressionParser.fromString(
					expr, getModifyRowInfo(),
					0, null);
			if(texpr == null)
			{
				// a validation error was found
				AgoInvalidDataException exI = new AgoInvalidDataException(
						null,
						AmbryRsrc.getIC(),
						AmbryRsrc.InsertStatementValidExprParseErr,
						expr,
						null);
				exI.setRowKey(m_row.getRowKey());
				exI.setCommandCode(m_operation);
				throw exI;
			}

			// evaluate the expression against the row
			Boolean success = texpr.evaluateExpressionBool(m_row, null);
			// A null result (e.g. from a null operand) is reported as invalid data rather than
			// taken as false.
			if(success == null)
			{
				// a validation error was found
				AgoInvalidDataException exI = new AgoInvalidDataException(
						null,
						AmbryRsrc.getIC(),
						AmbryRsrc.InsertStatementValidExprNullField,
						expr,
						null);
				exI.setRowKey(m_row.getRowKey());
				exI.setCommandCode(m_operation);
				throw exI;
			}
			else
			{
				return success.booleanValue();
			}
		}
		catch(IOException ex)
		{
			AgoInvalidDataException exI = new AgoInvalidDataException(
					ex,
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementValidExprEx,
					expr,
					null);
			exI.setRowKey(m_row.getRowKey());
			exI.setCommandCode(m_operation);
			throw exI;
		}
		catch(AgoException ex)
		{
			AgoInvalidDataException exI = new AgoInvalidDataException(
					ex,
					AmbryRsrc.getIC(),
					AmbryRsrc.InsertStatementValidExprEx,
					expr,
					null);
			exI.setRowKey(m_row.getRowKey());
			exI.setCommandCode(m_operation);
			throw exI;
		}
	}

	/**
	 * Called to execute the getautoincvalue select statement.  Gets the new
	 * autoincrement value for the column, then closes the cursor and
	 * releases the statement
	 *
	 * @return new value for column
	 * @throws DBXSQLException
	 */
	private Object getAutoIncValue()
		throws DBXSQLException
	{
		ResultSet res = null;
		try
		{
			try
			{
				if(m_debug)
				{
					dbp("AmbryInsertStatement: exec getAutoIncVal: [" + m_row.getRowKey() + "]:\n" + m_autoIncSelect);
				}

				// let's cursor it - we only want the first next-row from the
				// resultset
				res = m_autoIncStmt.executeQuery();

				// test for a row - if no rows were returned then just return null
				if(! res.next())
					return null;

				// get the autoincrement column's value
				Object newVal = null;
				int columnType = m_autoIncCol.getColumnType();
				switch (columnType)
				{
					case Types.DECIMAL:
					case Types.NUMERIC:
						// Read with scale 0, so a DECIMAL or NUMERIC key comes back as a whole
						// number.
						newVal = res.getBigDecimal(1, 0);
						break;
	
					case Types.REAL:
						// read REAL values as float
						float f = res.getFloat(1);
						newVal = new Float(f);
						break;
	
					case Types.DOUBLE:
						{
							double d = res.getDouble(1);
							newVal = new Double(d);
						}
						break;
	
					default:
						newVal = res.getObject(1);
				}
	
				switch (columnType)
				{
				case Types.BIT:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.REAL:
				case Types.NUMERIC:
				case Types.DECIMAL:
					// Numeric results are passed through the query generator only when output
					// conversion is on.
					if (m_convertOutputObjects)
					{
						ConvertInfo cin = new ConvertInfo(columnType, newVal, 0);
						newVal = m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_CONVERT_OUTPUT, cin);
					}
					break;
	
				default:
				}

				return newVal;
			}
			finally
			{
				if(res != null)
					res.close();

				// close the statement...
				releaseStatementWithCache(m_autoIncStmt, m_cache);
				m_autoIncStmt = null;
			}
		}
		catch(SQLException sqlX)
		{
			if(m_debug)
				dbp("AmbryInsertStatement: sql Exception: [" + m_row.getRowKey() + "] " + sqlX.getErrorCode() + " : " + sqlX.getMessage());

			if (m_dbConn != null)
			{
				m_dbConn.notifyError(sqlX);
			}

			throw new DBXSQLException(m_operation, m_row.getRowKey(), sqlX);
		}
	}

	/**
	 * Performs finalization of this object and closes its statements.
	 */
	public void finalize()
		throws Throwable
	{
		// close() runs after the parent finalizer; it sets released statements to null, so
		// repeated calls do nothing.
		super.finalize();
		close();
	}

}
