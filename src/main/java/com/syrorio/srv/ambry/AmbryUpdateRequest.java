/*
 * Turns insert, delete, publish and update rows into statement objects and runs them in one
 * transaction against one database connection. Each createUpdateRow call first binds the request
 * to the data set's webbase. The connection, query generator and prepared-statement cache taken
 * from that webbase are shared by every statement the request builds. With no session or
 * transaction-manager transaction, beginTransaction fires before-table listeners for the tables
 * the pending rows touch and starts a local transaction. commitTransaction or abortTransaction
 * then ends it and reports the outcome to the same tables, using the progress saved at the start.
 * close releases the statements, the pending rows and the connection.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiTransactionHandle;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataUpdateRequest;
import com.syrorio.rt.util.AgoDataUpdateRow;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTable;
import com.syrorio.srv.api.AgoSessionStats;
import com.syrorio.srv.busobj.TableEventProgress;
import com.syrorio.srv.busobj.TableListenerSet;
import com.syrorio.srv.busobj.TransactionAbortedException;
import com.syrorio.srv.dbutil.ConvertInfo;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.transaction.Transaction;

public class AmbryUpdateRequest extends AgoDataUpdateRequest {

    static final String g_nullUserKey = "NoKey";

    /* Constants */

    private static final int g_defaultChildren = 5;

    /**
     * Class-wide counter; each constructor copies its current value into m_tid and then increments
     * it.
     */
    private static volatile int g_transactionId = 0;

    /* Instance variables */

    protected AmbryDataSet m_dataSet;

    /**
     * Session that supplies the principal handed to each statement, the stats counters, the server
     * used to look up the database, and possibly the enclosing transaction.
     */
    protected AgiSession m_access;

    /**
     * Null until the first setPrimaryWebbase call borrows it from the webbase; close hands it back
     * and sets it to null again.
     */
    protected AgConnection m_dbConn;

    protected AmbryWebbase m_primaryWebbase;

    /**
     * Prepared statements shared by every statement object this request creates;
     * releasePreparedStatements closes them all and sets the field to null.
     */
    protected Hashtable m_stmtCache;

    /**
     * Set together with m_dbConn on the first setPrimaryWebbase call and passed to every statement
     * built afterwards.
     */
    protected AgiSqlQGenerator m_qgen;

    /**
     * Id passed to fireBeforeTableListeners for each touched table in beginTransaction.
     */
    private int m_tid;

    /**
     * Non-null when the session or the transaction manager already had a transaction; begin,
     * commit and abort then skip the listeners and the local commit or rollback.
     */
    private Transaction m_trans;

    AmbryUpdateRequest(
                       AmbryDataSource dataSource,
                       AgiSession ap) {
        super(dataSource.getRowFactory());
        m_dataSet = dataSource.getDataSet();
        m_access = ap;
        m_dbConn = null;
        m_primaryWebbase = null;
        m_stmtCache = new Hashtable();
        m_qgen = null;
        m_tid = g_transactionId++;
        try {
            // The session's transaction is preferred, with the transaction manager's as fallback;
            // an exception from either lookup is ignored and leaves m_trans null, which selects
            // the local-transaction path.
            m_trans = ap.getTransaction();
            if (m_trans == null) {
                m_trans = AgTransactionManager.getTransactionManager()
                                              .getTransaction();
            }
            AmbryThread.setCurrentTransaction(m_trans);
        } catch (Exception x) {
        }
    }

    /**
     * The first call fixes the webbase and borrows its connection and query generator. Later calls
     * with the same webbase do nothing, and a different webbase throws, so all rows of one request
     * must come from one database.
     */
    protected void setPrimaryWebbase(AmbryWebbase webbase)
                    throws AgoApiException {
        try {
            if (m_primaryWebbase == null) {
                m_primaryWebbase = webbase;
                m_dbConn = m_primaryWebbase.getDataConn();
                m_qgen = PvDatabase.getQueryGenerator(m_dbConn);
            } else if (m_primaryWebbase != webbase) {
                // Attempt to update across two different data bases.
                throw new AgoUnrecoverableSystemException(null, AmbryRsrc.getIC(),
                                                          AmbryRsrc.UpdateRequestCrossDBTrans,
                                                          m_primaryWebbase
                                                              .getDBName(),
                                                          webbase.getDBName());
            }
        } catch (SQLException sX) {
            // An SQL failure while getting the connection or query generator is reported as a
            // database exception carrying the driver's error code and the row key "0".
            AgoSystemDatabaseException ex = new AgoSystemDatabaseException(
                                                                           sX,
                                                                           AmbryRsrc.getIC(),
                                                                           AmbryRsrc.UpdateRequestDatabaseException,
                                                                           sX
                                                                               .getMessage(),
                                                                           null);
            ex.setErrorCode(sX.getErrorCode());
            ex.setRowKey("0");
            throw ex;
        }
    }

    public AmbryWebbase getWebbase() {
        return m_primaryWebbase;
    }

    /**
     * Each pending row analyses itself into tls, which beginTransaction then reads through
     * getTableNames; the cast requires every element of m_updateRows to be an
     * AmbryModifyStatement.
     */
    private void analyseAllUpdates(TableListenerSet tls) {

        int i;
        for (i = 0; i < m_updateRows.size(); i++) {
            AmbryModifyStatement stmt;
            stmt = (AmbryModifyStatement) m_updateRows.elementAt(i);
            stmt.analyseUpdate(tls);
        }
    }

    /**
     * Prepares a value for a column. For a UUID column the value must be a UUID and becomes its
     * string form, with no other step. Otherwise, if convertObjects is set, PvDatabase runs a
     * QUERY_CONVERT_INPUT for the column type, value and width first. In both of those branches a
     * Byte or Short result is widened to Integer, e.g. Short 7 becomes Integer 7 and Byte -3
     * becomes Integer -3.
     */
    public static Object convertInputObject(AgConnection dbConn,
                                            Object value,
                                            AmbryColumnInfo ci,
                                            boolean convertObjects) {
        if (SQLInfo.UUID == ci.getColumnType()) {
            UUID uuid = (UUID) value;
            value = uuid.toString();
        } else if (convertObjects) {
            ConvertInfo cin = new ConvertInfo(ci.getColumnType(), value,
                                              ci.getColumnWidth());
            value = PvDatabase.queryDatabase(dbConn,
                                             AgiSqlQGenerator.QUERY_CONVERT_INPUT,
                                             cin);
            if (value instanceof Byte) {
                // Store byte data types as integers
                value = new Integer(((Byte) value).byteValue());
            } else if (value instanceof Short) {
                value = new Integer(((Short) value).shortValue());
            }
        } else {
            if (value instanceof Byte) {
                // Store byte data types as integers
                value = new Integer(((Byte) value).byteValue());
            } else if (value instanceof Short) {
                value = new Integer(((Short) value).shortValue());
            }
        }
        return (value);
    }

    /**
     * Builds the statement for a single-row command: 'I' insert, 'D' delete, 'P' publish. Each is
     * bound to this request's connection, statement cache and query generator, and it is counted
     * in the session stats only after it is built. 'U' needs both an old and a new row, so it must
     * use the four-argument overload; any other letter is rejected.
     */
    protected AgoDataUpdateRow createUpdateRow(char kind,
                                               AgiDataSource dataSource,
                                               AgiDataRow row)
                    throws AgoApiException {
        AmbryDataSource ds = (AmbryDataSource) dataSource;
        AmbryDataSet dataSet = ds.getDataSet();
        // Must run before any statement is built, because on the first call it fills m_dbConn and
        // m_qgen, which the constructors below receive.
        setPrimaryWebbase(dataSet.getWebbase());

        AgoDataUpdateRow stmt = null;
        switch (kind) {
            case 'I':
                stmt = new AmbryInsertStatement(kind,
                                                dataSource,
                                                (AgUser) m_access.getPrincipal(),
                                                ds.getRowFactory(),
                                                dataSet,
                                                m_dbConn,
                                                row,
                                                m_stmtCache,
                                                m_qgen);
                m_access.incStat(AgoSessionStats.SQL_ROW_INSERT);
                break;
            case 'D':
                stmt = new AmbryDeleteStatement(kind,
                                                dataSource,
                                                (AgUser) m_access.getPrincipal(),
                                                ds.getRowFactory(),
                                                dataSet,
                                                m_dbConn,
                                                row,
                                                m_stmtCache,
                                                m_qgen);
                m_access.incStat(AgoSessionStats.SQL_ROW_DELETE);
                break;
            case 'U':
                throw new IllegalArgumentException("Missing row for UPDATE statement");
            case 'P':
                stmt = new AmbryPublishStatement(kind,
                                                 dataSource,
                                                 (AgUser) m_access.getPrincipal(),
                                                 ds.getRowFactory(),
                                                 dataSet,
                                                 m_dbConn,
                                                 row,
                                                 m_stmtCache,
                                                 m_qgen);
                m_access.incStat(AgoSessionStats.SQL_ROW_PUBLISH);
                break;
            default:
                throw new IllegalArgumentException("Unknown row update command " +
                                                   kind);
        }
        return stmt;
    }

    /**
     * Accepts only 'U'. The update stat is counted before the statement is built, so it still
     * rises if construction throws.
     */
    protected AgoDataUpdateRow createUpdateRow(char kind,
                                               AgiDataSource dataSource,
                                               AgiDataRow oldRow,
                                               AgiDataRow newRow)
                    throws AgoApiException {
        AmbryDataSource ds = (AmbryDataSource) dataSource;
        AmbryDataSet dataSet = ds.getDataSet();
        setPrimaryWebbase(dataSet.getWebbase());
        switch (kind) {
            case 'U':
                m_access.incStat(AgoSessionStats.SQL_ROW_UPDATE);
                return new AmbryUpdateStatement(kind,
                                                dataSource,
                                                (AgUser) m_access.getPrincipal(),
                                                ds.getRowFactory(),
                                                dataSet,
                                                m_dbConn,
                                                oldRow,
                                                newRow,
                                                m_stmtCache,
                                                m_qgen);
            default:
                throw new IllegalArgumentException("Unknown row update command " +
                                                   kind);
        }
    }

    protected AgiTransactionHandle beginTransaction()
                    throws AgoApiException {

        // A request with no rows added yet has no webbase, so the data set given to the
        // constructor supplies it.
        if (m_primaryWebbase == null) {
            if (m_dataSet == null) {
                throw new AgoUnrecoverableSystemException(
                                                          null,
                                                          AmbryRsrc.getIC(),
                                                          AmbryRsrc.UpdateRequestNoDataSet);
            }
            setPrimaryWebbase(m_dataSet.getWebbase());
        }

        //if this is In a transaction, return a new AmbryTransactionHandle
        if (null != m_trans) {
            // Under an existing transaction the handle has no listener set and no full-text
            // request; commitTransaction and abortTransaction return before reading either.
            return new AmbryTransactionHandle(m_dbConn, null,
                                              null);
        }

        try {
            TableListenerSet tls = new TableListenerSet();
            AgiServer server = m_access.getAgiServer();
            AgiDatabase db = server.getDatabase(m_primaryWebbase.getDBName());
            tls.setDatabase(db);

            // Collect the tables touched by the pending updates and
            // notify their before-table listeners.
            analyseAllUpdates(tls);
            Enumeration tableNames = tls.getTableNames();
            while (tableNames.hasMoreElements()) {
                String tableName = (String) tableNames.nextElement();
                AgiTable agiTable = db.getTable(tableName);
                // The progress each table returns is kept under its name, so commit or abort can
                // report the outcome to the same listener run.
                TableEventProgress progress = agiTable.fireBeforeTableListeners(m_tid,
                                                                                m_dbConn);
                tls.saveProgess(tableName, progress);
            }
            //End of Listener call

            // Prepare the full text index request for this transaction.
            AmbryFTIndexRequest ftRequest = new AmbryFTIndexRequest(m_primaryWebbase);

            //if this is not in a transaction manager transaction, start new local transation
            if (null == m_trans) {
                // Reached only with m_trans null, so the local transaction starts here, after
                // every before-table listener has run.
                m_dbConn.startTransaction();
            }
            return new AmbryTransactionHandle(m_dbConn, tls,
                                              ftRequest);
        } catch (SQLException sX) {
            // Unlike the error in setPrimaryWebbase, no row key is set on this exception.
            AgoSystemDatabaseException ex = new AgoSystemDatabaseException(
                                                                           sX,
                                                                           AmbryRsrc.getIC(),
                                                                           AmbryRsrc.UpdateRequestDatabaseException,
                                                                           sX
                                                                               .getMessage(),
                                                                           null);
            ex.setErrorCode(sX.getErrorCode());
            throw ex;
        }
    }

    protected void commitTransaction(AgiTransactionHandle transactionHandle)
                    throws AgoApiException {

        //if this is in a transaction, only release the prepared statements
        if (null != m_trans) {
            //release prepared statements now
            releasePreparedStatements();
            // Under an existing transaction no full-text updates, local commit, SQL_MODIFY stat or
            // listener calls happen here.
            return;
        }

        AmbryTransactionHandle hand = (AmbryTransactionHandle) transactionHandle;
        AgConnection dbConn = hand.getDBConnection();
        TableListenerSet tls = hand.getTableListenerSet();
        AmbryFTIndexRequest ftRequest = hand.getFTIndexRequest();

        try {
            // The full text updates are executed before the commit.
            ftRequest.executeFulltextUpdates();
            // Full-text updates run first, and then the shared statements are closed and the cache
            // field set to null, all before the commit.
            releasePreparedStatements();

            //if this is not in a transaction manager transaction, commit local transation
            if (null == m_trans) {
                // Commits on the connection stored in the handle by beginTransaction.
                dbConn.commitTransaction();
            }
            // Counted only after the commit succeeds; a failure in any earlier step skips the stat
            // and the listeners.
            m_access.incStat(AgoSessionStats.SQL_MODIFY);

            // Inform the successful transaction to the listeners.
            //
            AgiDatabase db = tls.getDatabase();
            Enumeration tableNames = tls.getTableNames();
            while (tableNames.hasMoreElements()) {
                String tableName = (String) tableNames.nextElement();
                AgiTable agiTable = db.getTable(tableName);
                // Each touched table gets the progress saved in beginTransaction, with event code
                // 5.
                agiTable
                    .fireTableListeners(tls.getProgess(tableName),
                                        5,
                                        null);
            }
        } catch (TransactionAbortedException agentX) {
            // A listener's abort is rethrown as an unrecoverable exception, with its details
            // copied in by copyTo.
            AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(
                                                                                     null);
            agentX.copyTo(ex);
            throw ex;
        } catch (SQLException sX) {
            AgoSystemDatabaseException ex = new AgoSystemDatabaseException(
                                                                           sX,
                                                                           AmbryRsrc.getIC(),
                                                                           AmbryRsrc.UpdateRequestDatabaseException,
                                                                           sX
                                                                               .getMessage(),
                                                                           null);
            ex.setErrorCode(sX.getErrorCode());
            throw ex;
        }
    }

    protected void abortTransaction(AgiTransactionHandle transactionHandle)
                    throws AgoApiException {

        //if this is in a transaction, there is nothing to abort here
        if (null != m_trans) {
            return;
        }

        AmbryTransactionHandle hand = (AmbryTransactionHandle) transactionHandle;
        hand.getDBConnection();
        TableListenerSet tls = hand.getTableListenerSet();

        try {
            // Rolls back on this request's own connection, then reports to each touched table with
            // event code 6 and the saved progress.
            m_dbConn.abortTransaction();
            // Inform the failed transaction attempt to listeners.
            AgiDatabase db = tls.getDatabase();
            Enumeration tableNames = tls.getTableNames();
            while (tableNames.hasMoreElements()) {
                String tableName = (String) tableNames.nextElement();
                AgiTable agiTable = db.getTable(tableName);
                agiTable.fireTableListeners(tls.getProgess(tableName),
                                            6,
                                            null);
            }
        } catch (TransactionAbortedException agentX) {
            AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException(
                                                                                     null);
            agentX.copyTo(ex);
            throw ex;
        }
    }

    /**
     * Each step checks or clears its own field, so a second call, such as the one from finalize
     * after an explicit close, only repeats super.close.
     */
    public void close() {
        // Clean up PreparedStatement objects and return the
        // connection to the webbase; do not close it.
        if (m_stmtCache != null) {
            releasePreparedStatements();
        }
        closeModifyStatements();
        if (m_dbConn != null) {
            // m_primaryWebbase is non-null whenever m_dbConn is, because setPrimaryWebbase assigns
            // the webbase before the connection.
            m_primaryWebbase.releaseDataConn(m_dbConn);
            m_dbConn = null;
        }
        super.close();
    }

    /**
     * Closes every pending row statement before the connection goes back to the webbase.
     */
    private void closeModifyStatements() {
        // Close open update records
        if (m_updateRows != null) {
            for (int i = 0; i < m_updateRows.size(); i++) {
                AmbryModifyStatement stmt = (AmbryModifyStatement) m_updateRows
                    .elementAt(i);
                stmt.close();
            }
            // Set to null so a repeated close skips the loop.
            m_updateRows = null;
        }
    }

    protected void releasePreparedStatements() {
        // Clean up PreparedStatement objects; the connection stays open.
        if (m_stmtCache != null) {
            // Close PreparedStatement objects
            Enumeration stmts = m_stmtCache.elements();
            while (stmts.hasMoreElements()) {
                PreparedStatement stmt = (PreparedStatement) stmts
                    .nextElement();
                try {
                    // A failed close is logged through the primary webbase, and the loop goes on
                    // with the remaining statements.
                    stmt.close();
                } catch (SQLException sqlX) {
                    m_primaryWebbase.logExceptionMsg(new Date(), sqlX,
                                                     "PreparedStatement.close failed");

                }
            }
            // Set to null so later calls, including the one in close after a commit, skip the
            // loop.
            m_stmtCache = null;
        }
    }

    /**
     * Runs close when the object is collected, for requests that were never closed explicitly.
     */
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
