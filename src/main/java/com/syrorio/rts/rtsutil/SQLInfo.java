package com.syrorio.rts.rtsutil;

import java.sql.Types;

/**
 * Names of the SQL column types as the metadata writes them (_ColType), their java.sql.Types
 * numbers and the data type letters of the expression language, and the names of the columns
 * that a version table adds.
 */
public class SQLInfo
{
	/** The type number of a column that holds UUIDs (kept as their string form). */
	public static final int UUID = 1234567;

	/**
	 * g_types and g_names are parallel arrays: entry i of one belongs with entry i of the other,
	 * so both must keep the same length and order.
	 */
	private static final int[] g_types = {
		Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.FLOAT,
		Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.CHAR, Types.VARCHAR,
		Types.LONGVARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BINARY, Types.VARBINARY,
		Types.LONGVARBINARY, Types.NULL, Types.OTHER, Types.BLOB, Types.CLOB, Types.BOOLEAN, UUID };

	private static final String[] g_names = {
		"BIT", "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "FLOAT",
		"REAL", "DOUBLE", "NUMERIC", "DECIMAL", "CHAR", "VARCHAR",
		"LONGVARCHAR", "DATE", "TIME", "TIMESTAMP", "BINARY", "VARBINARY",
		"LONGVARBINARY", "NULL", "OTHER", "BLOB", "CLOB", "BOOLEAN", "UUID" };

	private SQLInfo()
	{
	}

	/** @return the name of the type number, or "OTHER" */
	public static String getSQLTypeString(int sqlType)
	{
		// The first match wins, so each number should appear only once.
		for (int i = 0; i < g_types.length; i++)
			if (g_types[i] == sqlType)
				return g_names[i];
		return "OTHER";
	}

	/** @return the type number of the name (ignoring case), or Types.OTHER */
	public static int getJavaSQLTypeFromSQLString(String name)
	{
		// A null name skips the loop and gives Types.OTHER.
		for (int i = 0; null != name && i < g_names.length; i++)
			if (g_names[i].equalsIgnoreCase(name))
				return g_types[i];
		return Types.OTHER;
	}

	/**
	 * @return the data type letter of the values of a column of the type: 'S' string, 'b'
	 *         boolean, 'B' byte, 's' short, 'i' int, 'l' long, 'f' float, 'd' double, 'N'
	 *         decimal, 'D' date, 't' time, 'T' timestamp, 'y' bytes, 'U' UUID
	 */
	public static char getJavaTypeForSQLType(int sqlType)
	{
		switch (sqlType)
		{
		case Types.BIT:
		case Types.BOOLEAN:
			return 'b';
		case Types.TINYINT:
			return 'B';
		case Types.SMALLINT:
			return 's';
		case Types.INTEGER:
			return 'i';
		case Types.BIGINT:
			return 'l';
		case Types.REAL:
			return 'f';
		// In JDBC, FLOAT is double precision, so it maps to 'd'; only REAL maps to 'f'.
		case Types.FLOAT:
		case Types.DOUBLE:
			return 'd';
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 'N';
		case Types.DATE:
			return 'D';
		case Types.TIME:
			return 't';
		case Types.TIMESTAMP:
			return 'T';
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 'y';
		// UUID must differ from every java.sql.Types value used here, or the switch has a
		// duplicate label and does not compile.
		case UUID:
			return 'U';
		// CHAR, VARCHAR, LONGVARCHAR, CLOB, NULL, OTHER and any unlisted number all read as
		// strings.
		default:
			return 'S';
		}
	}

	public static String getVersionVersionName()
	{
		return "AgVersion";
	}

	public static String getVersionDateName()
	{
		return "AgVerDate";
	}

	public static String getVersionUserName()
	{
		return "AgVerUser";
	}

	/** @return true if the column is one that a version table adds (ignoring case) */
	public static boolean isVersionColumn(String column)
	{
		return getVersionVersionName().equalsIgnoreCase(column)
			|| getVersionDateName().equalsIgnoreCase(column)
			|| getVersionUserName().equalsIgnoreCase(column);
	}
}
