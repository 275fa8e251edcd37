package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.srv.agents.AgentRowDataStore;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiTable;
import com.syrorio.srv.busobj.AgaRowData;
import com.syrorio.srv.busobj.TableEventProgress;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.busobj.TransactionAbortedException;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Updates a row stored in the RDBMS - note that the row may be versioned,
 * so this operation may manipulate two different tables - the one containing
 * the current row and the one containing the versions.
 */
class AmbryUpdateStatement extends AmbryModifyStatement
{

	/*
	 * Defines the variant of this class to use:
	 * KIND_BASE - normal table updating
	 * KIND_PUBLISH - update entire draft row
	 */
	/** The normal base variant. */
	public static final int KIND_BASE = 1;
	/** The variant which updates an entire draft row to be live. */
	public static final int KIND_PUBLISH = 3;
	
	private int m_updateKind;
	private boolean	m_skipAutoinc;

	/** The rowinfo of the table being manipulated */
	private AmbryWebbaseRowInfo	m_modifyRowInfo;	
	/* The where clause fragment (without the "where" keyword). */
    private String				m_whereClause;
	/*
	 * The raw value of the update row - once set, this keeps track of values
	 * which need to be updated if update expressions are computed.
	 */
    private AmbryUpdateRow		m_newRow;
	/**
	 * If we're doing versioning, then we may be required to compute an update
	 * expression, so we need the full row.
	 */
	private AmbryUpdateRow		m_fullNewRow;

	/** True if the sql we're executing has blob/clob values in the update row. */
    private boolean				m_haveBlobClobValues = false;

    static final String 		g_select = "SELECT ";
    static final String			g_from = " FROM ";
    static final String			g_equalsAndQuestion = "=?";


	/**
	 * Creates an update operation for this dataset and row, when given updated values
	 * for the row.
	 *
	 * @param operation	PreparedOperation
	 * @param dataSource
	 * @param user
	 * @param rowFactory
	 * @param dataSet	The dataset the row belongs to.
	 * @param dbConn	The database connection to be used.
	 * @param oldRow	oldRow
	 * @param newRow	newRow
	 * @exception AgoApiException
	 */
	public AmbryUpdateStatement(char operation, AgiDataSource dataSource,
			AgUser user, AgiDataRowFactory rowFactory, AmbryDataSet dataSet,
			AgConnection dbConn, AgiDataRow oldRow, AgiDataRow newRow, Hashtable cache,
			AgiSqlQGenerator qgen)
			throws AgoApiException
	{
		this(operation, dataSource, user, rowFactory, dataSet, dbConn, convertClientToModifyRow(oldRow, user,
				dataSet, dataSet.getModifyRowInfo(), dataSet.getClientRowInfo()),
				convertClientToModifyRow(newRow, user, dataSet, dataSet.getModifyRowInfo(), dataSet
						.getClientRowInfo()), cache, qgen, dataSet.getModifyRowInfo(),
				KIND_BASE);
	}	/* constructor */


	/**
	 * Creates an update operation for the given table and row, when given updated values
	 * for the row.
	 *
	 * @param operation 	PreparedOperation
	 * @param dataSource	AgiDataSource
	 * @param user			AgUser
	 * @param rowFactory	AgiDataRowFactory
	 * @param dataSet		Dataset owning the row
	 * @param dbConn		JDBC connection to be used.
	 * @param oldRow		The row to be updated.
	 * @param newRow		New values 
	 * @param modifyInfo	rowinfo structure for table being manipulated.  Note
	 * 						that this is not necessarily the
	 * 						"main" table within the dataset.
	 * @exception AgoApiException
	 */
	public AmbryUpdateStatement(char operation, AgiDataSource dataSource,
			AgUser user, AgiDataRowFactory rowFactory, AmbryDataSet dataSet,
			AgConnection dbConn, AmbryUpdateRow oldRow, AmbryUpdateRow newRow, Hashtable cache,
			AgiSqlQGenerator qgen, AmbryWebbaseRowInfo modifyInfo,
			int updateKind)
			throws AgoApiException
	{
		super(operation, dataSource, user, rowFactory, dataSet, dbConn, oldRow, cache, qgen);

		m_updateKind = updateKind;
		// Publish updates copy a whole draft row, so autoinc values are written as given rather
		// than rejected or left out of the SET list.
		m_skipAutoinc = (updateKind == KIND_PUBLISH);
		m_modifyRowInfo = modifyInfo;

		m_newRow = newRow;
		m_whereClause = null;
		m_fullNewRow = null;
	}


