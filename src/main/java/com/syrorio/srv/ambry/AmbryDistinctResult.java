package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.util.Hashtable;

/**
 * An object of this class is a SELECT DISTINCT result of a 
 * database query.  It has to remember all data rows which have already
 * been processed, so the rows can be discarded if they are duplicates.
 * This memory may be very large.
 */

public class AmbryDistinctResult extends AmbryResult
{
    /** initial capacity guess for the table of rows already seen */
    private static final int g_rowCountGuess = 100;
    
    /**
     * The keys are client-form rows, so duplicate detection depends on AmbryResultRow equals and
     * hashCode. The table grows by one entry per distinct row.
     */
    private Hashtable m_allRows = new Hashtable(g_rowCountGuess);
    
    
    /** constructor - set up the buffer */
    AmbryDistinctResult(AmbryResult prevResult,
            AgiSession ap, SqlUnit sqlUnit, AmbryRowInfo selectRowInfo,
            AmbryRowInfo clientRowInfo, int bufferRows)
    {
        super(prevResult, ap, sqlUnit, selectRowInfo, clientRowInfo,
                    bufferRows);
    }
    
    
    /**
     * Get the next row.
     * This method makes sure that for a "distinct" query, the result
     * set never contains duplicate rows.
     * This implementation may be very expensive, since it requires
     *		saving every row retrieved.
     *
     * This method will yield null (repeatedly) when there are no more rows.
     *
     * @return the next row in the result set (null means no more rows)
     */
    AmbryResultRow getNextRow()  throws AmbryException
    {
        // With no previous result, the end is marked, so this call and every later one returns
        // null.
        if (null == m_prevResult) 
        {
            // An error occurred.
            m_endOfRows = true;
            return null;
        }
        AmbryResultRow row = null;
        while (!m_endOfRows) 
        {
            // The loop ends only by break or by m_endOfRows, so a null from here must come with
            // m_endOfRows set.
            row = super.getNextRow();
            if (null == row) 
            {
                // null row - end of query
                continue;
            }
            // Rows are compared in client form: two select rows that differ only in columns
            // missing from the client row count as duplicates.
            AmbryResultRow clientRow = convertSelectToClientRow(row);
            // this will return NULL if it's a new entry, otherwise,
            // clientRow is a duplicate row (in SELECT DISTINCT queries)
            if (null == m_allRows.put(clientRow, Boolean.TRUE)) 
            {
                break;
            } 
            // else	we got a duplicate, so just ignore it and
            // continue
        }
        if (m_endOfRows)
        {
            // Later calls skip the loop because m_endOfRows is set, so the cleared table is never
            // used again.
            m_allRows = null; // save memory at the end
        }
        // The select-form row is returned. Its client-form copy only serves as the key.
        return row;
    }
}
