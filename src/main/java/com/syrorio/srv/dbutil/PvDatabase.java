package com.syrorio.srv.dbutil;

import com.syrorio.db.api.AgiSqlDDLGenerator;
import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgSqlQGenerator;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Creates and drops tables and indexes from their metadata, with the DDL of the connection's
 * platform, and writes the DML statements whose form depends on the platform.
 */
public class PvDatabase
{
	/**
	 * Only static methods; no instance is ever made.
	 */
	private PvDatabase()
	{
	}

	private static AgiSqlDDLGenerator getDDLGenerator(AgConnection dbConn)
		throws DBNotSupportedException, InstantiationException, IllegalAccessException
	{
		return dbConn.getDBMSPlatform().getDDLGenerator();
	}

	/**
	 * Creates the tables of the schema (its TABLE children), then its indexes (INDEX children,
	 * each naming its table in _Table). When one fails, the tables made so far are dropped
	 * again.
	 * @return the names of the tables created
	 */
	public static Vector createTables(AgConnection dbConn, AgMetaData schema)
		throws SQLException, DBNotSupportedException, InstantiationException, IllegalAccessException,
			   MalformedMetaDataException
	{
		Vector created = new Vector();
		// Set true only after every table and index is made, so the finally block rolls back when
		// any step throws, index creation included; the exception still reaches the caller.
		boolean done = false;
		try {
			for (AgMetaData m = schema.getFirstChild(); null != m; m = m.getNextMetaData())
			{
				if ("TABLE".equalsIgnoreCase(m.getType()))
					created.addElement(createTable(dbConn, m));
			}
			// Indexes go in a second pass so every table already exists when an index names it,
			// whatever order the children are in.
			for (AgMetaData m = schema.getFirstChild(); null != m; m = m.getNextMetaData())
			{
				if ("INDEX".equalsIgnoreCase(m.getType()))
					createIndex(dbConn, m);
			}
			done = true;
		}
		finally {
			if (!done)
			{
				// Tables are dropped in the reverse order they were made. A drop that fails is
				// printed and the rest are still tried, so the first exception is the one that
				// propagates.
				for (int i = created.size() - 1; i >= 0; i--)
				{
					try {
						// Each name in created is what createTable returned (_DbName when set).
						// When no TABLE child has that Name, dropTable uses the name as it stands.
						dropTable(dbConn, (String)created.elementAt(i), schema);
					}
					catch (SQLException x) {
						AgConnection.SQLXPrint("PvDatabase.createTables", x);
					}
				}
			}
		}
		return created;
	}

	/**
	 * Creates the table of the TABLE node.
	 * @return the name of the table
	 */
	public static String createTable(AgConnection dbConn, AgMetaData table)
		throws SQLException, DBNotSupportedException, InstantiationException, IllegalAccessException,
			   MalformedMetaDataException
	{
		dbConn.executeUpdate(getDDLGenerator(dbConn).generateCreateTable(table));
		String name = table.getStringValue("_DbName", null);
		// With _DbName set, the database name is returned, not the Name property.
		return null == name ? table.getNameProperty() : name;
	}

	/**
	 * Creates the index of the INDEX node on the table it names (_Table).
	 */
	public static void createIndex(AgConnection dbConn, AgMetaData index)
		throws SQLException, DBNotSupportedException, InstantiationException, IllegalAccessException,
			   MalformedMetaDataException
	{
		dbConn.executeUpdate(getDDLGenerator(dbConn).generateCreateIndex(index.getStringValue("_Table", null), index));
	}

	/**
	 * Drops the table; schema (a database schema or the table's node, or null) gives its name
	 * in the database (_DbName) when that differs.
	 */
	public static void dropTable(AgConnection dbConn, String table, AgMetaData schema) throws SQLException
	{
		AgMetaData meta = null;
		if (null != schema)
			meta = ("TABLE".equalsIgnoreCase(schema.getType()) && table.equalsIgnoreCase(schema.getNameProperty()))
				? schema : schema.findChildIgnoreCase("TABLE", "Name", table);
		// A node without _DbName falls back to the name passed in.
		String name = null == meta ? table : meta.getStringValue("_DbName", table);
		dbConn.executeUpdate("DROP TABLE " + name);
	}