    /**
     * Executes all validation checking of update expressions, etc. (normally
     * from tokenize/build).
     * 
     * @exception AgoApiException
     */
    public void checkStatement() throws AgoApiException
    {
		/* Don't do any validation here for publish updates. */
    	if (m_updateKind == KIND_PUBLISH)
			return;

		super.checkStatement();
	    
		/*
		 * Computed columns and validations are evaluated against a merged
		 * row: the current row value overwritten with the new values.
		 */
		prepareWhere();
		// Stays null until some step needs the stored row, so an unversioned update with no update
		// expressions and no validations never runs the extra SELECT.
		AmbryUpdateRow	curRowValue = null;
		String 			userKey = m_row.getRowKey();
		AmbryWebbaseRowInfo		modifyRowInfo = getModifyRowInfo();

		if (isVersioned())
		{
			// A versioned update always loads the stored row so the row later written to the
			// version table carries every column, not only the changed ones.
			curRowValue = selectCurrentRowValue();
			// Merging the new values over the stored row makes later update and validation
			// expressions see the row as it will look after the update.
			curRowValue.merge(m_newRow);
		}

		/* calculate data field values. */
		Enumeration	allColumns = modifyRowInfo.allColumns();
		while (allColumns.hasMoreElements())
		{
			AmbryColumnInfo		ci = (AmbryColumnInfo)allColumns.nextElement();
			int					colIdx = ci.getColumnID();

			/* Read-only columns, and autoinc columns unless skipped, must not be set. */
			if ((ci.isReadOnly() || (ci.isAutoinc() && !m_skipAutoinc)) && m_newRow.hasElementAt(colIdx))
			{
				AgoInvalidDataException	exI = new AgoInvalidDataException(null,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementReadOnly,
					new StringBuffer().append(getTable()).append(".").append(
										ci.getColumnName()).toString(), null);

				exI.setFieldName(Integer.toString(toClientCol(colIdx)));
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}

			// An update expression runs only for columns absent from the new row values, and
			// its result goes into both m_newRow and the merged row, so later columns and
			// validations see it.
			if (!m_newRow.hasElementAt(colIdx) && (ci.getUpdateExpr() != null))
			{
				if (curRowValue == null)
				{
					/*
					 * Not yet, so load the current row, and overwrite it with
					 * any columns that may have been updated.  Note that
					 * we don't want to save this row value, only use it during
					 * validation.
					 */
					curRowValue = selectCurrentRowValue();
					curRowValue.merge(m_newRow);
				}
				// Columns are visited in allColumns order, so an expression can only see computed
				// values of columns handled before it.
				evaluateUpdateExpression(ci, curRowValue);
			}

			/* If this is a required field, then ensure that it is not set to null. */
			if (ci.isRequired() && !ci.isAutoinc() && m_newRow.hasElementAt(colIdx) && m_newRow.getData(colIdx) == null)
			{
				AgoMissingDataException	exI = new AgoMissingDataException(null,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementRequired,
					new StringBuffer().append(getTable()).append(".").append(
						ci.getColumnName()).toString(), null);

				exI.setFieldName(Integer.toString(toClientCol(colIdx)));
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}
		}	/* while - data fields */

		Enumeration	allValidations = modifyRowInfo.validationExpressions();
		int			n = 0;

		while (allValidations.hasMoreElements())
		{
			// Validations also need the merged row, so it is loaded here if no earlier step loaded
			// it.
			if (curRowValue == null)
			{
				/* Not yet, so load the current row, and overwrite it with
				 * any columns that may have been updated.  Note that
				 * we don't want to save this row value, only use it during
				 * validation.
				 */
				curRowValue = selectCurrentRowValue();
				curRowValue.merge(m_newRow);
			}

			String	expr = (String)allValidations.nextElement();
			if (!evaluateValidationExpression(expr, curRowValue))
			{
				AgoInvalidDataException	exI = null;
				// The validation message index n follows the order of validationExpressions; the
				// two lists must stay aligned.
				String					msg = modifyRowInfo.validationMessage(n);

				if (msg != null && msg.length() != 0)
					exI = new AgoInvalidDataException(msg);
				else
					exI = new AgoInvalidDataException(null, AmbryRsrc
						.getIC(), AmbryRsrc.UpdateStatementValidationFailed, expr, null);

				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}
			// n counts only validations that passed, which matches the index of the next
			// expression because a failure throws.
			n++;
		}

		/* And now save the full row that we'll use later on. */
		if (isVersioned())
			m_fullNewRow = curRowValue;
    }	/*^ checkStatement() ^*/


