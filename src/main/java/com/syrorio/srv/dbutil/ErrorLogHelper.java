/*
 * Inserts one row into AgErrorLog, first cutting the user, host and message texts to the widths
 * their columns have in the given table metadata through LogHelper.fit, and passes the driver's
 * row count to the connection's insert check for the result.
 */
package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes the server's error log (the AgErrorLog table).
 */
public class ErrorLogHelper
{
	private ErrorLogHelper()
	{
	}

	public static boolean insert(AgConnection dbConn, Timestamp time, String user, String host, String msg,
								 AgMetaData table) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(
			"INSERT INTO AgErrorLog (LogTime, UserName, Host, Msg) VALUES (?,?,?,?)");
		try {
			stmt.setTimestamp(1, time);
			stmt.setString(2, LogHelper.fit(user, table, "UserName"));
			stmt.setString(3, LogHelper.fit(host, table, "Host"));
			stmt.setString(4, LogHelper.fit(msg, table, "Msg"));
			return dbConn.checkInsertRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}
}
