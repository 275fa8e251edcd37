package com.syrorio.srv.dbutil;

import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The stored state of passivated stateful session beans: one row per bean, by the bean's id,
 * with the serialized bean and the time it was stored (table AgSessBean).
 */
public class SessBeanHelper
{
	private static final String TABLE = "AgSessBean";

	private final String m_id;
	private final byte[] m_value;

	private SessBeanHelper(String id, byte[] value)
	{
		m_id = id;
		m_value = value;
	}

	/**
	 * @return the serialized bean
	 */
	public InputStream getValue()
	{
		// Each call gives a new stream over the same array.
		return new ByteArrayInputStream(m_value);
	}

	/**
	 * @return the stored bean of the id, or null if none is stored
	 */
	public static SessBeanHelper getSessBeanHelper(AgConnection conn, String id) throws SQLException
	{
		Connection c = conn.getConnection();
		// Every call runs the table lookup in ensureTable first.
		ensureTable(c);
		PreparedStatement ps = c.prepareStatement("SELECT BEANDATA FROM " + TABLE + " WHERE ID = ?");
		try {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			// The result set is closed along with the statement in the finally block.
			if (!rs.next())
				return null;
			return new SessBeanHelper(id, rs.getBytes(1));
		}
		finally {
			ps.close();
		}
	}

	public static void insertObject(Connection conn, String id, InputStream value) throws SQLException, IOException
	{
		ensureTable(conn);
		PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (ID, BEANDATA, MODIFIED) VALUES (?, ?, ?)");
		try {
			ps.setString(1, id);
			ps.setBytes(2, value.readAllBytes());
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * Replaces the stored bean of the id (stores it if no row is there).
	 */
	public static void updateObject(Connection conn, String id, InputStream value) throws SQLException, IOException
	{
		ensureTable(conn);
		// Read once here, because the same bytes may be needed again for the insert below.
		byte[] bytes = value.readAllBytes();
		PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET BEANDATA = ?, MODIFIED = ? WHERE ID = ?");
		int rows;
		try {
			ps.setBytes(1, bytes);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setString(3, id);
			rows = ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		// No row matched the id, so the bean is inserted instead.
		if (0 == rows)
			insertObject(conn, id, new ByteArrayInputStream(bytes));
	}

	public static void deleteObject(AgConnection conn, String id) throws SQLException
	{
		Connection c = conn.getConnection();
		ensureTable(c);
		PreparedStatement ps = c.prepareStatement("DELETE FROM " + TABLE + " WHERE ID = ?");
		try {
			ps.setString(1, id);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * Deletes the beans stored before the given time.
	 */
	public static void deleteOldObjects(AgConnection conn, Timestamp before) throws SQLException
	{
		Connection c = conn.getConnection();
		ensureTable(c);
		// Rows with a NULL MODIFIED never compare as older, so they are never deleted here.
		PreparedStatement ps = c.prepareStatement("DELETE FROM " + TABLE + " WHERE MODIFIED < ?");
		try {
			ps.setTimestamp(1, before);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * Makes the table on first use in a database (that of the connection: a server holds other
	 * databases whose tables it also lists).
	 */
	private static void ensureTable(Connection conn) throws SQLException
	{
		// The catalog limits the lookup to this connection's database. The name is compared
		// ignoring case because databases store it in different cases.
		ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, null, new String[] { "TABLE" });
		try {
			while (rs.next())
			{
				if (TABLE.equalsIgnoreCase(rs.getString("TABLE_NAME")))
					return;
			}
		}
		finally {
			rs.close();
		}
		String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
		// Example: "PostgreSQL" gives BYTEA, "MariaDB" gives LONGBLOB, and any other product BLOB.
		String blob = product.indexOf("postgres") >= 0 ? "BYTEA"
			: (product.indexOf("mysql") >= 0 || product.indexOf("mariadb") >= 0) ? "LONGBLOB" : "BLOB";
		Statement st = conn.createStatement();
		try {
			st.executeUpdate("CREATE TABLE " + TABLE + " (ID VARCHAR(255) NOT NULL PRIMARY KEY, BEANDATA " + blob
				+ ", MODIFIED TIMESTAMP NULL)");
		}
		finally {
			st.close();
		}
	}
}
