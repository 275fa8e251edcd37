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
 * indexed, and writes their index tables from their rows.
 */
public class FullTextIndexer
{
	/** the indexed tables, by "database/table" */
	private static Hashtable g_tables = new Hashtable();

	private FullTextIndexer()
	{
	}

	private static String key(AgMetaData table, String dbName)
	{
		return (dbName + "/" + table.getStringValue("_DbName", table.getNameProperty())).toLowerCase();
	}

	/** Makes the table one the indexer keeps. */
	public static void tableAdd(AgMetaData table, String dbName)
	{
		g_tables.put(key(table, dbName), table);
	}

	public static void tableRemove(AgMetaData table, String dbName)
	{
		g_tables.remove(key(table, dbName));
	}

	/** Indexes all the rows of the table again. */
	public static void tableIndex(AgMetaData table, String dbName)
	{
		tableIndex(table, dbName, true);
	}

	/**
	 * Indexes all the rows of the table again when full is true. Failures are printed; the
	 * index stays as it was.
	 */
	public static void tableIndex(AgMetaData table, String dbName, boolean full)
	{
		if (!full)
			return;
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
			if (null != dbConn)
				wb.releaseDataConn(dbConn);
		}
	}

	/** Indexes the row of the key again. */
	static void indexRow(AgConnection dbConn, FullTextSearch fts, Object[] key) throws SQLException
	{
		FullTextSearchColumn[] keys = fts.getKeyCols();
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < keys.length; i++)
			where.append(i > 0 ? " AND " : "").append(keys[i].getName()).append(" = ?");
		PreparedStatement del = dbConn.prepareStatement("DELETE FROM " + fts.getIndexTable() + " WHERE " + where);
		try {
			for (int i = 0; i < keys.length; i++)
				del.setObject(i + 1, key[i]);
			del.executeUpdate();
		}
		finally {
			del.close();
		}
		String[] texts = fts.getTextCols();
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < texts.length; i++)
			sql.append(i > 0 ? ", " : "").append(texts[i]);
		sql.append(" FROM ").append(fts.getName()).append(" WHERE ").append(where);
		PreparedStatement stmt = dbConn.prepareStatement(sql.toString());
		try {
			for (int i = 0; i < keys.length; i++)
				stmt.setObject(i + 1, key[i]);
			ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next())
				{
					StringBuffer text = new StringBuffer();
					for (int i = 0; i < texts.length; i++)
						text.append(' ').append(rs.getString(i + 1));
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

	private static void insertWords(AgConnection dbConn, FullTextSearch fts, Object[] key, String text) throws SQLException
	{
		FullTextSearchColumn[] keys = fts.getKeyCols();
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(fts.getIndexTable()).append(" (");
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

	/** Indexes the indexed tables of the webbase's schema again. */
	public static void loadWebbaseTables(AmbryWebbase webbase, String dbName)
	{
		AgMetaData schema = webbase.getDBSchema();
		for (AgMetaData m = schema.getFirstChild(); null != m; m = m.getNextMetaData())
		{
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
		String prefix = (dbName + "/").toLowerCase();
		synchronized (g_tables)
		{
			java.util.Vector keys = new java.util.Vector(g_tables.keySet());
			for (int i = 0; i < keys.size(); i++)
				if (((String)keys.elementAt(i)).startsWith(prefix))
					g_tables.remove(keys.elementAt(i));
		}
	}
}
