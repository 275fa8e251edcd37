package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.sql.AgConnection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads the schema of a database through JDBC metadata into AgMetaData: a DATABASE node with a
 * TABLE or VIEW node a table, each with COLUMN children (Name, _ColType, _Width, _Scale,
 * _NotNull) and a PRIMARYKEY child (_Columns). The system tables are the tables whose names
 * begin with "Ag". Table names may be qualified by their owner ("owner.table").
 */
public class PvDBMeta
{
	private static final String s_SYS_PREFIX = "Ag";

	private PvDBMeta()
	{
	}

	/**
	 * @return true if a table that cannot be read is left out of a schema rather than failing
	 *         it (system property com.syrorio.srv.dbutil.viewLenient)
	 */
	public static boolean isViewLenient()
	{
		// True only when the property is set to "true", in any case. When it is unset, an
		// unreadable table fails the schema.
		return Boolean.getBoolean("com.syrorio.srv.dbutil.viewLenient");
	}

	public static String constructTableName(String owner, String table)
	{
		// Example: owner "sales" and table "orders" give "sales.orders". A null owner leaves the
		// name unqualified.
		return null == owner ? table : owner + "." + table;
	}

	/** @return the owner of a qualified name, or null */
	public static String extractTableOwner(String name)
	{
		// The split is at the last dot, so "a.b.c" gives owner "a.b". A name without a dot has
		// owner null.
		int i = name.lastIndexOf('.');
		return i < 0 ? null : name.substring(0, i);
	}

