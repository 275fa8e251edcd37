package com.syrorio.srv.dbutil;

import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The content of a resource (the bytes of a page, file or jar), kept in the AgContents table
 * by the resource's SID.
 */
public class ContentHelper
{
	private int m_sid;
	private int m_length;
	private InputStream m_in;

	private ContentHelper(int sid, int length, InputStream in)
	{
		m_sid = sid;
		m_length = length;
		m_in = in;
	}

	/** @return a helper that writes the content read from in (to its end) */
	public static ContentHelper init(AgConnection dbConn, int sid, InputStream in) throws IOException
	{
		// The whole stream is read into memory so that its length is known for ContentSize and for
		// setBinaryStream. The caller's stream is left at its end.
		byte[] b = in.readAllBytes();
		return new ContentHelper(sid, b.length, new ByteArrayInputStream(b));
	}

	/** @return a helper that writes the length bytes read from in */
	public static ContentHelper init(AgConnection dbConn, int sid, int length, InputStream in)
	{
		return new ContentHelper(sid, length, in);
	}

	public InputStream getInputStream()
	{
		return m_in;
	}

	public void setInputStream(InputStream in)
	{
		m_in = in;
	}

	public boolean insertContents(AgConnection dbConn) throws SQLException
	{
		return write(dbConn, "INSERT INTO AgContents (ContentSize, Contents, SID) VALUES (?,?,?)");
	}

	public boolean updateContents(AgConnection dbConn) throws SQLException
	{
		return write(dbConn, "UPDATE AgContents SET ContentSize=?, Contents=? WHERE SID=?");
	}

	private boolean write(AgConnection dbConn, String sql) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(sql);
		try {
			stmt.setInt(1, m_length);
			// The statement reads m_in, so writing the same helper a second time needs a new
			// stream from setInputStream. The length written is m_length whatever the stream
			// holds.
			stmt.setBinaryStream(2, m_in, m_length);
			stmt.setInt(3, m_sid);
			// False when no row was touched. An update of a SID that has no row returns false; it
			// does not fail.
			return stmt.executeUpdate() > 0;
		}
		finally {
			stmt.close();
		}
	}

	/** @return the content of the resource, or null if it has none */
	public static ContentHelper getContents(AgConnection dbConn, int sid) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("SELECT ContentSize, Contents FROM AgContents WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			ResultSet rs = stmt.executeQuery();
			try {
				if (!rs.next())
					return null;
				byte[] b = rs.getBytes(2);
				// A NULL Contents column gives an empty stream. The length is still ContentSize as
				// stored, so it need not match the stream.
				return new ContentHelper(sid, rs.getInt(1), new ByteArrayInputStream(null == b ? new byte[0] : b));
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	public static boolean checkContentExist(AgConnection dbConn, int sid) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("SELECT SID FROM AgContents WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			ResultSet rs = stmt.executeQuery();
			try {
				// This only tests that a row exists. A row whose Contents is NULL still counts.
				return rs.next();
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	public static boolean deleteContents(AgConnection dbConn, int sid) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("DELETE FROM AgContents WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			return stmt.executeUpdate() > 0;
		}
		finally {
			stmt.close();
		}
	}
}