    /**
     * Executes the update, and for versioned base updates also inserts the
     * new row into the version table.
     *
     * @param transactionHandle		AgiTransactionHandle
     * @return AgiDataRow
     * @exception AgoApiException  Various Ambry errors.
     */
    public AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle transactionHandle)
	    throws AgoApiException
	{
    	AgiDataRow returnRow = super.prepareAndExecuteUpdate(transactionHandle);

    	/*
    	 * For a versioned base update, also add a duplicate row
    	 * to the version table.
    	 */
    	if (m_updateKind == KIND_BASE && isVersioned())
    	{	
			try
			{
				AmbryWebbaseRowInfo	verRowInfo = m_dataSet.getVersionRowInfo();
				AmbryUpdateRow		verRow = convertBaseToVersionRow(m_fullNewRow,
						getModifyRowInfo(), verRowInfo);

				// Fills version and timestamp values into the version row before it is inserted.
				getVersionAndNow(verRow, verRowInfo, null, m_cache);

			    AmbryInsertStatement	verStmt = new AmbryInsertStatement('I', m_dataSource, m_user,
			    		null, m_dataSet, m_dbConn, verRow, m_cache, m_qgen,
			    		verRowInfo, 2);

			    verStmt.prepareAndExecuteUpdate(transactionHandle);
			}
			catch (DBXUpdateFailed ex)
			{
				// An insert failure on the version table is reported the same way as a failure on
				// the base update.
				translateUpdateFailedException(ex);
		    }
    	}
    	
    	return(returnRow);
	}


    /**
     * Notifies the passed listener set of what tables this operation will
     * modify.
     * 
     * @param tls 
     */
    public void analyseUpdate(TableListenerSet tls)
    {
		// A versioned update always touches the version table, and touches the base table only
		// under automatic versioning.
		if (isVersioned())
		{
			AmbryWebbaseRowInfo	verRowInfo = m_dataSet.getVersionRowInfo();
			tls.addTable(verRowInfo.getTableName());
			
			if (isAutomaticVersioned())
				tls.addTable(getTable());
		}
		else
			tls.addTable(getTable());    	
	}
	
	
	/**
	 * Returns the table info for the table being updated.  This may not be
	 * the "main" table.
	 * 
	 * @return Table schema object.
	 */
	protected AmbryWebbaseRowInfo getModifyRowInfo()
	{
		return(m_modifyRowInfo);
	}


    /**
     * Generate sql string for update - include the data columns present in
     * the new row (except blobs/clobs, and autoinc columns if skipped) and the
     * where clause.
     */
    protected void generateSQL() throws AmbryException
    {
		// Manual-versioned base updates write nothing to the base table, so no SQL is built and
		// m_sql stays as set before; the prepare, bind and execute steps below skip too.
		if (m_updateKind == KIND_BASE && isManualVersioned())
			return;

		try
		{
			AmbryWebbaseRowInfo	modifyRowInfo = getModifyRowInfo();
			int					updateColCount = modifyRowInfo.size();

			/*
			 * Count the number of columns we really have to update - ones not
			 * specified in newRow don't get updated.  Also note if we have
			 * to update any blobs or clobs - if so, then we'll have to follow
			 * up with them at execution time.
			 */
			for (int pos = 0; pos < modifyRowInfo.size(); pos++)
			{
				AmbryColumnInfo	ci = (AmbryColumnInfo)modifyRowInfo.elementAt(pos);

				// BLOB and CLOB columns are never in the SET list; they are written after the
				// UPDATE by updateBlobClobValues.
				if (ci.getColumnType() == java.sql.Types.BLOB || ci.getColumnType() == java.sql.Types.CLOB)
				{
					updateColCount--;
					if (m_newRow.hasElementAt(pos))
						m_haveBlobClobValues = true;
				}
				else if (!m_newRow.hasElementAt(pos) || (ci.isAutoinc() && m_skipAutoinc))
					updateColCount--;
			}

			// If the user is not setting as many values as the # of updatable columns we have,
			// we only need enough space for the user's values.
			updateColCount = Math.min(updateColCount, m_newRow.getPresentColumnCount());

			// When no ordinary column is set, m_sql is not built here, and later steps skip the
			// UPDATE while BLOB/CLOB values may still be written.
			if (updateColCount > 0)
			{
				String[] colNames = new String[updateColCount];
				String[] colValues = new String[updateColCount];

				int	i = 0;

				for (int pos = 0; pos < modifyRowInfo.size(); pos++)
				{
					AmbryColumnInfo	ci = (AmbryColumnInfo)modifyRowInfo.elementAt(pos);

					// Must use the same skip rules as the count above, or i would run past the
					// arrays.
					if (m_newRow.hasElementAt(pos) && !(ci.isAutoinc() && m_skipAutoinc))
					{
						/*
						 * BLOBs and CLOBs are updated separately at execution time.
						 */
						if (ci.getColumnType() != java.sql.Types.BLOB && ci.getColumnType() != java.sql.Types.CLOB)
						{
							colNames[i] = ci.getDBColumnName();
							colValues[i] = g_equalsAndQuestion;
							i++;
						}
					}
				}

				// checkStatement normally builds the where clause; publish updates skip
				// checkStatement, so it is built here.
				if (m_whereClause == null)
					prepareWhere();
				m_sql = PvDatabase.generateUpdate(m_dbConn, colNames, colValues, modifyRowInfo.getTableSchema(), m_whereClause);
			}
		}
		catch (Exception e)
		{
			if (m_debug)
				dbp(new StringBuffer().append("Exception in sql gen: ").append(e).toString());
			// Any failure while building SQL is reported as internal corruption, keeping the
			// cause.
			throw new AmbryInternalCorruption(e, AmbryRsrc.getIC(),
				AmbryRsrc.UpdateStatementGenSqlEx, null, null);
		}
	}	/*^ generateSQL() ^*/


    /**
     * Prepare sql for update.
     *
     * @exception DBXSQLException
     * @exception DBXUpdateFailed
     */
	protected void prepareStatement() throws DBXSQLException, DBXUpdateFailed
	{
		if (m_updateKind == KIND_BASE && isManualVersioned())
			return;

		// m_sql stays null when no ordinary column changes, so there is nothing to prepare.
		if (m_sql != null)
			super.prepareStatement();
	}


    /**
     * Bind new values for data fields.
     *
     * @exception DBXSQLException
     * @exception DBXUpdateFailed
     */
	protected void bindNewValues() throws DBXSQLException, DBXUpdateFailed
	{
		if (m_updateKind == KIND_BASE && isManualVersioned())
			return;

		if (m_sql != null)
		{
			// The parent binds its values first; data values continue from m_bindVarIdx, so the
			// bind order must match the order of the SET list and where clause.
			super.bindNewValues();

			////////////////////////////////////////////////////////////////
			//
			// Bind data fields.
			//
			int		bindflags = 0;

			/*
			 * If configured, ignore autoinc field values.
			 */
			if (m_skipAutoinc)
				bindflags |= NO_AUTO_INC_FLAG;
			bindflags |= NO_CLOB_BLOB_FLAG;

			m_bindVarIdx = bindDataValues(m_stmt, m_bindVarIdx, getModifyRowInfo(),
										  m_newRow, bindflags, null);
		}
	}	/*^ bindNewValues() ^*/


    /**
     * Bind the values of the where clause fields used to select the row.
     *
     * @param fulltextkeys	A list of full text index requests; may be null.
     *
     * @exception DBXSQLException
     * @exception DBXUpdateFailed
     */
    protected void bindSelectValues(AmbryFTIndexRequest fulltextkeys)
	    throws DBXSQLException, DBXUpdateFailed
	{
		if (m_updateKind == KIND_BASE && isManualVersioned())
			return;

		if (m_sql != null)
			super.bindSelectValues(fulltextkeys);
	}	/*^ bindSelectValues() ^*/


    /**
     * Get table listener execution method ID.
     */
    protected int getTableListenerMethod()
    {
    	// Listener method ID for a modify event; runAgents fires the modify listeners.
    	return(4);
    }


    /**
     * Execute table agents
     */
    protected void runAgents(TableListenerSet tls) throws TransactionAbortedException
    {
		//validate
		if (null == tls)
		{
			return;
		}

		//prepare old raw data
		AgentRowDataStore ds1 = new AgentRowDataStore(m_row, getModifyRowInfo().getColumnNames());
		AgaRowData oldData = new AgaRowData(ds1);

		//prepare new raw data
		AgentRowDataStore ds2 = new AgentRowDataStore(m_newRow, getModifyRowInfo().getColumnNames());
		AgaRowData newData = new AgaRowData(ds2);

		//verify that progress exists
		String tableName = getTable();
		AgiDatabase db = tls.getDatabase();
		AgiTable agiTable = db.getTable(tableName);
		TableEventProgress progress = tls.getProgess(tableName);

		// Listeners fire only for tables that have progress tracked in this set.
		if(progress != null)
		{
			//fire listener with data
			agiTable.fireModifyTableListeners(progress, oldData, newData);
		}
    }
    

	/**
	 * Execute the update, then update any blob/clob values.
	 *
	 * @return	The update row, converted to column order and data types used by the table being updated.
	 * @exception IOException
	 * @exception DBXSQLException
	 * @exception DBXUpdateFailed
	 */
	protected AmbryUpdateRow executeUpdate() throws IOException, DBXSQLException, DBXUpdateFailed
	{
		if (m_sql != null && !(m_updateKind == KIND_BASE && isManualVersioned()))
			super.executeUpdate();

		// BLOB/CLOB values are written even when no UPDATE ran, including for manual-versioned
		// base updates.
		if (m_haveBlobClobValues)
			updateBlobClobValues(m_row, m_newRow);

		// Returns m_newRow, which includes values computed by update expressions.
		return(m_newRow);
	}	/*^ executeUpdate() ^*/


    /**
     * Calculate the value of the update expression for a column.
     *
     * @param curRow The current row value.
     *
     * @exception AgoUnrecoverableSystemException Thrown if exception occurs
     * 	compiling or evaluating expression.
     */
    private void evaluateUpdateExpression(AmbryColumnInfo ci, AmbryUpdateRow curRow)
		throws AgoApiException
	{
		int		colIdx = ci.getColumnID();
		String	userKey = m_row.getRowKey();

		try
		{
			TreeExpression texpr = ExpressionParser.fromString(ci.getUpdateExpr(),
				getModifyRowInfo(), 0, null);

			// A null parse result is treated as an unrecoverable system error that names the table
			// and column.
			if (texpr == null)
			{
				throw new AgoUnrecoverableSystemException(null,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementUpdateExprParseErr,
					new StringBuffer().append(getTable()).append(".").append(
										ci.getColumnName()).toString(), null);
			}

			/* Evaluate the expression. */
			Object	insertObj = texpr.evaluateExpression(curRow, null);

			/* Convert the data to the column's type. */
			insertObj = AgConvert.toType(insertObj, ci.getNamedVariable().getType());

			/*
			 * Store the same output type in the curRow so the next validation
			 * or compute could use it.
			 */
			m_newRow.setData(colIdx, insertObj);
			curRow.setData(colIdx, insertObj);
		}
		catch (IOException ex)
		{
			throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(),
				AmbryRsrc.UpdateStatementUpdateExprEx,
				new StringBuffer().append(getTable()).append(".").append(
									ci.getColumnName()).toString(), null);
		}
		catch (AgoException ex)
		{
			throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(),
				AmbryRsrc.UpdateStatementUpdateExprEx,
				new StringBuffer().append(getTable()).append(".").append(
									ci.getColumnName()).toString(), null);
		}
	}	/*^ evaluateUpdateExpression() ^*/



    /**
     * Calculate the value of the validation expression.
     *
     * @exception AgoInvalidDataException Thrown if the expression can't be
     * 	compiled or evaluated, or evaluates to null.
     */
    private boolean evaluateValidationExpression(String expr, AmbryUpdateRow row)
		throws AgoApiException
    {
		String	userKey = m_row.getRowKey();

		try
		{
			TreeExpression	texpr = ExpressionParser.fromString(expr,
				getModifyRowInfo(), 0, null);

			if (texpr == null)
			{
				AgoInvalidDataException	exI = new AgoInvalidDataException(null,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementValidExprParseErr, expr, null);
				exI.setRowKey(userKey);
				exI.setCommandCode(m_operation);
				throw exI;
			}

			Boolean	success = texpr.evaluateExpressionBool(row, null);

			// A null result, as from an expression on null data, fails validation with its own
			// error rather than counting as false.
			if (success == null)
			{
				AgoInvalidDataException	exI = new AgoInvalidDataException(null,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementValidExprNullField, expr, null);
				exI.setRowKey(m_row.getRowKey());
				exI.setCommandCode(m_operation);
				throw exI;
			}
			return (success.booleanValue());
		}
		catch (IOException ex)
		{
			AgoInvalidDataException	exI = new AgoInvalidDataException(ex,
				AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementValidExprEx, expr, null);
			exI.setRowKey(m_row.getRowKey());
			exI.setCommandCode(m_operation);
			throw exI;
		}
		catch (AgoException ex)
		{
			AgoInvalidDataException	exI = new AgoInvalidDataException(ex,
				AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementValidExprEx, expr, null);
			exI.setRowKey(m_row.getRowKey());
			exI.setCommandCode(m_operation);
			throw exI;
		}
    }	/*^ evaluateValidationExpression() ^*/


	/**
	 * Does a select on the current table to retrieve the current version of the
	 * row.
	 * 
	 * @return	The current value of the row in the table.
	 * @exception	AgoApiException thrown if any errors occur during the
	 * 				select.
	 */
    private AmbryUpdateRow selectCurrentRowValue() throws AgoApiException
	{
	    AgoEditBuffer queryBuffer = new AgoEditBuffer(g_select);
		PreparedStatement stmt = null;
	    ResultSet		lkRS = null;
	    AmbryUpdateRow 	lkRow = null;
	    String			rowKey = m_row.getRowKey();
	    // Empty separator before the first column, then ", " between columns.
	    String			op = "";

	    /*
	     * Generate a query to retrieve all the columns of the table.
	     */
		for (int pos = 0; pos < getModifyRowInfo().size(); pos++)
		{
			AmbryColumnInfo	ci = (AmbryColumnInfo)getModifyRowInfo().elementAt(pos);
			queryBuffer.append(new StringBuffer().append(op).append(
											ci.getDBColumnName()).toString());
			op = ", ";
		}

		///////////////////////////////////////////////////////////////////
		// Add the table and the where clause identifying the row.
		//
		queryBuffer.append(g_from);
		queryBuffer.append(getModifyRowInfo().getTableName());
		queryBuffer.append(" WHERE ");
		// Relies on m_whereClause having been built by prepareWhere first.
		queryBuffer.append(m_whereClause);

		try
		{
			try
			{
				stmt = prepareStatementWithCache(queryBuffer.toString(), m_cache);
				// Binds from parameter 1 because the SELECT has placeholders only in the where
				// clause, using the old row's key values.
				bindDataValues(stmt, 1, getModifyRowInfo(), m_row, DEFAULT_SELECT_FLAGS, null);

				//////////////////////////////////////////////////////////
				//				
				// Do the select query.
				//
				if (m_debug)
				{
					vdbp(new StringBuffer().append(
						"AmbryUpdateStatement: exec select for old values: [").append(
						rowKey).append("]:\n").append(queryBuffer.toString()).toString());
				}

				lkRS = stmt.executeQuery();
				// No matching row means the row was removed or its key changed, and this is
				// reported as a failed update.
				if (!lkRS.next())
				{
					if (m_debug)
					{
						vdbp(new StringBuffer().append(
							"AmbryUpdateStatement: Select failed: [").append(
									rowKey).append("]").toString());
					}
					throw new DBXUpdateFailed(m_operation, rowKey,
							16777219, -1,
							AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementNoMatchingRow, null, null);
				}

				/*
				 * All right - instantiate an instance of AmbrySQLResultRow so
				 * we can get the values from the RDBMS, then set up the result
				 * to be used as the current row value.
				 */
				AmbrySQLResultRow	rr = new AmbrySQLResultRow(m_user,
						getModifyRowInfo(), lkRS, m_dbConn);

				// Converts the fetched values to the column types so the merge and expressions
				// compare like types.
				rr.convertRowDataTypes(getModifyRowInfo());
				lkRow = new AmbryUpdateRow(rr, getModifyRowInfo(), rowKey);
			}
			finally
			{
				if (lkRS != null)
					lkRS.close();
				// Hands the statement back to the cache rather than closing it, so later selects
				// can reuse it.
				if (stmt != null)
					releaseStatementWithCache(stmt, m_cache);
			}
		}
		catch (SQLException sqlX)
		{
			if (m_debug)
			{
				vdbp(new StringBuffer().append(
					"AmbryUpdateStatement: sql Exception on select: [").append(
					rowKey).append("] ").append(sqlX.getErrorCode()).append(
					" : ").append(sqlX.getMessage()).toString());
			}

			/*
			 * Notify the connection that an error has occurred - it may not
			 * be available for more operations.
			 */
			if (m_dbConn != null)
			{	
				// The connection is told about the error because it may not be usable after it.
				m_dbConn.notifyError(sqlX);
			}

			AgoSystemDatabaseException ex = new AgoSystemDatabaseException(sqlX,
					AmbryRsrc.getIC(), AmbryRsrc.UpdateStatementGetCurValueEx, null, null);
			ex.setCommandCode(m_operation);
			ex.setRowKey(rowKey);
			ex.setErrorCode(sqlX.getErrorCode());

			throw ex;
		}
		catch (DBXQueryFailed dx)
		{
			AgoSystemDatabaseException ex = null;

			if (m_debug)
			{
				vdbp(new StringBuffer().append(
					"AmbryUpdateStatement: Exception converting row data types for row ").append(
					rowKey).append(": ").append(dx).toString());
			}

			ex = new AgoSystemDatabaseException(dx, AmbryRsrc.getIC(),
				AmbryRsrc.UpdateStatementGetCurValueEx, null, null);
			ex.setCommandCode(m_operation);
			ex.setRowKey(rowKey);
			throw ex;
		}
		catch (DBXUpdateFailed dx)
		{
			// Expected to throw; if it returned, null would be returned and the callers' merge
			// would fail.
			translateUpdateFailedException(dx);
		}

		return(lkRow);
	}	/*^ selectCurrentRowValue() ^*/


	/**
	 * Construct the variable-based where clause used to identify the row to
	 * be modified.
	 */
	private void prepareWhere()
	{
		AgoEditBuffer	whereBuf = new AgoEditBuffer();

		// The where clause uses placeholders filled from m_row, so it can be built once and reused
		// by the SELECT and the UPDATE.
		generateWhereClause(whereBuf, getModifyRowInfo(), m_row);
		m_whereClause = whereBuf.toString();
	}

}	/*^ class AmbryUpdateStatement ^*/