	public static String extractTableName(String name)
	{
		// With no dot, lastIndexOf gives -1 and the whole name is returned.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** @return the name in the case in which the database keeps identifiers */
	public static String getCasedName(AgConnection dbConn, String name)
	{
		// Upper case is tested first, so it wins if both flags are set.
		if (dbConn.isIdUpperCase())
			return name.toUpperCase();
		if (dbConn.isIdLowerCase())
			return name.toLowerCase();
		return name;
	}

	/** @return the name in the database's identifier quotes */
	public static String getQuotedName(AgConnection dbConn, String name) throws SQLException
	{
		String quote = dbConn.getMetaData().getIdentifierQuoteString();
		// JDBC gives a single space when the database does not quote identifiers; the name is then
		// left bare.
		if (null == quote || " ".equals(quote))
			return name;
		return quote + name + quote;
	}

	/**
	 * @return false if the platform compares characters without regard to case (SUPPORTED
	 *         property CharSensitivity is 0)
	 */
	public static boolean getCharSensitivity(AgConnection dbConn)
	{
		AgMetaData supported = dbConn.getDBMSPlatform().getMeta().findChild("SUPPORTED", null, null);
		// With no SUPPORTED node or no CharSensitivity property, the platform counts as
		// case-sensitive. Only an explicit 0 gives false.
		return null == supported || 0 != supported.getIntValue("CharSensitivity", 1);
	}

	/**
	 * Adds the names of the system tables of the database to agTables.
	 */
	public static void getAgTableNames(AgConnection dbConn, Vector agTables) throws SQLException
	{
		Vector tables = new Vector();
		// A null owner lists the tables of every schema, and their names come back unqualified.
		listTables(dbConn, null, "%", new String[] { "TABLE" }, tables, null);
		for (Enumeration e = tables.elements(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			if (isSystemTable(name))
				agTables.addElement(name);
		}
	}

	private static boolean isSystemTable(String name)
	{
		name = extractTableName(name);
		// The prefix test ignores case and the owner part, so "dbo.agLog" and "AGUSERS" both count
		// as system tables.
		return name.regionMatches(true, 0, s_SYS_PREFIX, 0, s_SYS_PREFIX.length());
	}

	/**
	 * Lists the tables and views of the database that are not system tables: all of them when
	 * dbTablesInfo is null, else those its TableNameList names and its TableNamePattern
	 * patterns match. A listed table that does not exist goes to invalidTables, a pattern
	 * that matches nothing to patternsNotResolved.
	 */
	public static void getTableAndViewNames(AgConnection dbConn, AgMetaData dbTablesInfo, Vector tables,
											Vector views, Vector invalidTables, Vector patternsNotResolved)
		throws SQLException
	{
		String[] list = null == dbTablesInfo ? null : dbTablesInfo.getStringArrayValue("TableNameList");
		String[] patterns = null == dbTablesInfo ? null : dbTablesInfo.getStringArrayValue("TableNamePattern");
		// Without either setting, every table and view that is not a system table is listed.
		if (null == list && null == patterns)
		{
			expandNamePatternsToTableNames(dbConn, "%", tables, views, null);
			return;
		}
		for (int i = 0; null != patterns && i < patterns.length; i++)
		{
			if (!expandNamePatternsToTableNames(dbConn, patterns[i], tables, views, null) && null != patternsNotResolved)
				patternsNotResolved.addElement(patterns[i]);
		}
		for (int i = 0; null != list && i < list.length; i++)
		{
			Vector t = new Vector();
			Vector v = new Vector();
			// The listed name is escaped so that '_' and '%' in it match literally. The owner part
			// is passed unescaped, as a pattern.
			listTables(dbConn, extractTableOwner(list[i]), escape(dbConn, extractTableName(list[i])),
					   new String[] { "TABLE", "VIEW" }, t, v);
			// A name found as neither a table nor a view adds nothing to tables or views.
			if (t.isEmpty() && v.isEmpty())
			{
				if (null != invalidTables)
					invalidTables.addElement(list[i]);
			}
			// Names taken from TableNameList are not filtered for system tables, unlike pattern
			// matches.
			addNew(tables, t);
			addNew(views, v);
		}
	}

	/**
	 * Adds the tables and views (not system tables) whose names match the SQL pattern; with
	 * owner.pattern only those of the owner.
	 * @param types the table types to list; null for tables and views
	 * @return true if the pattern matched any
	 */
	public static boolean expandNamePatternsToTableNames(AgConnection dbConn, String pattern, Vector tables,
														 Vector views, String[] types)
		throws SQLException
	{
		Vector t = new Vector();
		Vector v = new Vector();
		// The owner part of the pattern selects the schema. The name part is a LIKE pattern: '%'
		// matches any run and '_' one character.
		listTables(dbConn, extractTableOwner(pattern), extractTableName(pattern),
				   null == types ? new String[] { "TABLE", "VIEW" } : types, t, v);
		boolean found = false;
		for (Enumeration e = t.elements(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			if (!isSystemTable(name))
			{
				found = true;
				if (!tables.contains(name))
					tables.addElement(name);
			}
		}
		// Views count as a match and are added even when their names begin with "Ag"; only tables
		// are filtered.
		for (Enumeration e = v.elements(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			found = true;
			if (!views.contains(name))
				views.addElement(name);
		}
		return found;
	}

	private static void addNew(Vector to, Vector from)
	{
		for (Enumeration e = from.elements(); e.hasMoreElements();)
		{
			Object o = e.nextElement();
			// Keeps the order of first appearance and drops duplicates. contains uses equals, so
			// names that differ in case are both kept.
			if (!to.contains(o))
				to.addElement(o);
		}
	}

	/**
	 * Lists the tables of the connection's own catalog; views go to views when it is given,
	 * else to tables. Names of another owner than the user's are qualified by the owner.
	 */
	private static void listTables(AgConnection dbConn, String owner, String pattern, String[] types,
								   Vector tables, Vector views) throws SQLException
	{
		DatabaseMetaData dmd = dbConn.getMetaData();
		// The search is limited to the connection's current catalog. A null catalog lifts that
		// limit.
		ResultSet rs = dmd.getTables(dbConn.getConnection().getCatalog(), owner, pattern, types);
		try {
			while (rs.next())
			{
				String name = constructTableName(owner, rs.getString("TABLE_NAME"));
				// Without a views vector, views are put into tables.
				if (null != views && "VIEW".equalsIgnoreCase(rs.getString("TABLE_TYPE")))
					views.addElement(name);
				else
					tables.addElement(name);
			}
		}
		finally {
			rs.close();
		}
	}

	private static String escape(AgConnection dbConn, String name) throws SQLException
	{
		// Example with escape "\": "MY_TAB%" becomes "MY\_TAB\%". An empty or null escape leaves
		// the name as a pattern.
		String esc = dbConn.getMetaData().getSearchStringEscape();
		if (null == esc || 0 == esc.length())
			return name;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if ('_' == c || '%' == c)
				buf.append(esc);
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * @return the TABLE (or VIEW) node of the table as the database describes it
	 * @throws SQLException when the database has no such table
	 */
	public static AgMetaData getTableSchema(AgConnection dbConn, String owner, String table, AgMetaData curSchema)
		throws SQLException
	{
		DatabaseMetaData dmd = dbConn.getMetaData();
		String catalog = dbConn.getConnection().getCatalog();
		String type = "TABLE";
		// Null types means every table type, and only the first row decides. Any type other than
		// VIEW is treated as TABLE.
		ResultSet rs = dmd.getTables(catalog, owner, escape(dbConn, table), null);
		try {
			if (!rs.next())
				throw new SQLException("no table " + constructTableName(owner, table));
			if ("VIEW".equalsIgnoreCase(rs.getString("TABLE_TYPE")))
				type = "VIEW";
		}
		finally {
			rs.close();
		}

		AgMetaData meta = new AgMetaData();
		meta.setType(type);
		meta.setValue("Name", table);
		if (null != owner)
			meta.setValue("Owner", owner);
		// The same escaped name keeps '_' literal here too. Columns come back in ordinal order
		// within the table.
		rs = dmd.getColumns(catalog, owner, escape(dbConn, table), null);
		try {
			while (rs.next())
			{
				AgMetaData col = meta.addChild();
				col.setType("COLUMN");
				col.setValue("Name", rs.getString("COLUMN_NAME"));
				int dataType = rs.getInt("DATA_TYPE");
				col.setValue("_ColType", SQLInfo.getSQLTypeString(dataType));
				int size = rs.getInt("COLUMN_SIZE");
				// _Width is set only for character, binary and decimal types; for the others
				// COLUMN_SIZE is ignored.
				if (Types.CHAR == dataType || Types.VARCHAR == dataType || Types.BINARY == dataType
					|| Types.VARBINARY == dataType || Types.NUMERIC == dataType || Types.DECIMAL == dataType)
					col.setValue("_Width", size);
				if (Types.NUMERIC == dataType || Types.DECIMAL == dataType)
					col.setValue("_Scale", rs.getInt("DECIMAL_DIGITS"));
				if (DatabaseMetaData.columnNoNulls == rs.getInt("NULLABLE"))
					col.setValue("_NotNull", Boolean.TRUE);
				if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")))
					col.setValue("_AutoInc", Boolean.TRUE);
			}
		}
		finally {
			rs.close();
		}

		// Views get no PRIMARYKEY child.
		if ("TABLE".equals(type))
		{
			Vector keys = new Vector();
			// getPrimaryKeys takes the plain table name, not a pattern, so it is not escaped.
			rs = dmd.getPrimaryKeys(catalog, owner, table);
			try {
				while (rs.next())
				{
					int seq = rs.getInt("KEY_SEQ");
					// KEY_SEQ starts at 1 and rows may come in any order. The vector grows to the
					// largest seq so that each name lands at seq - 1. Example: rows (B,2) then
					// (A,1) give [A, B].
					if (keys.size() < seq)
						keys.setSize(seq);
					keys.setElementAt(rs.getString("COLUMN_NAME"), seq - 1);
				}
			}
			finally {
				rs.close();
			}
			if (!keys.isEmpty())
			{
				String[] cols = new String[keys.size()];
				keys.copyInto(cols);
				AgMetaData pkey = meta.addChild();
				pkey.setType("PRIMARYKEY");
				pkey.setValue("_Columns", cols);
			}
		}
		return meta;
	}

	/** @return the schema of all the tables and views of the database */
	public static AgMetaData getDatabaseSchema(AgConnection dbConn) throws SQLException
	{
		Vector tables = new Vector();
		Vector views = new Vector();
		// This includes system tables and tables of every owner, with their names unqualified.
		listTables(dbConn, null, "%", new String[] { "TABLE", "VIEW" }, tables, views);
		return getDatabaseSchema(dbConn, tables, views);
	}

	/**
	 * @param systemOnly true for the system tables alone, false for all tables and views
	 */
	public static AgMetaData getDatabaseSchema(AgConnection dbConn, boolean systemOnly) throws SQLException
	{
		if (!systemOnly)
			return getDatabaseSchema(dbConn);
		Vector tables = new Vector();
		getAgTableNames(dbConn, tables);
		// A null views vector is skipped by addSchemas.
		return getDatabaseSchema(dbConn, tables, null);
	}

	/**
	 * @return the schema of the named tables and views
	 */
	public static AgMetaData getDatabaseSchema(AgConnection dbConn, Vector tables, Vector views) throws SQLException
	{
		AgMetaData meta = new AgMetaData();
		meta.setType("DATABASE");
		meta.setValue("Name", dbConn.getDBEnv().getDBName());
		addSchemas(dbConn, meta, tables, null);
		addSchemas(dbConn, meta, views, null);
		return meta;
	}

	/**
	 * Reads the tables that the cached schema holds (its TABLE and VIEW nodes, and what its
	 * TableNameList and TableNamePattern name); the system tables too unless the database is
	 * the data database of a shadowed webbase. A table that cannot be read goes to
	 * invalidTables when that is given.
	 */
	public static AgMetaData getDatabaseSchema(AgConnection dbConn, AgMetaData cachedSchema, Vector invalidTables,
											   boolean shadowed) throws SQLException
	{
		Vector tables = new Vector();
		Vector views = new Vector();
		// When shadowed, system tables are neither listed nor taken from the cache.
		if (!shadowed)
			getAgTableNames(dbConn, tables);
		for (AgMetaData m = cachedSchema.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			String name = m.getNameProperty();
			// Nodes without a Name are skipped.
			if (null == name || (shadowed && isSystemTable(name)))
				continue;
			String owner = m.getStringValue("Owner", null);
			name = constructTableName(owner, name);
			// Node types other than TABLE and VIEW are ignored. contains keeps one entry for each
			// qualified name.
			if ("TABLE".equalsIgnoreCase(m.getType()) && !tables.contains(name))
				tables.addElement(name);
			else if ("VIEW".equalsIgnoreCase(m.getType()) && !views.contains(name))
				views.addElement(name);
		}
		// Names from the list and patterns are added after the cached ones. Patterns that match
		// nothing are dropped, and listed names are not filtered for system tables.
		if (null != cachedSchema.getProperty("TableNameList") || null != cachedSchema.getProperty("TableNamePattern"))
			getTableAndViewNames(dbConn, cachedSchema, tables, views, invalidTables, null);

		AgMetaData meta = new AgMetaData();
		meta.setType("DATABASE");
		meta.setValue("Name", dbConn.getDBEnv().getDBName());
		addSchemas(dbConn, meta, tables, invalidTables);
		addSchemas(dbConn, meta, views, invalidTables);
		return meta;
	}

	private static void addSchemas(AgConnection dbConn, AgMetaData meta, Vector names, Vector invalidTables)
		throws SQLException
	{
		for (int i = 0; null != names && i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			try {
				meta.addChild(getTableSchema(dbConn, extractTableOwner(name), extractTableName(name), null));
			}
			catch (SQLException x) {
				// With invalidTables, the failing name is recorded once and reading goes on.
				// Without it, the error is rethrown unless isViewLenient.
				if (null != invalidTables)
				{
					if (!invalidTables.contains(name))
						invalidTables.addElement(name);
				}
				else if (!isViewLenient())
					throw x;
			}
		}
	}

	/**
	 * @return the TABLE or VIEW node of the named table (ignoring case) and owner
	 * @throws SQLException when the schema has none
	 */
	public static AgMetaData findTableByOwnerAndName(AgMetaData schema, String table, String owner)
		throws SQLException
	{
		for (AgMetaData m = schema.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			if (!("TABLE".equalsIgnoreCase(m.getType()) || "VIEW".equalsIgnoreCase(m.getType())))
				continue;
			String o = m.getStringValue("Owner", null);
			// Both names are compared ignoring case. A null owner matches only nodes that have no
			// Owner.
			if (table.equalsIgnoreCase(m.getNameProperty())
				&& (null == owner ? null == o : owner.equalsIgnoreCase(o)))
				return m;
		}
		throw new SQLException("no table " + constructTableName(owner, table));
	}

	/**
	 * Compares the table the database has with the one it should be.
	 * @return why they differ (a column that is missing), or null if they do not
	 */
	public static String compareTableSchema(AgMetaData platformMeta, AgMetaData dbTable, AgMetaData meta)
	{
		for (AgMetaData col = meta.getFirstChild(); null != col; col = col.getNextMetaData())
		{
			if (!"COLUMN".equalsIgnoreCase(col.getType()))
				continue;
			// _DbName, when present, is the column's name in the database and is used before Name.
			String name = col.getStringValue("_DbName", col.getNameProperty());
			if (null == dbTable.findChildIgnoreCase("COLUMN", "Name", name))
				return "column " + name + " of table " + meta.getNameProperty() + " is missing";
		}
		return null;
	}

	/**
	 * @return the reasons why schema does not hold all that expected holds: each table or
	 *         view of expected that schema lacks, and each column of them
	 */
	public static Vector compareDBSchema(AgConnection dbConn, AgMetaData expected, AgMetaData schema)
	{
		Vector msgs = new Vector();
		for (AgMetaData m = expected.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			String type = m.getType();
			if (!("TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type)))
				continue;
			// The lookup uses the node type and Name only, so the owner plays no part in matching.
			AgMetaData other = schema.findChildIgnoreCase(type, "Name", m.getNameProperty());
			if (null == other)
				msgs.addElement(type.toLowerCase() + " " + m.getNameProperty() + " is missing");
			else
			{
				String msg = compareTableSchema(null, other, m);
				if (null != msg)
					msgs.addElement(msg);
			}
		}
		return msgs;
	}
}
