/*
 * Maps each row of AgInfo, keyed by Name, to an AgInfo object and back. select reads the columns
 * by their position in s_COLUMNS, while insert and the update methods bind parameters by position
 * against the SQL strings, so the column lists and the index numbers must stay in step. The
 * DBSchema column holds the metadata as UTF-8 text, written by toBytes and read back by toMeta.
 * Every update stamps DateModified with DBMisc.getTimeStamp(null), and every write returns the
 * connection's check of the affected row count.
 */
package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * Reads and writes the entries of the AgInfo table, one a database of the server. The schema
 * of a system database is kept in its entry in the text form of the metadata.
 */
public class InfoHelper
{
	static final String s_TABLE = "AgInfo";

	/**
	 * This order fixes both the parameter positions of s_INSERT and the column indexes read in
	 * select: 18 names for 18 placeholders, so adding or moving a column means changing both
	 * places.
	 */
	static final String s_COLUMNS = "Name, UUID, Description, DataDB, JdbcURL, JdbcURLAttributes, "
		+ "LDSKey, DBDriver, DateCreated, DateModified, RootSID, MinConnections, MaxConnections, "
		+ "Version, DefaultObject, DBSchema, DBUser, DBPasswd";

	private static final String s_SELECT = "SELECT " + s_COLUMNS + " FROM " + s_TABLE;

	private static final String s_INSERT = "INSERT INTO " + s_TABLE + " (" + s_COLUMNS
		+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * DateCreated is not set here, so an update keeps the creation date; Name is only matched in
	 * the WHERE clause and binds as the last parameter, 17.
	 */
	private static final String s_UPDATE = "UPDATE " + s_TABLE + " SET UUID=?, Description=?, "
		+ "DataDB=?, JdbcURL=?, JdbcURLAttributes=?, LDSKey=?, DBDriver=?, DateModified=?, RootSID=?, "
		+ "MinConnections=?, MaxConnections=?, Version=?, DefaultObject=?, DBSchema=?, DBUser=?, "
		+ "DBPasswd=? WHERE Name=?";

	private static final String s_UPDATE_ENV = "UPDATE " + s_TABLE + " SET JdbcURL=?, "
		+ "JdbcURLAttributes=?, LDSKey=?, DBDriver=?, DBUser=?, DBPasswd=?, DateModified=? WHERE Name=?";

	private static final String s_UPDATE_SCHEMA = "UPDATE " + s_TABLE
		+ " SET DBSchema=?, DateModified=? WHERE Name=?";

	private static final String s_UPDATE_DEFAULT_OBJECT = "UPDATE " + s_TABLE
		+ " SET DefaultObject=?, DateModified=? WHERE Name=?";

	private static final String s_UPDATE_ACCOUNT = "UPDATE " + s_TABLE
		+ " SET DBUser=?, DBPasswd=?, DateModified=? WHERE Name=?";

	private static final String s_DELETE = "DELETE FROM " + s_TABLE + " WHERE Name=?";

	/** The value getNames gives a database that names no data database. */
	public static final String s_NO_DATA_DB = "**";

	private InfoHelper()
	{
	}

	/** @return the entry of the database, or null */
	public static AgInfo lookup(AgConnection dbConn, String name) throws SQLException, IOException
	{
		return select(dbConn, s_SELECT + " WHERE Name=?", name);
	}

	/**
	 * @return the entry of the system database whose data database is the named one, or null
	 */
	public static AgInfo lookupAgSysInfo(AgConnection dbConn, String dataDB) throws SQLException, IOException
	{
		// Only the first row the query returns is used, so if several entries name the same
		// DataDB, which of them comes back depends on the database.
		return select(dbConn, s_SELECT + " WHERE DataDB=?", dataDB);
	}

