package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

//==========================================================================
//	AmbrySQLResult
//==========================================================================

/**
 *  This is the sub-class of AmbryResult that produces a result set for a
 *  query executed against a database connection.
 *
 */
public class AmbrySQLResult extends AmbryResult {

    /**
     * Every database object below is owned by this result and is released only through the two
     * releaseDBObjects methods.
     */
    private AmbryWebbase            m_webbase           = null;
    private AgConnection            m_dbConn            = null;
    private PreparedStatement       m_dbstmt            = null;
    private ResultSet               m_rs                = null;
    private AgiSqlQGenerator        m_qgen              = null;

	/**
	 * True once rows are being read from m_rs; it is reset to false when the result set runs out
	 * so the next pass prepares and runs a new query.
	 */
	private boolean                 m_startedQuery      = false;

	/**
	 * cache for optimized query string
	 */
	private String               	m_optimizedQueryString              = null;

    // this is the cursor for all the data for the row so far, coming
    // from all the input sources from which the full row is produced
    private int                     m_partialResultCursor = 0;

    // the fields in the result of the current query
    private AmbryResultRow          m_fields = null;

    /**
     * Ctor
     */
    AmbrySQLResult( AmbryWebbase webbase, AgiSession ap,
            SqlUnit sqlUnit, AmbryRowInfo selectRowInfo,
            AmbryRowInfo clientRowInfo, AmbryResult prevResult, int bufferRows )
    {
        super(prevResult, ap, sqlUnit, selectRowInfo, clientRowInfo, bufferRows);
	Debug.startFunc("AmbryResult::AmbryResult");
        m_webbase = webbase;

        AgConnection dbConn = null;

        // The connection here is borrowed only to pick the SQL dialect and is returned in the
        // finally block. The connection used for queries is taken later in startNextQuery.
        try {
            dbConn = m_webbase.getDataConnForSession(m_ap);
        // find the correct dialect based on the driver
            m_qgen = PvDatabase.getQueryGenerator(dbConn);
        } catch(java.sql.SQLException sqlx) {
            // A SQL failure is logged and not rethrown, so construction still succeeds and m_qgen
            // stays null.
            m_webbase.logExceptionMsg(new Date(), sqlx, "AmbrySQLResult.<init>");
        } finally {
            if (dbConn != null)
                m_webbase.releaseDataConnForSession(dbConn, m_ap);
        }
	Debug.endFunc("AmbryResult::AmbryResult");
    } // ctor

    /**
     * close all resources
     *
     */
    public void close() {
        // Releases the statement and the connection before the superclass closes; the release
        // ignores errors so super.close always runs.
        this.releaseDBObjectsIgnoreExceptions(true);
        super.close();
    }

    /**
     * finalize(), releases the db related objects including the connection
     *
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // The superclass finalizer runs first, and after it the connection is still handed back to
        // the session.
        this.releaseDBObjectsIgnoreExceptions(true);
    }

    /**
     * release the db related objects, ignore exceptions
     */
	private synchronized void releaseDBObjectsIgnoreExceptions(boolean releaseDbConnection) {
        try {
        	if(m_rs != null)
				m_rs.close();
        }
        catch(java.sql.SQLException ex) {
            // ignore exception
            dbp("AmbrySQLResult.releaseDBObjectsIgnoreExceptions: caught exception " +
                    ex.getMessage() +         ",m_rs="+m_rs+", m_dbstmt = "+m_dbstmt);
        }
        finally {
            m_rs = null;
        }

        try {
            if(null != m_dbstmt)
                m_dbstmt.close();
        }
        catch(java.sql.SQLException ex) {
            // ignore exception
            dbp("AmbrySQLResult.releaseDBObjectsIgnoreExceptions: caught exception " +
                    ex.getMessage() + ",m_rs="+m_rs+", m_dbstmt = "+m_dbstmt);
        }
        finally {
            m_dbstmt = null;
        }
        // Passing false keeps the connection open for the next query, and true returns it to the
        // session.
        if(releaseDbConnection && m_dbConn != null) {
            m_webbase.releaseDataConnForSession(m_dbConn, m_ap);
            m_dbConn = null;
        }
	} // releaseDBObjectsIgnoreExceptions

