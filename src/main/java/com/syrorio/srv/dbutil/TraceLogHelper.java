package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the server's trace log (the AgTraceLog table), each message with the time it is
 * written.
 */
public class TraceLogHelper
{
	private TraceLogHelper()
	{
	}

	public static boolean insert(AgConnection dbConn, String msg, AgMetaData table) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("INSERT INTO AgTraceLog (LogTime, Msg) VALUES (?,?)");
		try {
			// The time stored is when the row is written, not when the message arose.
			stmt.setTimestamp(1, DBMisc.getTimeStamp(null));
			// The message goes through LogHelper.fit with the Msg column of table before it is
			// bound.
			stmt.setString(2, LogHelper.fit(msg, table, "Msg"));
			return dbConn.checkInsertRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}
}
