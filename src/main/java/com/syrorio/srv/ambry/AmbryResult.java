/*
 * A result stage in a chain: each instance pulls rows from the previous stage, keeps those that
 * pass the where expressions of its SqlUnit, and narrows them to the client's final columns.
 * Callers read through getNextClientRow, which also enforces an optional row limit. close
 * propagates down the chain so every earlier stage is closed too. Column layouts come from three
 * row infos: the selected columns, the subset the SqlUnit lists as result columns, and the client
 * view.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AGC;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.io.PrintStream;

/**
 *	Result set for SQL query 
 */
public class AmbryResult
{
	/**
	 * Reference to the previous result set the rows are read from.
	 */
    protected AmbryResult m_prevResult;

	/**
	 * The current session
	 */
	protected AgiSession m_ap;
	
	/**
	 * Number of extra buffer rows used at result set creation;
	 */
	protected int m_bufferRows;

    /**
     *	Rows currently read from the previous result set
     */
    protected AmbryResultRow[] m_curPartialRows;

	/**
	 * Set when there are no more rows
	 */
    protected boolean m_endOfRows = false;

    protected SqlUnit 			m_sqlUnit;

	protected AmbryRowInfo 		m_selectRowInfo;
	protected AmbryRowInfo 		m_resultSetRowInfo;
	protected AmbryRowInfo 		m_clientRowInfo;
	protected boolean			m_XdbJoinOptimize;
	private int[]				m_clientRowFilter;
	private int					m_clientRowCount;
	private int					m_maxClientRowCount;
	protected static int		g_xdbChunkSize = 50;
	
	/**
	 * Reads the cross-database join chunk size from the ini setting; a value over 100 is capped at
	 * 100 and an unparsable one keeps the default of 50.
	 */
	static
	{
		String chunkString = AGC.getStringFromIni("com.syrorio.srv.ambry.xdbjoin.chunksize");
		try
		{
			if (chunkString != null)
			{
				g_xdbChunkSize = Integer.parseInt(chunkString);
				if (g_xdbChunkSize > 100)
				{
					g_xdbChunkSize = 100;
				}
			}
		}
		catch (NumberFormatException nfe)
		{
		}
	}
	
    AmbryResult(
    			AmbryResult	  			prevResult,
    			AgiSession    			ap,
    			SqlUnit       			sqlUnit,
    			AmbryRowInfo  			selectRowInfo,
    			AmbryRowInfo 		    clientRowInfo,
    			int           			bufferRows) 
    {
    	Debug.startFunc("AmbryResult::AmbryResult");

		m_ap				= ap;
		m_sqlUnit			= sqlUnit;
		m_selectRowInfo		= selectRowInfo;
		m_clientRowInfo		= clientRowInfo;
		m_prevResult		= prevResult;
		m_bufferRows	    = bufferRows;
		m_clientRowFilter	= m_clientRowInfo.getFinalColumnIDs();
		m_clientRowCount	= 0;
		m_maxClientRowCount = -1;
		
		// Without an SqlUnit or its column ids, the result set layout is the select layout and
		// join optimization stays off.
		int[] rsColIds = null;
		if ((sqlUnit != null) &&
			((rsColIds = sqlUnit.getColIds()) != null))
		{
			m_resultSetRowInfo = m_selectRowInfo.filterColumns(rsColIds);
	    	m_XdbJoinOptimize = sqlUnit.canOptimize();
		}
		else
		{
			m_resultSetRowInfo = m_selectRowInfo;
		}

		// An optimized stage gets room for a chunk of rows; otherwise it gets one slot, which is
		// the only slot getNextRow uses.
		if (m_XdbJoinOptimize)
		{
			m_curPartialRows   = new AmbryResultRow[g_xdbChunkSize];
		}
		else
		{
			m_curPartialRows   = new AmbryResultRow[1];
		}
		Debug.endFunc("AmbryResult::AmbryResult");
    }
    
	public static void setBufferCount(int count)
	{
		AmbryResultBuffer.setBufferCount(count);
	}
		
    
    public void setMaxClientRowCount(int count)
    {
    	m_maxClientRowCount = count;
	}

    public void startQuery()
    {
	}


    /** Close and release resources
     */
    public void close()
    {
    	AmbryResult prevResult = null;
    	// The previous stage is detached under the lock and closed after the lock is released, so
    	// a second close finds nothing to close and the chain is not closed while this monitor is
    	// held.
    	synchronized(this)
		{
			if (m_prevResult != null)
			{
		    	prevResult = m_prevResult;
		    	m_prevResult = null;
			}
	
			m_endOfRows = true;
		}
	
		if (prevResult != null)
		{
			prevResult.close();
		}
    }
    
	private static String[] filterStringArray(String[] objs, int[] filter)
	{
		String[] filteredResult = new String[filter.length];
			
		for (int i = 0; i < filter.length; i++)
		{
				filteredResult[i] = objs[filter[i]];
		}
		return(filteredResult);
	}
    
    AmbryResultRow getNextRow()
	throws AmbryException
    {
		AmbryResult prevResult = m_prevResult;
		if (prevResult != null)
		{
			// Rows failing the where expressions are skipped, and with no SqlUnit every row
			// passes. A missing or exhausted previous stage ends the rows.
			while ((m_curPartialRows[0] = prevResult.getNextRow()) != null)
			{
				if (!(m_sqlUnit != null) ||
					(m_curPartialRows[0].checkValidationExpressions(m_sqlUnit.getWhere())))
				{
					return(m_curPartialRows[0]);
				}
			}
		}

		m_endOfRows = true;
		return(null);
    }
    
    
    public Object[] getNextClientRow()
    throws AmbryException
    {
    	// A negative maximum, including the default -1, disables the limit. With a maximum of 10,
    	// ten rows are returned and the eleventh call closes the chain and throws.
    	if (m_maxClientRowCount >= 0 && m_clientRowCount >= m_maxClientRowCount)
    	{
    		//
    		// Time to quit due to excessive number of rows
    		//
    		close();
    		throw new AmbryTooManyRowsException(
    			null,
    			AmbryRsrc.getIC(),
    			AmbryRsrc.AmbryResultTooManyRows,
    			Integer.toString(m_maxClientRowCount),
    			null);
    	}
    
    	AmbryResultRow returnRow = getNextRow();
    	
    	if (returnRow == null)
    	{
    		return null;
    	}
    	// Only the final client columns are returned, in the order of getFinalColumnIDs.
    	returnRow = returnRow.filterRow(m_clientRowFilter);
    	++m_clientRowCount;
		return returnRow.getObjects();    	
    }
    
    protected AmbryResultRow convertSelectToClientRow(AmbryResultRow row)
    {        
		return (row.filterRow(m_clientRowFilter));
    }

    /** Return the SQL types of the client columns
     */
    public int[] getClientColSQLTypes()
    {
		return (m_clientRowInfo.getColumnTypes());
    }
    
    /** Return the names of the client columns
     */
    public String[] getClientColNames()
    {
		return (m_clientRowInfo.getColumnNames());
    }

    public void checkException()
    throws AmbryException
    {
    }
    
	public void dump(PrintStream out)
	{
		out.print("AmbryResult "+this);
		if (m_endOfRows)
		{
			out.println(" at End of Rows");
		}
		else
		{
			out.println("");
		}
		if (m_prevResult != null)
		{
			m_prevResult.dump(out);
		}
	}
}