	/**
	 * release db related objects, rethrowing the last exception caught
	 */
	private synchronized void releaseDBObjects(boolean releaseDbConnection)
			throws SQLException {
		SQLException sqlError = null;

		try {
			if (m_rs != null)
				m_rs.close();
		} catch (SQLException ex) {
			// remember the exception, thrown after cleanup
			dbp("AmbrySQLResult.releaseDBObjects: caught exception "
					+ ex.getMessage() + ",m_rs=" + m_rs + ", m_dbstmt = "
					+ m_dbstmt);
			sqlError = ex;
		} finally {
			m_rs = null;
		}

		try {
			if (null != m_dbstmt)
				m_dbstmt.close();
		} catch (SQLException ex) {
			// remember the exception, thrown after cleanup
			dbp("AmbrySQLResult.releaseDBObjects: caught exception "
					+ ex.getMessage() + ",m_rs=" + m_rs + ", m_dbstmt = "
					+ m_dbstmt);
			// When both close calls fail, only the statement's exception is rethrown and the
			// result-set exception is lost.
			sqlError = ex;
		} finally {
			m_dbstmt = null;
		}

		// The connection is returned before any stored error is thrown, so a failed close never
		// leaks it.
		if (releaseDbConnection && m_dbConn != null) {
			m_webbase.releaseDataConnForSession(m_dbConn, m_ap);
			m_dbConn = null;
		}

		if (sqlError != null)
			throw sqlError;
		
	} 	// releaseDBObjects

    /**
     * framework method for starting new queries to go the database, returns
     * true if the query has been started else false, returning false indicates
     * that there are no more rows from the database on the JDBC connection used
     * to communicate with the database
     *
     * @return true if the new query was started else false
     *
     */
    private boolean startNextQuery(String queryString)
    throws DBXSQLException, AmbryException {
	Debug.startFunc("AmbryResult::startNextQuery");
	//
	// next source of inputs to merge into a complete row
	// can be null for first source to get next row from
	// however we set it to be the last row m_prevResult
	// returned
	//
	//         if row coming from prevResult is null we shall return
	//         false so we need to look for null row from prevResult
	//
	int rowCount = 0;
	if(m_prevResult != null) {
	    // Fills up to one whole chunk of upstream rows; each one becomes a bind set for a single
	    // query, for example 3 rows times 2 bind columns gives 6 placeholders.
	    while(rowCount < m_curPartialRows.length) {
		m_curPartialRows[rowCount] = m_prevResult.getNextRow();
		//
		// if we get a null row from a source, we bail
		//
		if(m_curPartialRows[rowCount] == null) {
		    // If the upstream source is empty right away, the upstream data is used up: the open
		    // cursor is closed and false tells the caller the result is finished.
		    if(rowCount == 0) {
			//
			// when we bail, we also need to make sure that we close
			// the statement and rs on the database
			//
			try {
			    if (m_rs != null)
				m_rs.close();
			}
			catch(java.sql.SQLException sqlX) {
			    dbp("AmbrySQLResult: sql Exception on resultset close : "
				+ sqlX.getErrorCode() + " : " + sqlX.getMessage());
			}
			finally {
			    m_rs = null;
			}
			
			try {
			    //
			    // close the statement if it is open
			    //
			    if(null != m_dbstmt)
				m_dbstmt.close();
			    m_dbstmt = null;
			    return false;
			}
			catch(java.sql.SQLException sqlX) {
			    dbp("AmbrySQLResult: sql Exception on query : "
				+ sqlX.getErrorCode() + " : " + sqlX.getMessage());
			    throw new DBXSQLException('S',
				"0", sqlX);
			}
		    } else {
			// clear the remaining slots, rowCount keeps the number of rows read
			for (int i = rowCount; i < m_curPartialRows.length; i++)
			    m_curPartialRows[i] = null;
			// A short final chunk is left in place; rowCount keeps the real number of rows so the
			// query is built for exactly that many.
			break;
		    }
		}
		rowCount++;
	    }
	} else {
	    // With no upstream source, only a single synthetic empty row is ever produced. A second
	    // call finds slot 0 filled and reports the end.
	    if (m_curPartialRows[0] != null)
		return false;
	    m_curPartialRows[0] = new AmbryResultRow((AgUser)m_ap.getPrincipal(),
		m_selectRowInfo.size());
	}
        //
        // need to change to data connection to associated
        // connection for this database
        //
        if(queryString == null) {
	    // A null query means the row comes only from the partial rows, so no database work is
	    // done.
	    return true;
	}
	try {
	    if (m_dbConn == null)
		m_dbConn = m_webbase.getDataConnForSession(m_ap);
	    if(m_dbstmt == null) {
		// The first statement covers rowCount upstream rows at once, and that SQL is cached so
		// full-size chunks later can reuse it.
		if (m_XdbJoinOptimize && rowCount > 1)
	    		m_optimizedQueryString = queryString = m_sqlUnit.getOptimizedSelect(rowCount);
        	releaseDBObjects(false);
		prepareNewStmt(queryString);
	    }
	    else if (m_XdbJoinOptimize) {
    		// A full chunk reuses the prepared statement and the cached SQL. A smaller final chunk
    		// needs different SQL, so a new statement is prepared for it.
    		if (rowCount < g_xdbChunkSize) {
            	releaseDBObjects(false);
	    		if (rowCount > 1)
	    			queryString = m_sqlUnit.getOptimizedSelect(rowCount);
				prepareNewStmt(queryString);
    		}
    		else
    			queryString = m_optimizedQueryString;
	    }

	    // Now do the requested operation
	    dbp("AmbrySQLResult: database: " + m_webbase.getDBName()
		+ " preparing to execute query:\n" + queryString);

	    // bind vars
	    int[] colBinds = m_sqlUnit.getColBinds();
	    int bindNumb = 1;  // position counter
	    if (colBinds != null) {
		// Placeholders are numbered from 1 in row-major order, row by row and then column by
		// column, and this order must match the order in which the optimized select lists them.
		for (int k = 0; k < rowCount; k++) {
		    for (int i = 0; i < colBinds.length; i++) {
			Object obj
			    = m_curPartialRows[k].getData(colBinds[i]);
			if (obj instanceof String)
			    m_dbstmt.setString(bindNumb++, (String)obj);
			else
			    m_dbstmt.setObject(bindNumb++, obj);
		    }
		}
	    }

	    m_rs = m_dbstmt.executeQuery();

	} catch (java.sql.SQLException ex) {
	    //
	    // SQL exceptions that are generated are logged
	    //
	    if(m_dbConn != null) {
		// The connection is told about the error before it is released, so the pool can mark it as
		// bad.
		m_dbConn.notifyError(ex);
		releaseDBObjectsIgnoreExceptions(true);
	    }
	    dbp(m_webbase.getDBName() + " sql exception on query: " + ex);
	    throw new DBXSQLException('S',
		"0", ex);
	}
	Debug.endFunc("AmbryResult::startNextQuery");
	return true;
    } // startNextQuery