	private static AgInfo select(AgConnection dbConn, String sql, String arg) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement(sql);
		try {
			stmt.setString(1, arg);
			ResultSet rs = stmt.executeQuery();
			try {
				if (!rs.next())
					return null;
				// A null UUID column stays null instead of being parsed.
				String uuid = rs.getString(2);
				// Indexes follow s_COLUMNS: 1 Name, 2 UUID, 3 to 8 Description through DBDriver, 9
				// and 10 the dates, 11 RootSID, 12 and 13 the connection limits, 14 Version, 15
				// DefaultObject, 16 DBSchema text, 17 DBUser, 18 DBPasswd.
				return new AgInfo(rs.getString(1), null == uuid ? null : UUID.generateUUIDFromString(uuid),
								  rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6),
								  rs.getString(7), rs.getString(8), rs.getTimestamp(9), rs.getTimestamp(10),
								  rs.getInt(11), rs.getInt(12), rs.getInt(13), rs.getString(14), rs.getInt(15),
								  toMeta(rs.getBytes(16)), rs.getString(17), rs.getString(18));
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * @return the names of all entries, each with its data database, or "**" if it has none
	 */
	public static Hashtable getNames(AgConnection dbConn) throws SQLException
	{
		// A Hashtable cannot hold null values, so an entry with a null DataDB is stored under
		// s_NO_DATA_DB; for example a row (Sys1, null) becomes Sys1 mapped to "**".
		Hashtable names = new Hashtable();
		PreparedStatement stmt = dbConn.prepareStatement("SELECT Name, DataDB FROM " + s_TABLE);
		try {
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next())
				{
					String dataDB = rs.getString(2);
					names.put(rs.getString(1), null == dataDB ? s_NO_DATA_DB : dataDB);
				}
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
		return names;
	}

	/** @return the schema kept in the entry of the database, or null */
	public static AgMetaData getSchema(AgConnection dbConn, String name) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement("SELECT DBSchema FROM " + s_TABLE + " WHERE Name=?");
		try {
			stmt.setString(1, name);
			ResultSet rs = stmt.executeQuery();
			try {
				// Both a missing row and a row whose DBSchema is null give null.
				return rs.next() ? toMeta(rs.getBytes(1)) : null;
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	public static boolean insert(AgConnection dbConn, AgInfo info) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_INSERT);
		try {
			stmt.setString(1, info.getName());
			// setInfo fills positions 2 to 8, UUID through DBDriver, so the next free position is
			// 9, DateCreated.
			setInfo(stmt, 2, info);
			stmt.setTimestamp(9, info.getCreated());
			stmt.setTimestamp(10, info.getModified());
			stmt.setInt(11, info.getRootSID());
			stmt.setInt(12, info.getMinConnections());
			stmt.setInt(13, info.getMaxConnections());
			stmt.setString(14, info.getVersion());
			stmt.setInt(15, info.getDefaultObject());
			// A null schema is stored as SQL null, which toMeta turns back into null.
			stmt.setBytes(16, toBytes(info.getDBSchema()));
			stmt.setString(17, info.getUser());
			stmt.setString(18, info.getPassword());
			return dbConn.checkInsertRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	/** Sets UUID, Description, DataDB, JdbcURL, JdbcURLAttributes, LDSKey and DBDriver. */
	private static void setInfo(PreparedStatement stmt, int first, AgInfo info) throws SQLException
	{
		// The UUID is stored as its string form, which select parses back with
		// UUID.generateUUIDFromString.
		stmt.setString(first, null == info.getUUID() ? null : info.getUUID().toString());
		stmt.setString(first + 1, info.getDescription());
		stmt.setString(first + 2, info.getDataDB());
		stmt.setString(first + 3, info.getJdbcURL());
		stmt.setString(first + 4, info.getJdbcURLAttributes());
		stmt.setString(first + 5, info.getLogicalDataSourceKey());
		stmt.setString(first + 6, info.getDBDriver());
	}

	/** Writes all of the entry but its name and creation date. */
	public static boolean updateInfo(AgConnection dbConn, AgInfo info) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_UPDATE);
		try {
			// setInfo fills positions 1 to 7 here; DateModified at 8 gets the current time, not
			// info.getModified().
			setInfo(stmt, 1, info);
			stmt.setTimestamp(8, DBMisc.getTimeStamp(null));
			stmt.setInt(9, info.getRootSID());
			stmt.setInt(10, info.getMinConnections());
			stmt.setInt(11, info.getMaxConnections());
			stmt.setString(12, info.getVersion());
			stmt.setInt(13, info.getDefaultObject());
			stmt.setBytes(14, toBytes(info.getDBSchema()));
			stmt.setString(15, info.getUser());
			stmt.setString(16, info.getPassword());
			// Name is bound last because it is the WHERE parameter of s_UPDATE.
			stmt.setString(17, info.getName());
			return dbConn.checkUpdateRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	/** Writes how the database is reached. */
	public static boolean updateInfo(AgConnection dbConn, String name, String jdbcURL, String jdbcURLAttributes,
									 String ldsKey, String dbDriver, String user, String password)
		throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_UPDATE_ENV);
		try {
			// Only the connection settings and the account change; the schema, root SID and other
			// fields are left as they are.
			stmt.setString(1, jdbcURL);
			stmt.setString(2, jdbcURLAttributes);
			stmt.setString(3, ldsKey);
			stmt.setString(4, dbDriver);
			stmt.setString(5, user);
			stmt.setString(6, password);
			stmt.setTimestamp(7, DBMisc.getTimeStamp(null));
			stmt.setString(8, name);
			return dbConn.checkUpdateRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	public static boolean updateSchema(AgConnection dbConn, String name, AgMetaData schema) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_UPDATE_SCHEMA);
		try {
			// The schema is encoded the same way as in insert, so getSchema and lookup can parse
			// it back.
			stmt.setBytes(1, toBytes(schema));
			stmt.setTimestamp(2, DBMisc.getTimeStamp(null));
			stmt.setString(3, name);
			return dbConn.checkUpdateRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	public static boolean updateDefaultObjectSID(AgConnection dbConn, Integer sid, String name) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_UPDATE_DEFAULT_OBJECT);
		try {
			// sid must not be null, since it is unboxed here.
			stmt.setInt(1, sid.intValue());
			stmt.setTimestamp(2, DBMisc.getTimeStamp(null));
			stmt.setString(3, name);
			return dbConn.checkUpdateRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * Writes the account of the entry again in the form in which entries are now kept.
	 */
	public static boolean convertRC4ToAES(AgConnection dbConn, String name, String user, String password) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_UPDATE_ACCOUNT);
		try {
			// user and password are written exactly as passed; the caller supplies them already in
			// the new form.
			stmt.setString(1, user);
			stmt.setString(2, password);
			stmt.setTimestamp(3, DBMisc.getTimeStamp(null));
			stmt.setString(4, name);
			return dbConn.checkUpdateRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	public static boolean deleteInfoEntry(AgConnection dbConn, String name) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(s_DELETE);
		try {
			stmt.setString(1, name);
			// The result comes from the connection's delete check, so deleting a name that has no
			// entry is reported through that check.
			return dbConn.checkDeleteRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}

	static byte[] toBytes(AgMetaData meta) throws UnsupportedEncodingException
	{
		// The text form is encoded as UTF-8 so that toMeta, which decodes UTF-8, reads the same
		// characters back.
		return null == meta ? null : MetaDataStreamer.toText(meta, null).getBytes("UTF-8");
	}

	static AgMetaData toMeta(byte[] bytes) throws IOException
	{
		if (null == bytes)
			return null;
		try {
			// A malformed schema text is rethrown as an IOException carrying its message, so
			// callers deal only with SQL and I/O errors.
			return MetaDataParser.parseString(new String(bytes, "UTF-8"), null, null);
		}
		catch (MalformedMetaDataException x) {
			throw new IOException(x.toString());
		}
	}
}
