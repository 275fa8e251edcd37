package com.syrorio.rts.rtsutil;

/**
 * Names the server's log tables and the fields of their records, in the order the values of a
 * log record (an Object[] from AgiAdmServer.getLog) come in.
 */
public class AgLogHelper
{
	/** The HTTP request log. */
	public static final String LOG_TABLE_HTTP = "AgLog";
	/** The error log. */
	public static final String LOG_TABLE_ERROR = "AgErrorLog";
	/** The trace log. */
	public static final String LOG_TABLE_TRACE = "AgTraceLog";

	/**
	 * The order must match the order of the values in a log record, because getName(i) names value
	 * i.
	 */
	private static final String[] HTTP_FIELDS = {
		"Timestamp", "UserName", "TimeZone", "Host", "IPAddress", "Request", "URL",
		"Version", "Status", "Bytes", "Message" };
	private static final String[] ERROR_FIELDS = { "Timestamp", "UserName", "Host", "Message" };
	private static final String[] TRACE_FIELDS = { "Timestamp", "Message" };

	private final String m_tableName;
	private final String[] m_fields;

	/**
	 * The field arrays are shared by every helper and are never handed out.
	 */
	private AgLogHelper(String tableName, String[] fields)
	{
		m_tableName = tableName;
		m_fields = fields;
	}

	/** Returns the helper of the named log table, or null if there is no such table. */
	public static AgLogHelper getLogHelper(String tableName)
	{
		// The name is matched ignoring case, but the helper keeps the constant's spelling: "aglog"
		// gives getTableName() "AgLog". A null name matches nothing and gives null.
		if (LOG_TABLE_HTTP.equalsIgnoreCase(tableName))
			return new AgLogHelper(LOG_TABLE_HTTP, HTTP_FIELDS);
		if (LOG_TABLE_ERROR.equalsIgnoreCase(tableName))
			return new AgLogHelper(LOG_TABLE_ERROR, ERROR_FIELDS);
		if (LOG_TABLE_TRACE.equalsIgnoreCase(tableName))
			return new AgLogHelper(LOG_TABLE_TRACE, TRACE_FIELDS);
		return null;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	/** Returns the number of fields of a record. */
	public int getSize()
	{
		return m_fields.length;
	}

	/** Returns the name of field i of a record. */
	public String getName(int i)
	{
		// i runs from 0 to getSize() - 1. Any other value throws ArrayIndexOutOfBoundsException.
		return m_fields[i];
	}
}