	/** Drops the tables, the last first. */
	public static void dropTables(AgConnection dbConn, Vector tables, AgMetaData schema) throws SQLException
	{
		// Same reverse order as the rollback in createTables.
		for (int i = tables.size() - 1; i >= 0; i--)
			dropTable(dbConn, (String)tables.elementAt(i), schema);
	}

	/**
	 * @return INSERT INTO table (cols) VALUES (values), the table named as the database knows it
	 */
	public static String generateInsert(AgConnection dbConn, String[] cols, String[] values, AgMetaData table)
	{
		StringBuffer buf = new StringBuffer("INSERT INTO ").append(getDBTableName(table)).append(" (");
		// Columns and values are written exactly as given, not quoted, and the two arrays are not
		// checked against each other's length.
		for (int i = 0; i < cols.length; i++)
			buf.append(i > 0 ? ", " : "").append(cols[i]);
		buf.append(") VALUES (");
		for (int i = 0; i < values.length; i++)
			buf.append(i > 0 ? ", " : "").append(values[i]);
		return buf.append(')').toString();
	}

	/**
	 * @param sets the text after each column name ("=?")
	 * @return UPDATE table SET col=?, ... WHERE where
	 */
	public static String generateUpdate(AgConnection dbConn, String[] cols, String[] sets, AgMetaData table,
										String where)
	{
		StringBuffer buf = new StringBuffer("UPDATE ").append(getDBTableName(table)).append(" SET ");
		for (int i = 0; i < cols.length; i++)
			buf.append(i > 0 ? ", " : "").append(cols[i]).append(sets[i]);
		// A null or empty where gives an UPDATE of every row.
		if (null != where && where.length() > 0)
			buf.append(" WHERE ").append(where);
		return buf.toString();
	}

	/**
	 * @return the platform's statement that reads the value its last insert gave the
	 *         auto-increment column (SUPPORTED property AutoIncrSelect), or null if it has none
	 */
	public static String generateSelectAutoIncr(AgConnection dbConn, AgMetaData table, String column)
	{
		// Neither table nor column is used; the statement comes only from the platform's SUPPORTED
		// metadata.
		AgMetaData supported = dbConn.getDBMSPlatform().getMeta().findChild("SUPPORTED", null, null);
		return null == supported ? null : supported.getStringValue("AutoIncrSelect", null);
	}

	private static String getDBTableName(AgMetaData table)
	{
		String name = table.getStringValue("_DbName", null);
		if (null == name)
			name = table.getNameProperty();
		String owner = table.getStringValue("Owner", null);
		// Example: Owner "dbo" and _DbName "T_X" give "dbo.T_X"; without Owner, just "T_X".
		return null == owner ? name : owner + "." + name;
	}

	public static AgiSqlQGenerator getQueryGenerator(AgConnection dbConn)
	{
		AgiSqlQGenerator qgen = dbConn.getDBMSPlatform().getQGenerator();
		// A generic generator is used when the platform supplies none.
		return null == qgen ? new AgSqlQGenerator() : qgen;
	}

	public static Object queryDatabase(AgConnection dbConn, int query, ConvertInfo info)
	{
		AgiSqlQGenerator qgen = dbConn.getDBMSPlatform().getQGenerator();
		return (null == qgen ? new AgSqlQGenerator() : qgen).queryDatabase(query, info);
	}

	/**
	 * Reads the metadata kept (in its text form) in the value column of the row whose key
	 * column holds key.
	 * @return the metadata, or null if there is no such row
	 */
	public static AgMetaData getAsMetaData(AgConnection dbConn, String table, String valueColumn,
										   String keyColumn, String key) throws SQLException, IOException
	{
		// Table and column names are put into the text; only key is bound.
		PreparedStatement stmt = dbConn.prepareStatement("SELECT " + valueColumn + " FROM " + table
														 + " WHERE " + keyColumn + "=?");
		try {
			stmt.setString(1, key);
			ResultSet rs = stmt.executeQuery();
			try {
				// Only the first matching row is read.
				return rs.next() ? InfoHelper.toMeta(rs.getBytes(1)) : null;
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}
}