    /**
     * This is the framework method that shall implement the next row for this
     * result object, done like this, subclasses of this class can easily
     * intercept data before being returned with a super call
     *
     * This method synchronizes on this pointer so that only one thread
     * can call this method on a single object
     *
     * @return the next row if requested else null to mark the end of rows.
     *
     * @throws AmbryException
     *      thrown if there is a problem finding or creating the next row
     */
    synchronized AmbryResultRow getNextRow()
    throws AmbryException {
	Debug.startFunc("AmbryResult::getNextRowInternal");
	//
	// next select to execute against database
	//
	String queryString = null;
	AmbryResultRow thisPartialResultRow = null;

	if (m_endOfRows)
	    return null;

	queryString = m_sqlUnit.getSql();

	//
	// we are going to loop until we get a valid row or run out of results
	//
	try {
	    // Loops until a row passes the where-clause validation expressions. An exhausted result
	    // set moves on to the next chunk of upstream rows.
	    while(true) {
		//
		// if the query has not been started on the database yet,
		// start the next one
		//
		if(! m_startedQuery) {
		    //
		    // check for the next query with startNextQuery
		    //
		    // this is where we fill up m_curPartialRows completely
		    //
		    if (!startNextQuery(queryString)) {
			m_endOfRows = true;
			releaseDBObjects(true);
			return null;
		    }
		}
		
		//
		// check query result to see if we have more stuff coming from the
		// db
		//
		if (queryString != null) {
		    // One result-set row can merge with several partial rows, and the cursor marks the
		    // next partial row to try before another result-set row is fetched.
		    if(m_startedQuery && m_partialResultCursor
			< m_curPartialRows.length) {
			//
			// if we have a result from the result set already we
			// build a row
			//
			thisPartialResultRow = buildNewRow();
		    } else {
			thisPartialResultRow = null;
		    }
		    //
		    // otherwise fetch the next row from the result set and
		    // merge it into m_curPartialRows from the start
		    //
		    if(thisPartialResultRow == null) {
			m_partialResultCursor = 0;
			m_fields = null;

			if (!m_rs.next()) {
			    // Only the cursor and statement are closed here; the connection is kept for the
			    // next chunk's query.
			    releaseDBObjects(false);
			    m_startedQuery = false;
			    continue;
			}
			m_startedQuery = true;
			thisPartialResultRow = buildNewRow();
    		}
    	}
		else
		    thisPartialResultRow = (AmbryResultRow)m_curPartialRows[0].clone();
		//
		// before we leave we want to run validation expressions, here we
		// have the row in result object format
		//
		if(thisPartialResultRow.checkValidationExpressions(
		    m_sqlUnit.getWhere()) == true)
		    break;
	    } // while(true)
	} catch(DBXSQLException sqlX) {
	    //
	    // close everything in the custody of this object
	    //
	    dbp("AmbrySQLResult: sql Exception on query : "
		+ sqlX.getErrorCode() + " : " + sqlX.getMessage());
	    // Any failure returns the connection as well, leaving the object with no database
	    // resources held before the error reaches the caller.
	    releaseDBObjectsIgnoreExceptions(true);
	    throw sqlX;
	} catch(java.sql.SQLException sqlX) {
	    //
	    // close everything in the custody of this object
	    //
	    dbp("AmbrySQLResult: sql Exception on query : "
		+ sqlX.getErrorCode() + " : " + sqlX.getMessage());
	    releaseDBObjectsIgnoreExceptions(true);
	    throw new DBXSQLException('S',
		"0", sqlX);
	} catch(AmbryException e) {
		releaseDBObjectsIgnoreExceptions(true);
		throw e;
	}
	Debug.endFunc("AmbryResult::getNextRowInternal");
	return thisPartialResultRow;
    } // getNextRow

