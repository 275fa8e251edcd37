package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchException;
import com.syrorio.srv.sql.AgConnection;

import java.sql.SQLException;

/**
 * Full Text Indexing helper.
 */
public class AgFTIndex {
	
	/** no fulltext indexing action required */
	public static final int FT_OK = 0;
	
	/** new fulltext indexing required */
	public static final int FT_Create = 1;

	//
	// Public methods
	//
	
	/**
	 * Determine if an index is required (actually, if FT searching is turned on) for this table schema (as per the
	 * "!TxtSrchCols" property).
	 * @param tableSchema the table's schema.
	 * @param bdel If ZERO length then remove property and indicate ft is squashed
	 * @return true if full text indexing is turned ON
	 */
	public static boolean ftIdxOn(AgMetaData tableSchema, boolean bdel) {

		// A missing "!TxtSrchCols" property means full text searching is off.
		int propIdx = tableSchema.getIndex("!TxtSrchCols");
		if (-1 != propIdx) {

			Object o = tableSchema.getValue(propIdx);

			if (o instanceof String) {
				String s = (String) o;

				// An empty string value counts as off; with bdel set the property is also removed
				// from the schema, so this call mutates tableSchema.
				if (s.length() == 0) {
					if (bdel)			// requested that now ZERO length ft is to be actively removed from schema
						tableSchema.deleteIndex(propIdx);
					return false;
				}
			}
			// Any non-String value, or a non-empty String, counts as on.
			return true;
		}
		return false;
	}
	/**
	 * Determine if fulltext indices are to be deleted
	 * When updating the schema check when ft is to be deleted 
	 * @param curMeta current schema.
	 * @param newMeta updated schema.
	 * @return true if full text indices are to be deleted
	 */	
	public static boolean dropIndices(AgMetaData curMeta, AgMetaData newMeta) {
		// bdel is false on both checks so comparing the schemas never changes either one.
		return ftIdxOn(curMeta, false) && 	// if ft indices are turned on in current schema
			!ftIdxOn(newMeta, false);		// and turned OFF in new schema and delete indices
	}	
	/**
	 * Creates full text indices for a table if required.
	 * @param dbConn active database connection
	 * @param tableMeta the tables schema.
	 * @return true if indices were created.
	 * @throws SQLException if SQL exception occurs
	 */
	public static boolean create(AgConnection dbConn, AgMetaData tableMeta) throws SQLException, FullTextSearchException {
		String dbName = dbConn.getDBEnv().getDBName();
		// if full text indexing turned on, create a table to hold text, rowkey and colmetaindex
		if (ftIdxOn(tableMeta, true)) {
			// createFromMeta may return null, in which case nothing is created and false is
			// returned.
			FullTextSearch ft = FullTextSearch.createFromMeta(tableMeta, dbName);

			if (ft == null) {
				return (false);
			}

			// The index table is created before the table is registered and indexed with the
			// indexer.
			ft.createIndexTable();
			FullTextIndexer.tableAdd(tableMeta, dbName);
			FullTextIndexer.tableIndex(tableMeta, dbName);
			
			return (true);
		}
		return (false);
	}

	/**
	 * Drop an actual full text index for a table, if required.
	 * @param dbConn active database connection
	 * @param tableMeta the tables schema
	 * @throws SQLException
	 */
	public static void drop(AgConnection dbConn, AgMetaData tableMeta) throws SQLException, FullTextSearchException {
		
		String dbName = dbConn.getDBEnv().getDBName();
		// drop index table if exists
		if (ftIdxOn(tableMeta, true)) {

			// Only when a search object can be built is the table removed from the indexer and its
			// index table dropped.
			FullTextSearch ft = FullTextSearch.createFromMeta(tableMeta, dbName);

			if (ft != null) {
				FullTextIndexer.tableRemove(tableMeta, dbName);
            	try {
            		ft.removeIndexTable();
				} catch (FullTextSearchException nfe) {
					// failures removing the index table are ignored
				}
			}
		}
	}
	/**
	 * Creates full text indices for a table if necessary or drop indices.
	 * If there is a difference then re-create indices.
	 * @param dbConn  current connection.
	 * @param curMeta current schema.
	 * @param newMeta updated schema.
	 * @throws SQLException if SQL exception occurs
	 */
	public static int alter(AgConnection dbConn, AgMetaData curMeta, AgMetaData newMeta) throws SQLException, FullTextSearchException {

		// determine if fulltext index needs to be updated
		int action = FT_OK;

		// Fulltext index currently on ?
		boolean bFTold = ftIdxOn(curMeta, false);
		// The new schema is checked with bdel true, so an empty property is stripped from newMeta
		// here.
		boolean bFTnew = ftIdxOn(newMeta, true);

		if (bFTold) {
			if (!bFTnew) {
				// delete ft index
				drop(dbConn, curMeta);
			} else {
				// When both schemas have indexing on but differ, the old indices are dropped and
				// FT_Create tells the caller to rebuild.
				if (!FullTextSearch.compare(newMeta, curMeta)) {
					drop(dbConn, curMeta);
					action = FT_Create;
				}
			}
		} else {
			if (bFTnew) {
				// Creation is not done here; the caller acts on the returned FT_Create.
				action = FT_Create;
			}
		}

		return action;
	}
}
