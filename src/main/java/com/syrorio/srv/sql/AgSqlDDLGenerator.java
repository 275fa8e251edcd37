package com.syrorio.srv.sql;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.AgiSqlDDLGenerator;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.rtsutil.SQLInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Writes standard SQL DDL from table metadata: a TABLE node with COLUMN children (Name or
 * _DbName, _ColType, _Width, _Scale, _NotNull, _AutoInc, _Key) and a PRIMARYKEY child
 * (_Columns).
 * The platform's TYPES node gives the DBMS names of the column types (a name with its own
 * size, such as CHAR(36), is written as it is), its clause for an auto-increment column
 * (AutoIncrement) and the clause that changes a column (AlterColumn).
 */
public class AgSqlDDLGenerator implements AgiSqlDDLGenerator
{
	private AgiDBPlatform m_platform;

	public AgSqlDDLGenerator(AgiDBPlatform platform)
	{
		m_platform = platform;
	}

	public String generateCreateTable(AgMetaData table) throws DBNotSupportedException
	{
		// Columns are written in child order; other children, such as PRIMARYKEY, are skipped.
		StringBuffer buf = new StringBuffer("CREATE TABLE ").append(getTableName(table)).append(" (");
		boolean first = true;
		for (AgMetaData m = table.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			if (!"COLUMN".equalsIgnoreCase(m.getType()))
				continue;
			if (!first)
				buf.append(", ");
			first = false;
			buf.append(getColumnDefinition(m));
		}
		String[] keys = getKeyColumns(table);
		// Written only when the key has a column: _Key 1 on ID and 2 on SEQ add ", PRIMARY KEY
		// (ID, SEQ)".
		if (null != keys && keys.length > 0)
			buf.append(", PRIMARY KEY (").append(join(table, keys)).append(')');
		return buf.append(')').toString();
	}

	/**
	 * @return the primary key: the _Columns of the PRIMARYKEY child, else the columns whose _Key
	 *         gives their place in the key (from 1)
	 */
	private static String[] getKeyColumns(AgMetaData table)
	{
		AgMetaData pkey = table.findChild("PRIMARYKEY", null, null);
		if (null != pkey)
			return pkey.getStringArrayValue("_Columns");
		Vector keys = new Vector();
		for (AgMetaData m = table.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			int seq = "COLUMN".equalsIgnoreCase(m.getType()) ? m.getIntValue("_Key", 0) : 0;
			if (seq > 0)
			{
				// The vector grows to the highest _Key seen, so the key follows _Key order, not
				// child order. Two columns with the same _Key keep the later one.
				if (keys.size() < seq)
					keys.setSize(seq);
				keys.setElementAt(m.getNameProperty(), seq - 1);
			}
		}
		// Gaps are dropped, so the key closes up: _Key values 1 and 3 give a key of two columns.
		while (keys.removeElement(null))
			;
		String[] a = new String[keys.size()];
		keys.copyInto(a);
		return a;
	}

	/**
	 * The INDEX node has Name, _Columns and _Unique (true for a unique index).
	 */
	public String generateCreateIndex(String table, AgMetaData index) throws DBNotSupportedException
	{
		String[] cols = index.getStringArrayValue("_Columns");
		if (null == cols || 0 == cols.length)
			throw new DBNotSupportedException("index " + index.getNameProperty() + " names no columns");
		return "CREATE " + (index.getBooleanValue("_Unique", false) ? "UNIQUE " : "") + "INDEX "
			+ index.getNameProperty() + " ON " + table + " (" + join(null, cols) + ")";
	}