	private void prepareNewStmt(String queryString) throws java.sql.SQLException {
		m_dbstmt = m_dbConn.prepareStatement(queryString);
		
        // Try to request that drivers return all the data
        // from blobs and texts at once
       try   {
	        // Some drivers reject this setting, and that failure is ignored so the statement can
	        // still be used with the driver's own limit.
	        m_dbstmt.setMaxFieldSize(Integer.MAX_VALUE);
        } catch(java.sql.SQLException sqx) {
           // Ignore this
        }
	}

    /**
     * This is a private worker method which creates computational fields from
     * a result set and then used to build the client core in the suite of rows
     * returned by the AmbryResult
     *
     * @return the merged partial result row, or null if none is left.
     *
     */
    private AmbryResultRow buildNewRow()
    throws AmbryException, DBXSQLException {
        AmbryResultRow     thisPartialResultRow = null;

        // The row wrapper is built once per result-set row, and m_fields is cleared whenever a new
        // row is fetched.
        if(null == m_fields) {
            //
            // we use a cursor to indicate where the next field to be processed
            // is
            //
            m_fields = new AmbrySQLResultRow((AgUser)m_ap.getPrincipal(), m_resultSetRowInfo, m_rs, m_dbConn, m_qgen);
            
	   		// If we have been asked to convert any of the output data types
	   		// do it now and save some time later on
	   		m_fields.convertRowDataTypes(m_resultSetRowInfo);
        }
	

        thisPartialResultRow = m_fields.mergeToResultRow(m_curPartialRows, m_sqlUnit.getColIds(), m_sqlUnit.getColBound(), m_sqlUnit.getColBinds(), m_partialResultCursor);
	// The merge moves the cursor forward, and the new position decides whether getNextRow merges
	// again or fetches the next row.
	m_partialResultCursor = m_fields.getPartialResultCursor();
        return thisPartialResultRow;
    } // buildNewRow

    private static void dbp(String message) {
        if(AmbryWebbase.getSQLDebug() > 0)
            System.out.println( message);
    }

} // AmbrySQLResult
