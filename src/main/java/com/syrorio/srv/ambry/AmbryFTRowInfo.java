package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchColumn;
import com.syrorio.srv.sqlgen.SqlUnit;

/**
*   Encapsulates information about a Ambry full text search table. 
*/

public class AmbryFTRowInfo extends AmbryTableRowInfo
{
	protected FullTextSearch	m_fullTextSearch;

	
/**
*   Creates an Ambry table row info object.
*
*   @undoc
*/

	AmbryFTRowInfo(FullTextSearch fullTextSearch, AmbryTableRowInfo otherTable)
	{
		// The data source name is the fixed "AGFULLTEXT" and the table name is the index name.
		super("AGFULLTEXT", fullTextSearch.getName());

		m_fullTextSearch = fullTextSearch;
		m_otherTable = otherTable;
		// Links both tables to each other, so getFTWhereClause can reach the source table's names.
		m_otherTable.m_otherTable = this;
	}

/**
*   Returns the key columns used in the fulltext index and search.
*
*   @undoc
*/
	public FullTextSearchColumn [] getFullTextKeyColumns()
	{
		return m_fullTextSearch.getKeyCols();
	}


/**
*   Returns the where clause joining the full text columns with the foreign
*   key columns that are used to query the full text for this table.
*
*   @undoc
*/

	public String getFTWhereClause()
	{

		// The separator is left off after the last key; with no fields the clause is empty.
		int keyLast = m_fields.size() - 1;
		StringBuffer newWhere = new StringBuffer(32);
		for (int keyNo = 0; keyNo < m_fields.size(); keyNo++)
		{
		    // get the key on the from table side
			AmbryColumnInfo foreignKeyColumn = (AmbryColumnInfo) m_fields.elementAt(keyNo);

			// Each key gives "src.table.col=AGFULLTEXT.index.col", for example
			// "db.t.id=AGFULLTEXT.ix.id and db.t.k=AGFULLTEXT.ix.k" for two keys.
			newWhere.append(m_otherTable.m_dataSrcName);
			newWhere.append(".");
			newWhere.append(m_otherTable.m_tableName);
			newWhere.append(".");
			newWhere.append(foreignKeyColumn.getColumnName());

			newWhere.append("=");

			newWhere.append(m_dataSrcName);
			newWhere.append(".");
			newWhere.append(m_tableName);
			newWhere.append(".");
			newWhere.append(foreignKeyColumn.getColumnName());

			if (keyNo < keyLast)
				newWhere.append(" and ");
		}

		return newWhere.toString();
	}


/**
*   @undoc LOWLEVEL_NODOC
*/

	public AmbryResult makeResult(AmbryResult prevResult,
								   AgiSession ap,
	                               SqlUnit sqlUnit,
								   AmbryRowInfo selectRowInfo,
								   AmbryRowInfo clientRowInfo,
								   int bufferRows)
	{
		return new AmbryFTResult(m_fullTextSearch,
								ap,
								sqlUnit,
								selectRowInfo,
								clientRowInfo,
								prevResult,
								bufferRows);
	}


}
