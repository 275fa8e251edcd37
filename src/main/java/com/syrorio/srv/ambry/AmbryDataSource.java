/*
 * Serves rows of an AmbryDataSet to one session. It prepares and starts an AmbryResult lazily on
 * the first read and drops it when the query changes or the source is closed. Query terms,
 * order-by terms and the fetch-ahead count are kept here and passed to prepareQuery each time a
 * result is built. A timer from the webbase's result timer manager is armed after each query start
 * and each batch handed out, and cleared when the next read begins. If it fires first, the result
 * is closed and a timeout exception is saved; getNextRows and checkException then throw it until
 * startNewQuery clears it.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoResultTimeoutException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgoSessionStats;

import java.util.Date;
import java.util.Enumeration;

public class AmbryDataSource implements AgiDataSource, AgiTimerHandler {

    /**
     * Shared placeholder that the first two constructors use as the band descriptor when no
     * dataset is given.
     */
    static final DummyBandDescriptor g_dummyBandDesc =
            new DummyBandDescriptor();

    /**
     * The fetch-ahead count is also kept as the base that startNewQuery restores when it is passed
     * -1. Distinct and the client row limit come from the dataset.
     */
    public AmbryDataSource( AmbryDataSet dataSet,
                         AgiSession ap,
                         String queryTerms,
                         String orderByTerms,
                         int fetchAheadCount ) throws AmbryException {
        m_dataSet = dataSet;
        m_access = ap;
        m_queryTerms = queryTerms;
        m_orderByTerms = orderByTerms;
        m_baseFetchAheadCount = fetchAheadCount;
        m_fetchAheadCount = fetchAheadCount;
        m_savedException = null;

        // Without a dataset no timer manager is set, so setTimeout does nothing and the timeout
        // stays 0.
        if( m_dataSet != null )
        {
            m_resultTM = (m_dataSet.getWebbase()).getResultTM();
            m_resultTimeout = (m_dataSet.getWebbase()).getResultTimeout();
            m_bandDesc = m_dataSet;
            m_distinct = m_dataSet.getDistinct();
            m_maxClientRows = m_dataSet.getMaxClientRows();
        } else {
            m_bandDesc = g_dummyBandDesc;
        }
    }

    /**
     * Same as the first constructor, except distinct and the client row limit come from the caller
     * instead of the dataset.
     */
    public AmbryDataSource( AmbryDataSet dataSet,
                         AgiSession ap,
                         String queryTerms,
                         String orderByTerms,
                         int fetchAheadCount,
                         boolean distinct,
                         int maxClientRows) throws AmbryException {
        m_dataSet = dataSet;
        m_access = ap;
        m_queryTerms = queryTerms;
        m_orderByTerms = orderByTerms;
        m_baseFetchAheadCount = fetchAheadCount;
        m_fetchAheadCount = fetchAheadCount;
        m_savedException = null;
        m_distinct = distinct;
        m_maxClientRows = maxClientRows;

        if( m_dataSet != null )
        {
            m_resultTM = (m_dataSet.getWebbase()).getResultTM();
            m_resultTimeout = (m_dataSet.getWebbase()).getResultTimeout();
            m_bandDesc = m_dataSet;
        } else {
            m_bandDesc = g_dummyBandDesc;
        }
    }

    /**
     * Needs a non-null dataset. A null result from prepareQuery becomes a DownloadNoQuery error.
     * Otherwise the query is started, counted as one SQL query on the session, and timed.
     */
    private void initFetchResult() throws AmbryException {
        m_result =
            m_dataSet.prepareQuery( m_access,
                                  m_queryTerms,
                                  m_orderByTerms,
                                  m_fetchAheadCount, 
                                  m_distinct,
                                  m_maxClientRows
                                  );

        if( m_result == null ) {
            throw new AmbryException( ( Throwable ) null,
                                 AmbryRsrc.getIC(),
                                 AmbryRsrc.DownloadNoQuery,
                                 ( String ) null,
                                 ( String ) null );

        }

        m_result.startQuery();
        m_access.incStat( AgoSessionStats.SQL_QUERY );

        setTimeout( m_resultTimeout );
    }

    // starts the query on first use
    AmbryResult getAmbryResult() throws AmbryException {
        // Later calls reuse the open result until close or startNewQuery sets it back to null.
        if( m_result == null ) {
            initFetchResult();
        }
        return m_result;
    }

    /**
     * Sets only the dataset and session. Timer manager, fetch-ahead counts, distinct and row limit
     * keep their defaults (null, 0, false), and the band descriptor is the dataset itself.
     */
    public AmbryDataSource( AmbryDataSet dataSet,
                           AgiSession ap ) {
        m_dataSet = dataSet;
        m_access = ap;
        // don't create a result or anything -- don't want them all created
        m_bandDesc = m_dataSet;
    }

    void saveException( AgoApiException ex ) {
        m_savedException = ex;
    }

    public void setDataRowFactory( AgiDataRowFactory rowFactory ) {
        m_rowFactory = rowFactory;
    }

    /**
     * Calling close twice is harmless because the result is nulled. A saved exception is kept.
     */
    public void close() {
        if( m_result != null ) {
            m_result.close();
            m_result = null;
        }
        clrTimeout();
    }

    /**
     * A null argument keeps the current term and "" clears it. For example ("", null, -1) drops
     * the query terms, keeps the ordering and resets fetch-ahead to the base. The open result is
     * closed, and the next read builds a new one.
     */
    public void startNewQuery( String newQuery,
                               String newOrderBy,
                               int fetchAheadCount )
        throws AgoApiException
    {
        if( m_dataSet == null ) {
            throw new AgoUnrecoverableSystemException( ( Throwable ) null,
                                                  AmbryRsrc.getIC(),
                                                  AmbryRsrc.DataSourceNoDataset );
        }

        // Clearing this here is the only way a timeout saved by handleTimerEvent stops being
        // rethrown.
        m_savedException = null;

        if( newQuery != null || newOrderBy != null ) {
            if( newQuery != null ) {
                if( newQuery.equals( "" ) )
                    m_queryTerms = null;
                else
                    m_queryTerms = newQuery;
            }

            if( newOrderBy != null ) {
                if( newOrderBy.equals( "" ) )
                    m_orderByTerms = null;
                else
                    m_orderByTerms = newOrderBy;
            }
        }

        // -1 means "go back to the count given at construction".
        if( fetchAheadCount == -1 ) {
            m_fetchAheadCount = m_baseFetchAheadCount;
        }
        else {
            m_fetchAheadCount = fetchAheadCount;
        }

        if( m_result != null ) {
            m_result.close();
            m_result = null;
        }
    }

    /**
     * Keeps terms and the current fetch-ahead count but forces a fresh result on the next read.
     */
    public void reQuery() throws AgoApiException {
        startNewQuery( null, null, m_fetchAheadCount );
    }

    public void reQueryIfClosed() throws AgoApiException {
        // With no dataset this does nothing, where startNewQuery would throw.
        if( m_result == null && m_dataSet != null ) {
            startNewQuery( null, null, m_fetchAheadCount );
        }
    }

    public AgiBandDescriptor getBandDescriptor() {
        return m_bandDesc;
    }

    public boolean readOnly() {
        // A source without a dataset reports itself writable.
        if( m_dataSet == null )
            return false;
        else
            return m_dataSet.getReadOnly();
    }

    public Enumeration getNextRows(int count)
        throws AgoEndOfRowsException, AgoApiException
    {
        // The pending timer is cleared first, so the caller's work on this batch is not timed.
        clrTimeout();

        // The saved exception is not cleared here, so every later read throws it again until
        // startNewQuery runs.
        if( m_savedException != null )
            throw m_savedException;
        else {
            if( m_result == null && m_dataSet != null ) {
                try {
                    initFetchResult();
                } catch( AmbryException ex ) {
                    // Lets the checked AmbryException leave through a method declared with
                    // AgoApiException.
                    throw new AmbryWrapperException( ex );
                }
            }

            if( m_dataSet != null && m_result != null )
            {
                if( m_rowFactory == null ) {
                    throw new AgoUnrecoverableSystemException( ( Throwable ) null,
                        AmbryRsrc.getIC(), AmbryRsrc.DataSourceNoRowFactory );
                } else {
                    // The enumeration reads through this source, so it needs the row factory
                    // checked just above.
                    Enumeration res = new ResultRowEnumeration( this, count );
                    // Rearming after the batch makes the timeout measure the gap until the next
                    // read or check.
                    setTimeout( m_resultTimeout );
                    return res;
                }
            }
            else
            {
                throw new AgoUnrecoverableSystemException( ( Throwable ) null,
                    AmbryRsrc.getIC(), AmbryRsrc.DataSourceNoDataset );
            }
        }
    }

    public AgiDataUpdateRequest prepareUpdateRequest() throws AgoApiException {
        // Only a read-only dataset is refused; a null dataset still gets an update request.
        if( m_dataSet != null && m_dataSet.getReadOnly())
        {
            throw new AgoUnrecoverableSystemException( ( Throwable ) null,
                AmbryRsrc.getIC(), AmbryRsrc.DataSourceReadonly );
        }
        return new AmbryUpdateRequest( this, m_access );
    }

    /**
     * Checks the saved exception first, then the open result's own error. The timer is cleared
     * only when something is thrown.
     */
    public void checkException() throws AgoApiException {
        if( m_savedException != null ){
            clrTimeout();
            throw m_savedException;
        }

        try {
            if( m_result != null )
                m_result.checkException();
        } catch( AmbryException e ) {
            clrTimeout();
            throw new AmbryWrapperException( e );
        }

    }

    AmbryDataSet getDataSet() {
        return m_dataSet;
    }

    AgiSession getSession() {
        return m_access;
    }

    AgiDataRowFactory getRowFactory() {
        return m_rowFactory;
    }

    /**
     * Runs on the timer manager's side and shares this object's monitor with setTimeout and
     * clrTimeout. If the result is already closed, nothing is saved. The dataset is non-null here
     * because timers are only registered when one was given.
     */
    public synchronized void handleTimerEvent( Object data, long time ) {

        //  If we've timed out, close the result and save a timeout
        //  exception for the next reader.

        if( m_result != null) {
            close();
            AgoResultTimeoutException ex =
                       new AgoResultTimeoutException( ( Throwable ) null,
                                                 AmbryRsrc.getIC(),
                                                 AmbryRsrc.DataSourceResultTimeout,
                                                 Integer.toString(m_resultTimeout),
                                                 null );
            m_dataSet.getWebbase()
                        .logExceptionMsg( new Date( ),
                                          ex,
                                          "A data source timeout occurred",
                                          m_access );
            saveException( ex );
        }
        // The fired handle is forgotten so a later clrTimeout does not recall it.
        m_resultTimer = null;
    }

    /**
     * Any pending timer is recalled before a new one is registered, so at most one is live.
     * Seconds become milliseconds: 30 registers 30000.
     */
    private synchronized void setTimeout( int sec ) {
        if( m_resultTM != null ) {
            if( m_resultTimer != null ) {
                m_resultTM.recallTimer(m_resultTimer);
                m_resultTimer = null;
            }
    
            //  If a 0 timeout is specified for resultTimeout, don't register
            //  a timer at all.
    
            if( sec > 0 ) {
                m_resultTimer = m_resultTM.registerTimer(sec * 1000, this, null);
            }
        }
    }

    /**
     * Unlike setTimeout this does not check the manager, relying on a handle existing only when a
     * manager issued it.
     */
    private synchronized void clrTimeout() {
        if( m_resultTimer != null ) {
            m_resultTM.recallTimer( m_resultTimer );
            m_resultTimer = null;
        }
    }

    private String              m_queryTerms;
    private String              m_orderByTerms;
    private AmbryDataSet      m_dataSet;
    AgiSession                  m_access;
    AgiDataRowFactory           m_rowFactory;
    private AgiBandDescriptor  m_bandDesc;
    private AmbryResult       m_result;
    /**
     * Count from construction, restored when startNewQuery gets -1.
     */
    private int                 m_baseFetchAheadCount;
    private int                 m_fetchAheadCount;
    /**
     * Set by the timer handler; thrown by getNextRows and checkException until startNewQuery
     * clears it.
     */
    private AgoApiException    m_savedException;
    private AgTimerManager    m_resultTM;
    private int                 m_resultTimeout;
    /**
     * Opaque handle from registerTimer, needed to recall the timer.
     */
    private Object              m_resultTimer;
    private boolean             m_distinct;
    private int                 m_maxClientRows;

}
