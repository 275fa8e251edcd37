package com.syrorio.srv.fulltextsearch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;

/**
 * The keys of the rows that a full-text query found, read one row at a time.
 */
public class FullTextSearchResult
{
	private FullTextSearchColumn[] m_keyCols;
	private AmbryWebbase m_webbase;
	private AgConnection m_dbConn;
	private PreparedStatement m_stmt;
	private ResultSet m_rs;

	FullTextSearchResult(FullTextSearchColumn[] keyCols, AmbryWebbase webbase, AgConnection dbConn,
						 PreparedStatement stmt) throws SQLException
	{
		m_keyCols = keyCols;
		m_webbase = webbase;
		m_dbConn = dbConn;
		m_stmt = stmt;
		// The query runs at once. From here on the result must be closed to free the statement and
		// the connection.
		m_rs = stmt.executeQuery();
	}

	public FullTextSearchColumn[] getKeyCols()
	{
		return m_keyCols;
	}

	public boolean next() throws SQLException
	{
		return m_rs.next();
	}

	/** @return key column i (from 1) of the row as a string */
	public String getString(int i) throws SQLException
	{
		return m_rs.getString(i);
	}

	public void close()
	{
		try {
			m_rs.close();
			m_stmt.close();
		}
		catch (SQLException x) {
			AgConnection.SQLXPrint("FullTextSearchResult.close", x);
		}
		finally {
			// The connection goes back to the webbase even when closing the result set or
			// statement fails.
			m_webbase.releaseDataConn(m_dbConn);
		}
	}
}
