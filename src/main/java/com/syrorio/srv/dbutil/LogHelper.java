package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes the server log (the AgLog table): messages, and the requests the server served.
 * Texts longer than their column (its _Width in the table's metadata) are cut to fit.
 */
public class LogHelper
{
	private LogHelper()
	{
	}

	/** Writes a message. */
	public static boolean insert(AgConnection dbConn, Timestamp time, String msg, AgMetaData table) throws SQLException
	{
		// Only time and msg are set. The numbers are 0 and the other texts are null, so those
		// columns are written as NULL.
		return insert(dbConn, time, null, 0, null, null, null, null, null, 0, 0, msg, table);
	}

	/** Writes a request the server served and its message. */
	public static boolean insert(AgConnection dbConn, Timestamp time, String user, int timezone, String host,
								 String ipAddr, String request, String url, String version, int httpStatus,
								 int bytes, String msg, AgMetaData table) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("INSERT INTO AgLog (LogTime, UserName, TimeZone, Host, "
			+ "IPAddr, Request, URL, Version, HttpStatus, Bytes, Msg) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		try {
			stmt.setTimestamp(1, time);
			stmt.setString(2, fit(user, table, "UserName"));
			stmt.setInt(3, timezone);
			stmt.setString(4, fit(host, table, "Host"));
			stmt.setString(5, fit(ipAddr, table, "IPAddr"));
			stmt.setString(6, fit(request, table, "Request"));
			stmt.setString(7, fit(url, table, "URL"));
			stmt.setString(8, fit(version, table, "Version"));
			stmt.setInt(9, httpStatus);
			stmt.setInt(10, bytes);
			stmt.setString(11, fit(msg, table, "Msg"));
			return dbConn.checkInsertRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * @return the text, cut to the width of the column of the table (when the table and the
	 *         column are given and the column has a width)
	 */
	static String fit(String text, AgMetaData table, String column)
	{
		// A null text stays null and is written as SQL NULL. Without a table, nothing is cut.
		if (null == text || null == table)
			return text;
		AgMetaData col = table.findChildIgnoreCase("COLUMN", "Name", column);
		// A missing column, or a _Width of 0 or less, means no limit. Example: with width 8,
		// "connection" (10 chars) becomes "connecti".
		int width = null == col ? 0 : col.getIntValue("_Width", 0);
		// The width counts Java chars, not bytes.
		return (width > 0 && text.length() > width) ? text.substring(0, width) : text;
	}
}
