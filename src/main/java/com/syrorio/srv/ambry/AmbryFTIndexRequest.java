package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects per-table index changes during an update and applies them in one pass; tables without
 * full text indexing are ignored on entry.
 */
public class AmbryFTIndexRequest
{
	private AmbryWebbase	m_webbase;
	private AgMetaData		m_DBSchema;
	private Hashtable		m_tableInfo;
	private Hashtable		m_tableForces;
	
	
	
	
	public AmbryFTIndexRequest(AmbryWebbase webbase)
	{
		m_webbase = webbase;
		m_DBSchema = m_webbase.getDBSchema();
		m_tableInfo = new Hashtable();
		m_tableForces = new Hashtable();

	}
	
	public void addIndexRequest(String tableName, String columnName, Object value)
	{
		
		if (!isFullTexted(tableName))
			return;

		Vector fulltextkeys = (Vector) m_tableInfo.get(tableName);
		if (fulltextkeys == null)
		{
			fulltextkeys = new Vector();
			m_tableInfo.put(tableName, fulltextkeys);
		}
		// Stored as flat column/value pairs, so the vector always has even length, for example
		// [col, val, col2, val2].
		fulltextkeys.addElement(columnName);
		fulltextkeys.addElement(value);
		
	}
	
	public void addForceIndexRequest(String tableName)
	{
		if (!isFullTexted(tableName))
			return;
			
		// Only the first request per table is recorded; repeats leave the single TRUE entry in
		// place.
		Boolean force = (Boolean) m_tableForces.get(tableName);
		if (force == null)
		{
			m_tableForces.put(tableName, Boolean.TRUE);
		}
	}
	

	private boolean isFullTexted(String tableName)
	{
		// Get the database schema and make sure the table contains
		// full text indexing.
		if (m_DBSchema != null)
		{
			AgMetaData fulltextMeta = DBDatabase.getTable(m_DBSchema, tableName);
			if (fulltextMeta != null)
				return AgFTIndex.ftIdxOn(fulltextMeta, false);
		}
		// A missing schema or unknown table counts as not full-texted, so requests for it are
		// dropped.
		return false;
	}

	public void executeFulltextUpdates()
	{
		// If we need to reindex a table due to an update,
		// get table name and key values.
		String webbaseName = m_webbase.getDBName();
		for (Enumeration tableNames = m_tableInfo.keys(); tableNames.hasMoreElements();)
		{
			String tableName = (String) tableNames.nextElement();
			Vector fulltextkeys = (Vector) m_tableInfo.get(tableName);
			
			
			
			AgMetaData fulltextMeta = DBDatabase.getTable(m_DBSchema, tableName);

			FullTextSearch fullText = null;
			// When the index cannot be opened, the whole table is reindexed instead of only the
			// changed keys.
			try
			{
				// Try and create an existing fulltext index.
				fullText = FullTextSearch.createFromMeta(fulltextMeta, webbaseName);

				// Get the IDs that need to be re-indexed and call method to update.
				FullTextIndexer.tableIndex(fulltextMeta, webbaseName, fullText.updateValues(fulltextkeys));
			}
			catch (FullTextSearchException e)
			{
				// ft index not created.  reindex the table
				FullTextIndexer.tableIndex(fulltextMeta, webbaseName);
			}
		}
		
		// Now process any ftindex requests
		for (Enumeration tableForceNames = m_tableForces.keys(); tableForceNames.hasMoreElements();)
		{
			// Forced reindexing runs after the incremental updates, so a table in both maps is
			// indexed twice.
			String tableName = (String) tableForceNames.nextElement();
			AgMetaData fulltextMeta = DBDatabase.getTable(m_DBSchema, tableName);
			FullTextIndexer.tableIndex(fulltextMeta, webbaseName, true);
		}
		
	}	
}
