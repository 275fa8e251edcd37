package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchColumn;
import com.syrorio.srv.fulltextsearch.FullTextSearchException;
import com.syrorio.srv.fulltextsearch.FullTextSearchResult;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.sql.SQLException;

/**
*   Encapsulates a full text search result set sequence for an Ambry
*   data source. 
*/

public class AmbryFTResult extends AmbryResult
{
	private FullTextSearch			m_fullText;
	private FullTextSearchResult	m_fullTextResult;
	private int	[]					m_rsColumnTypes = null;

/**
*   Creates result set from a sequential stream of full text search entries.
*/

	AmbryFTResult(FullTextSearch fullText,
				  AgiSession	 ap,
				  SqlUnit		 sqlUnit,
				  AmbryRowInfo	 selectRowInfo,
				  AmbryRowInfo	 clientRowInfo,
				  AmbryResult	 prevResult,
				  int			 bufferRows)
	{
		super(prevResult, ap, sqlUnit, selectRowInfo, clientRowInfo, bufferRows);
		Debug.startFunc("AmbryFTResult::AmbryFTResult");
		m_fullText = fullText;
		m_fullTextResult = null;
		Debug.endFunc("AmbryFTResult::AmbryFTResult");

	}

/**
*   @undoc LOWLEVEL_NODOC
*/

	public synchronized void close()
	{
		// Full text objects are released before the superclass closes the rest of the result.
		releaseFTObjects();
		super.close();
	}

/**
*   @undoc LOWLEVEL_NODOC
*/

	public void finalize() throws Throwable
	{
		super.finalize();
		// Release failures are swallowed, so this stays harmless after close() has already run.
		releaseFTObjects();
	}

	private void releaseFTObjects()
	{
		try
		{
			if (m_fullTextResult != null)
			{
				m_fullTextResult.close();
				m_fullTextResult = null;
			}
		}
		catch (Exception e)
		{
		}
	}

/**
*   @undoc LOWLEVEL_NODOC
*/

	synchronized AmbryResultRow getNextRow() throws AmbryException
	{
		Debug.startFunc("AmbryFTResult::getNextRow");
		AmbryResultRow thisPartialResultRow = null;
		if (m_endOfRows)
			return null;

		try
		{
			// Rows failing the where clause's validation expressions are skipped until one passes
			// or the source runs out.
			do
				if (m_prevResult == null)
					// this is the first result set in the sequence.  fill
					// result rows from query, not a previous result set.
					thisPartialResultRow = nextRowFromQuery();
				else
					// check for the next row in the previous result set
					// that matches the query
					thisPartialResultRow = nextMatchingRow();
			while (	thisPartialResultRow != null &&
					!thisPartialResultRow.checkValidationExpressions(m_sqlUnit.getWhere()));
		}
		catch (AmbryException e)
		{
			// if an exception was encountered, close the result
			// set, so others accessing the data source don't
			// get stuck waiting for it.
			releaseFTObjects();
			// The full text result is released before rethrowing so a failed read does not keep it
			// open.
			throw e;
		}

		Debug.endFunc("AmbryFTResult::getNextRow");
		return thisPartialResultRow;
	}


/**
*   Builds a row of a result set of fields from this table, appending null ("")
*   fields to fill the positions of fields contributed from other tables to this
*   table's join(s).
*
*   Returns null if no more rows are available.
*
*/

	private AmbryResultRow nextRowFromQuery() throws AmbryException
	{
		AmbryResultRow fields = null;

		try
		{
			// The query runs lazily on the first call; later calls keep reading the same result.
			if (m_fullTextResult == null)
			{
				String queryString = m_sqlUnit.getSql();
				// Slot 0 of the shared partial rows is allocated once per query, and every merged
				// row is written into it.
				m_fullTextResult = m_fullText.query(queryString);

				// allocate current ambry result row.
				m_curPartialRows[0] = new AmbryResultRow((AgUser)m_ap.getPrincipal(),
														 m_selectRowInfo.size());
			}

			// Exhaustion closes and clears the result and sets m_endOfRows, so later calls return
			// null without querying again.
			if (!m_fullTextResult.next())
			{
				// end of the line.  close the full text search.
				m_fullTextResult.close();
				m_fullTextResult = null;
				m_endOfRows = true;			// no more rows available
				return null;				// no row.
			}

			// We need to get the correct java types of the key columns
				FullTextSearchColumn[] keyColType = m_fullTextResult.getKeyCols();
				// Key column types are recorded from the result's key columns on each row; no
				// check is made that they agree across rows.
				m_rsColumnTypes = new int[keyColType.length];
				
				// just get types.  will not check for consistency across keys
				for (int i=0; i< keyColType.length; i++)
				{
					m_rsColumnTypes[i] = keyColType[i].getType();
				}

			// create result row and convert
			fields = new AmbryFTResultRow((AgUser)m_ap.getPrincipal(),
											m_resultSetRowInfo, m_fullTextResult);
			fields.convertRowDataTypes(m_resultSetRowInfo);
		}
		catch (FullTextSearchException ex)
		{
			// Both search and SQL failures surface under message 117 with the index name.
			throw new DBXception(ex, AmbryRsrc.getIC(), AmbryRsrc.AmbryFTResultFetchEx, m_fullText.getName(), null);
		}
		catch (SQLException ex)
		{
			throw new DBXception(ex, AmbryRsrc.getIC(), AmbryRsrc.AmbryFTResultFetchEx, m_fullText.getName(), null);
		}

		// now that we have converted a row of data from the database to
		// proper datatypes, merge the data into that shared by all
		// fields in all tables of the select statement.

		return fields.mergeToResultRow(m_curPartialRows,
									   m_sqlUnit.getColIds(),
									   0,
									   null,
									   0);
	}

/**
*   Finds the next row in the previous ambry result in the series that matches the
*   criteria in this table's portion of the where clause.
*
*   Returns null if no more matching rows are found.
*/

	private AmbryResultRow nextMatchingRow() throws AmbryException
	{
		AmbryResultRow partialResultRow = null;
		String queryString = m_sqlUnit.getSql();

		// Each previous-stage row is kept only if its key values match the full text query; this
		// drains the previous result.
		while ((partialResultRow = m_prevResult.getNextRow()) != null)
		{
			// get the key columns for fulltext search
			String[] keyColumns = getKeyColumns(partialResultRow);

			// match
			try
			{
				if (m_fullText.match(queryString, keyColumns))
					return partialResultRow;
			}
			catch (FullTextSearchException ex)
			{
				// Match failures use message 118, with the query text as the second insert.
				throw new DBXception(ex, AmbryRsrc.getIC(), AmbryRsrc.AmbryFTResultMatchEx, m_fullText.getName(), queryString);
			}
		}

		// matched none.  no results found here.
		m_endOfRows = true;			// no more rows available
		return null;				// no row.
	}

/**
*   @undoc LOCAL METHOD
*/
	private String [] getKeyColumns(AmbryResultRow partialResultRow)
	{
		// returns an array of strings from database of the key columns
		// used in matching with a fulltext table.

		int [] colBinds = m_sqlUnit.getColBinds();
		// One string per bound column, in the order of getColBinds(), is passed to the match call
		// as the key.
		String [] resultStrings = new String[colBinds.length];
		for (int i=0; i< resultStrings.length; i++)
		{
			Object o = partialResultRow.getData(colBinds[i]);
			resultStrings[i] = AgConvert.toString(o);


		}
		return resultStrings;
	}
}
