package com.syrorio.srv.fulltextsearch;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Keeps the full-text indexes of the tables of the webbases: it knows which tables are
 * indexed, and writes their index tables from their rows. A table whose rows changed is
 * indexed again when it is next searched (after the change is committed), not while the
 * change is being made.
 */
public class FullTextIndexer
{
	/** the indexed tables, by "database/table" */
	private static Hashtable g_tables = new Hashtable();
	/** the tables to index again before they are searched, by "database/table" */
	private static Hashtable g_pending = new Hashtable();

	private FullTextIndexer()
	{
	}

	private static String key(AgMetaData table, String dbName)
	{
		// The _DbName property wins over the name, and keys are lower case, e.g. "Sales" and
		// "Orders" give "sales/orders".
		return key(dbName, table.getStringValue("_DbName", table.getNameProperty()));
	}

	private static String key(String dbName, String table)
	{
		return (dbName + "/" + table).toLowerCase();
	}

	/** Makes the table one the indexer keeps. */
	public static void tableAdd(AgMetaData table, String dbName)
	{
		g_tables.put(key(table, dbName), table);
	}

	public static void tableRemove(AgMetaData table, String dbName)
	{
		g_tables.remove(key(table, dbName));
		// The table is also dropped from the pending set, so it is not indexed after removal.
		g_pending.remove(key(table, dbName));
	}

	/** Has all the rows of the table indexed again. */
	public static void tableIndex(AgMetaData table, String dbName)
	{
		tableIndex(table, dbName, true);
	}

	/**
	 * Has all the rows of the table indexed again, when full is true, before it is next
	 * searched.
	 */
	public static void tableIndex(AgMetaData table, String dbName, boolean full)
	{
		// With full false, this does nothing.
		if (full)
			g_pending.put(key(table, dbName), table);
	}

	/**
	 * Indexes the table of the search again if that is pending.
	 */
	static void indexIfPending(String dbName, String table)
	{
		// The entry is removed before indexing, so two searches do not both index the table; a
		// failed index is not retried until tableIndex is called again.
		AgMetaData meta = (AgMetaData)g_pending.remove(key(dbName, table));
		if (null != meta)
			index(meta, dbName);
	}

	/**
	 * Indexes all the rows of the table again. Failures are printed; the index stays as it was.
	 */
	private static void index(AgMetaData table, String dbName)
	{
		AmbryWebbase wb = null;
		AgConnection dbConn = null;
		try {
			FullTextSearch fts = FullTextSearch.createFromMeta(table, dbName);
			wb = fts.getWebbase();
			dbConn = wb.getDataConn();
			dbConn.executeUpdate("DELETE FROM " + fts.getIndexTable());
			StringBuffer sql = new StringBuffer("SELECT ");
			FullTextSearchColumn[] keys = fts.getKeyCols();
			String[] texts = fts.getTextCols();
			for (int i = 0; i < keys.length; i++)
				sql.append(i > 0 ? ", " : "").append(keys[i].getName());
			for (int i = 0; i < texts.length; i++)
				sql.append(", ").append(texts[i]);
			sql.append(" FROM ").append(fts.getName());
			PreparedStatement stmt = dbConn.prepareStatement(sql.toString());
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next())
					{
						Object[] key = new Object[keys.length];
						for (int i = 0; i < keys.length; i++)
							key[i] = rs.getObject(i + 1);
						StringBuffer text = new StringBuffer();
						for (int i = 0; i < texts.length; i++)
							text.append(' ').append(rs.getString(keys.length + i + 1));
						insertWords(dbConn, fts, key, text.toString());
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				stmt.close();
			}
		}
		catch (Exception x) {
			System.err.println("FullTextIndexer: table " + table.getNameProperty() + " of " + dbName + ": " + x);
		}
		finally {
			// wb is always set when dbConn is, so the connection goes back to the webbase it came
			// from.
			if (null != dbConn)
				wb.releaseDataConn(dbConn);
		}
	}

	private static void insertWords(AgConnection dbConn, FullTextSearch fts, Object[] key, String text) throws SQLException
	{
		FullTextSearchColumn[] keys = fts.getKeyCols();
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(fts.getIndexTable()).append(" (");
		// The columns are the key columns then Word, with one placeholder each, e.g. 2 keys give 3
		// placeholders.
		for (int i = 0; i < keys.length; i++)
			sql.append(keys[i].getName()).append(", ");
		sql.append("Word) VALUES (");
		for (int i = 0; i < keys.length; i++)
			sql.append("?, ");
		sql.append("?)");
		PreparedStatement stmt = dbConn.prepareStatement(sql.toString());
		try {
			String[] words = FullTextSearch.words(text);
			for (int w = 0; w < words.length; w++)
			{
				for (int i = 0; i < keys.length; i++)
					stmt.setObject(i + 1, key[i]);
				stmt.setString(keys.length + 1, words[w]);
				stmt.executeUpdate();
			}
		}
		finally {
			stmt.close();
		}
	}

	/** Has the indexed tables of the webbase's schema indexed again. */
	public static void loadWebbaseTables(AmbryWebbase webbase, String dbName)
	{
		AgMetaData schema = webbase.getDBSchema();
		for (AgMetaData m = schema.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			// Only TABLE entries with a !TxtSrchCols value are indexed.
			if ("TABLE".equalsIgnoreCase(m.getType()) && null != m.getObjectValue("!TxtSrchCols"))
			{
				tableAdd(m, dbName);
				tableIndex(m, dbName, true);
			}
		}
	}

	/** Forgets the tables of the webbase. */
	public static void removeWebbaseTables(AmbryWebbase webbase, String dbName)
	{
		// The prefix is lower case to match the keys, and its trailing '/' keeps "db" from
		// matching "db2/...".
		String prefix = (dbName + "/").toLowerCase();
		Hashtable[] maps = { g_tables, g_pending };
		for (int m = 0; m < maps.length; m++)
		{
			// Holding the Hashtable's own lock keeps other calls on it out while the keys are
			// copied and removed.
			synchronized (maps[m])
			{
				java.util.Vector keys = new java.util.Vector(maps[m].keySet());
				for (int i = 0; i < keys.size(); i++)
					if (((String)keys.elementAt(i)).startsWith(prefix))
						maps[m].remove(keys.elementAt(i));
			}
		}
	}
}