	/**
	 * New columns are added, deleted ones dropped, modified ones changed with the platform's
	 * AlterColumn clause; a change the platform has no clause for goes to msgs.
	 */
	public String[] generateAlterStmts(AgMetaData changeSet, Vector msgs, Connection conn)
		throws SQLException, DBNotSupportedException, MalformedMetaDataException
	{
		String table = getTableName(changeSet);
		Vector stmts = new Vector();
		for (AgMetaData m = changeSet.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			if (!"COLUMN".equalsIgnoreCase(m.getType()))
				continue;
			// A column with no State (-1), or any other state, makes no statement.
			int state = m.getIntValue("State", -1);
			if (AgMetaData.g_New.intValue() == state)
				stmts.addElement("ALTER TABLE " + table + " ADD " + getColumnDefinition(m));
			else if (AgMetaData.g_Delete.intValue() == state)
				stmts.addElement("ALTER TABLE " + table + " DROP COLUMN " + getColumnName(m));
			else if (AgMetaData.g_Modified.intValue() == state)
			{
				String clause = getTypeName("AlterColumn");
				if (null == clause)
					msgs.addElement(m_platform.getDBMSName() + " cannot change column " + getColumnName(m) + " of " + table);
				else
					stmts.addElement("ALTER TABLE " + table + " " + clause + " " + getColumnDefinition(m));
			}
		}
		// Null, not an empty array, when nothing is to change; msgs may still hold the columns
		// that could not change.
		if (stmts.isEmpty())
			return null;
		String[] a = new String[stmts.size()];
		stmts.copyInto(a);
		return a;
	}

	private String getColumnDefinition(AgMetaData col) throws DBNotSupportedException
	{
		StringBuffer buf = new StringBuffer(getColumnName(col)).append(' ').append(getColumnType(col));
		if (isSet(col, "_AutoInc"))
		{
			String auto = getTypeName("AutoIncrement");
			if (null == auto)
				throw new DBNotSupportedException(m_platform.getDBMSName() + " has no auto-increment columns");
			buf.append(' ').append(auto);
		}
		if (isSet(col, "_NotNull"))
			buf.append(" NOT NULL");
		return buf.toString();
	}

	private String getColumnType(AgMetaData col) throws DBNotSupportedException
	{
		String typeName = col.getStringValue("_ColType");
		int type = SQLInfo.getJavaSQLTypeFromSQLString(typeName);
		// A type that SQLInfo does not know stops the whole statement.
		if (Types.OTHER == type)
			throw new DBNotSupportedException("column " + getColumnName(col) + " has no known type: " + typeName);
		String name = getTypeName(SQLInfo.getSQLTypeString(type));
		if (null == name)
			name = SQLInfo.getSQLTypeString(type);
		// A DBMS name that carries its own size, such as CHAR(36), is kept as it is and _Width is
		// not applied.
		if (name.indexOf('(') >= 0)
			return name;
		int width = col.getIntValue("_Width", 0);
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			// Character and binary columns without a width get 255: a VARCHAR with no _Width is
			// written VARCHAR(255).
			return name + "(" + (width > 0 ? width : 255) + ")";
		case Types.NUMERIC:
		case Types.DECIMAL:
			// With a width the scale is added: _Width 10 and _Scale 2 give DECIMAL(10,2). Without
			// a width the DBMS default applies.
			return width > 0 ? name + "(" + width + "," + col.getIntValue("_Scale", 0) + ")" : name;
		default:
			return name;
		}
	}

	private String getTypeName(String name)
	{
		// Null when the platform has no TYPES node or no entry for the name.
		AgMetaData types = m_platform.getMeta().findChild("TYPES", null, null);
		return null == types ? null : types.getStringValue(name, null);
	}

	private static boolean isSet(AgMetaData m, String prop)
	{
		// A property counts as set when it is a positive number or true.
		return m.getIntValue(prop, 0) > 0 || m.getBooleanValue(prop, false);
	}

	private static String getTableName(AgMetaData table)
	{
		String name = table.getStringValue("_DbName", null);
		if (null == name)
			name = table.getNameProperty();
		String owner = table.getStringValue("Owner", null);
		// Owner, when given, qualifies the table: Owner SA and table T give SA.T.
		return null == owner ? name : owner + "." + name;
	}

	private static String getColumnName(AgMetaData col)
	{
		String name = col.getStringValue("_DbName", null);
		return null == name ? col.getNameProperty() : name;
	}

	/** Joins the column names, as the database knows them when the table has the column. */
	private static String join(AgMetaData table, String[] cols)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cols.length; i++)
		{
			// A key may name columns by their Name; when the table has such a column (ignoring
			// case), its _DbName is written instead. Index columns have no table here and are
			// written as given.
			AgMetaData col = null == table ? null : table.findChildIgnoreCase("COLUMN", "Name", cols[i]);
			if (i > 0)
				buf.append(", ");
			buf.append(null == col ? cols[i] : getColumnName(col));
		}
		return buf.toString();
	}
}
