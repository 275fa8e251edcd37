package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The resources of a database (its directories, pages, files ...), kept in the AgResources
 * table: each has a number (SID), the number of its parent (PID), a name unique within the
 * parent, a UUID and its attributes. The root resource has the parent 0; it is made the
 * first time it is asked for. The access rights of a resource are kept in AgAccessRights.
 * An instance is one resource as read.
 */
public class ResourceHelper
{
	/**
	 * The column order matches the rs.getInt(1) to getString(4) reads in the constructor.
	 */
	private static final String s_SELECT = "SELECT SID, PID, Name, UUID FROM AgResources";

	private int m_sid;
	private int m_pid;
	private String m_name;
	private UUID m_uuid;
	private ResourceAccessRights m_rar;

	private ResourceHelper(ResultSet rs) throws SQLException
	{
		m_sid = rs.getInt(1);
		m_pid = rs.getInt(2);
		m_name = rs.getString(3);
		String uuid = rs.getString(4);
		// A null UUID column gives a null m_uuid.
		m_uuid = null == uuid ? null : UUID.generateUUIDFromString(uuid);
	}

	public String getName() { return m_name; }
	/** @return the access rights of the resource, or null if it has none */
	public ResourceAccessRights getResourceAccessRights() { return m_rar; }

	// ------------------------------------------------------------------ reading

	private static Vector select(AgConnection dbConn, AgConnection rightsConn, String where, Object[] args)
		throws SQLException, IOException
	{
		Vector v = new Vector();
		// where is put into the text and only args are bound. ORDER BY Name makes every child
		// enumeration come back in name order.
		PreparedStatement stmt = dbConn.prepareStatement(s_SELECT + " WHERE " + where + " ORDER BY Name");
		try {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next())
					v.addElement(new ResourceHelper(rs));
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
		// A null rightsConn skips the rights; otherwise each row costs one more query.
		if (null != rightsConn)
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				ResourceHelper rh = (ResourceHelper)e.nextElement();
				rh.m_rar = getResourceAccessRights(rightsConn, rh.m_sid);
			}
		}
		return v;
	}

	private static ResourceHelper selectOne(AgConnection dbConn, String where, Object[] args)
		throws SQLException, IOException
	{
		Vector v = select(dbConn, dbConn, where, args);
		// When several rows match, the first in name order is returned.
		return v.isEmpty() ? null : (ResourceHelper)v.firstElement();
	}

	/** @return the resource with its access rights, or null */
	public static ResourceHelper getResource(AgConnection dbConn, int sid) throws SQLException, IOException
	{
		return selectOne(dbConn, "SID=?", new Object[] { Integer.valueOf(sid) });
	}

	/**
	 * Writes the attributes of the named resource of the parent to out.
	 * @return the resource with its access rights, or null
	 */
	public static ResourceHelper getResource(AgConnection dbConn, int parentSID, String name, OutputStream out)
		throws SQLException, IOException
	{
		ResourceHelper rh = selectOne(dbConn, "PID=? AND Name=?", new Object[] { Integer.valueOf(parentSID), name });
		// A null out skips the attribute read.
		if (null != rh && null != out)
			writeAttributes(dbConn, rh.m_sid, out);
		return rh;
	}

	/**
	 * Writes the attributes of the named resource of the parent to out and its access rights
	 * into rar (when given).
	 * @return its SID, or -1 if there is none
	 */
	public static int getResource(AgConnection dbConn, String name, int parentSID, OutputStream out,
								  ResourceAccessRights rar) throws SQLException, IOException
	{
		ResourceHelper rh = getResource(dbConn, parentSID, name, out);
		if (null == rh)
			return -1;
		// rar is left untouched when the resource has no rights rows.
		if (null != rar && null != rh.m_rar)
			rh.m_rar.copy(rar);
		return rh.m_sid;
	}

	private static void writeAttributes(AgConnection dbConn, int sid, OutputStream out) throws SQLException, IOException
	{
		PreparedStatement stmt = dbConn.prepareStatement("SELECT Attributes FROM AgResources WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next())
				{
					byte[] b = rs.getBytes(1);
					// A null Attributes column writes nothing to out.
					if (null != b)
						out.write(b);
				}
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
	 * @return the SID of the root resource, which is made when the table has none
	 */
	public static int getRootSID(AgConnection dbConn) throws SQLException
	{
		// PID 0 marks the root; if several rows have it, the first one returned is used.
		int sid = getInt(dbConn, "SELECT SID FROM AgResources WHERE PID=0", null);
		if (-1 != sid)
			return sid;
		// The root is made with an empty name, a new UUID and no attributes.
		return insert(dbConn, "", 0, UUID.generate(), null);
	}

	/** @return the SID of the resource that the path of names ("a/b/c") reaches from the root, or -1 */
	public static int lookupQualifiedResourceSID(AgConnection dbConn, String path) throws SQLException
	{
		int sid = getRootSID(dbConn);
		// Example: "/a//b/" splits to "", "a", "", "b" (the trailing empty string is dropped by
		// split); the empty names are skipped.
		String[] names = path.split("/");
		// The walk stops at the first name not found and gives -1.
		for (int i = 0; -1 != sid && i < names.length; i++)
		{
			if (names[i].length() > 0)
				sid = lookupResourceSID(dbConn, names[i], sid);
		}
		return sid;
	}

	/** @return the SID of the named resource of the root, or -1 */
	public static int lookupResourceSID(AgConnection dbConn, String name) throws SQLException
	{
		return lookupResourceSID(dbConn, name, getRootSID(dbConn));
	}

	/** @return the SID of the named resource of the parent, or -1 */
	public static int lookupResourceSID(AgConnection dbConn, String name, int parentSID) throws SQLException
	{
		return getInt(dbConn, "SELECT SID FROM AgResources WHERE PID=? AND Name=?",
					  new Object[] { Integer.valueOf(parentSID), name });
	}

	public static int getResourceSIDByUUID(AgConnection dbConn, UUID uuid) throws SQLException
	{
		// UUIDs are stored and matched in their text form.
		return getInt(dbConn, "SELECT SID FROM AgResources WHERE UUID=?", new Object[] { uuid.toString() });
	}

	/** @return the parent of the resource, or -1 */
	public static int getResourceParent(AgConnection dbConn, int sid) throws SQLException
	{
		return getInt(dbConn, "SELECT PID FROM AgResources WHERE SID=?", new Object[] { Integer.valueOf(sid) });
	}

	/** @return the name of the resource, or null */
	public static String getResourceName(AgConnection dbConn, int sid) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("SELECT Name FROM AgResources WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			ResultSet rs = stmt.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	public static boolean checkResourceExist(AgConnection dbConn, int sid) throws SQLException
	{
		return -1 != getInt(dbConn, "SELECT SID FROM AgResources WHERE SID=?", new Object[] { Integer.valueOf(sid) });
	}

	/** @return the names of the children of the resource */
	public static Enumeration enumerateResourceIdentifiers(AgConnection dbConn, int sid) throws SQLException, IOException
	{
		Vector names = new Vector();
		// No rights connection is passed, since only the names are wanted.
		for (Enumeration e = select(dbConn, null, "PID=?", new Object[] { Integer.valueOf(sid) }).elements(); e.hasMoreElements();)
			names.addElement(((ResourceHelper)e.nextElement()).getName());
		return names.elements();
	}

	/** @return the children of the resource (ResourceHelper) */
	public static Enumeration enumerateResources(AgConnection dbConn, int sid) throws SQLException, IOException
	{
		return select(dbConn, null, "PID=?", new Object[] { Integer.valueOf(sid) }).elements();
	}

	/** @return the children of the resource (ResourceHelper) with their access rights */
	public static Enumeration enumerateResourceIdentifiersMeta(AgConnection dbConn, int sid) throws SQLException, IOException
	{
		return select(dbConn, dbConn, "PID=?", new Object[] { Integer.valueOf(sid) }).elements();
	}

	/**
	 * Like enumerateResourceIdentifiersMeta; the access rights are read on rightsConn.
	 */
	public static Enumeration enumerateResourceIdentifiersMeta(AgConnection dbConn, AgConnection rightsConn, int sid)
		throws SQLException, IOException
	{
		return select(dbConn, rightsConn, "PID=?", new Object[] { Integer.valueOf(sid) }).elements();
	}

	private static int getInt(AgConnection dbConn, String sql, Object[] args) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(sql);
		try {
			for (int i = 0; null != args && i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			ResultSet rs = stmt.executeQuery();
			try {
				// -1 means no row; the lookups above pass it on as "not found".
				return rs.next() ? rs.getInt(1) : -1;
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Adds a resource, its attributes read from attributes (or none).
	 * @param table the metadata of the AgResources table
	 * @return its SID
	 */
	public static int insertResource(AgConnection dbConn, String name, int parentSID, UUID uuid,
									 InputStream attributes, AgMetaData table) throws SQLException, IOException
	{
		// A null uuid gets a newly generated one. The whole stream is read into memory.
		return insert(dbConn, name, parentSID, null == uuid ? UUID.generate() : uuid,
					  null == attributes ? null : attributes.readAllBytes());
	}

	private static int insert(AgConnection dbConn, String name, int parentSID, UUID uuid, byte[] attributes)
		throws SQLException
	{
		// The JDBC connection is used directly so the statement can return the generated SID.
		Connection conn = dbConn.getConnection();
		PreparedStatement stmt = conn.prepareStatement(
			"INSERT INTO AgResources (PID, Name, UUID, Attributes, DateModified) VALUES (?,?,?,?,?)",
			Statement.RETURN_GENERATED_KEYS);
		try {
			stmt.setInt(1, parentSID);
			stmt.setString(2, name);
			stmt.setString(3, uuid.toString());
			stmt.setBytes(4, attributes);
			stmt.setTimestamp(5, DBMisc.getTimeStamp(null));
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			try {
				if (!rs.next())
					throw new SQLException("no SID was made for resource " + name);
				// The first generated key is taken as the SID.
				return rs.getInt(1);
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
	}

	public static boolean updateAttribute(AgConnection dbConn, int sid, InputStream attributes) throws SQLException, IOException
	{
		return update(dbConn, "UPDATE AgResources SET Attributes=?, DateModified=? WHERE SID=?",
					  new Object[] { null == attributes ? null : attributes.readAllBytes(), DBMisc.getTimeStamp(null),
									 Integer.valueOf(sid) });
	}

	public static boolean updateResourcePID(AgConnection dbConn, int sid, int parentSID) throws SQLException
	{
		return update(dbConn, "UPDATE AgResources SET PID=?, DateModified=? WHERE SID=?",
					  new Object[] { Integer.valueOf(parentSID), DBMisc.getTimeStamp(null), Integer.valueOf(sid) });
	}

	/** Gives the resource a new name and parent. */
	public static boolean renameResource(AgConnection dbConn, int sid, int parentSID, String name) throws SQLException
	{
		return update(dbConn, "UPDATE AgResources SET PID=?, Name=?, DateModified=? WHERE SID=?",
					  new Object[] { Integer.valueOf(parentSID), name, DBMisc.getTimeStamp(null), Integer.valueOf(sid) });
	}

	/** Deletes the resource and its access rights. */
	public static boolean deleteResource(AgConnection dbConn, int sid) throws SQLException
	{
		// Rights rows go first and their count is ignored, so a resource without rights is still
		// deleted.
		update(dbConn, "DELETE FROM AgAccessRights WHERE SID=?", new Object[] { Integer.valueOf(sid) });
		return update(dbConn, "DELETE FROM AgResources WHERE SID=?", new Object[] { Integer.valueOf(sid) });
	}

	/** Deletes the named resource of the parent. */
	public static boolean deleteResource(AgConnection dbConn, String name, int parentSID) throws SQLException
	{
		int sid = lookupResourceSID(dbConn, name, parentSID);
		// -1 skips the delete and gives false.
		return -1 != sid && deleteResource(dbConn, sid);
	}

	private static boolean update(AgConnection dbConn, String sql, Object[] args) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			// True when at least one row was changed.
			return stmt.executeUpdate() > 0;
		}
		finally {
			stmt.close();
		}
	}

	// ------------------------------------------------------------------ access rights

	/** @return the access rights of the resource, or null if it has none */
	public static ResourceAccessRights getResourceAccessRights(AgConnection dbConn, int sid) throws SQLException, IOException
	{
		ResourceAccessRights rar = null;
		PreparedStatement stmt = dbConn.prepareStatement(
			"SELECT AccessID, AccessType, Expression, ExpressionData FROM AgAccessRights WHERE SID=?");
		try {
			stmt.setInt(1, sid);
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next())
				{
					// rar is made only when a row exists, so null means the resource has no
					// rights.
					if (null == rar)
						rar = new ResourceAccessRights();
					// AccessType is the index into the rights; a value outside 0 to 4 throws
					// ArrayIndexOutOfBoundsException.
					int index = rs.getInt(2);
					rar.setAccessID(index, rs.getInt(1));
					rar.set(index, rs.getString(3), rs.getBytes(4));
				}
			}
			finally {
				rs.close();
			}
		}
		finally {
			stmt.close();
		}
		return rar;
	}

	/** Stores every access of rar that has an expression. */
	public static boolean insertResourceSecurity(AgConnection dbConn, int sid, ResourceAccessRights rar, AgMetaData table)
		throws SQLException
	{
		boolean ok = true;
		// Stops at the first failed insert; accesses stored before it stay stored.
		for (int i = 0; ok && i < ResourceAccessRights.COUNT; i++)
		{
			// Accesses without a compiled expression are not stored.
			if (null != rar.getExpressionByteArray(i))
				ok = insertResourceSecurity(dbConn, sid, rar, table, i);
		}
		return ok;
	}

	/** Stores the access (index) of rar and keeps its new AccessID in rar. */
	public static boolean insertResourceSecurity(AgConnection dbConn, int sid, ResourceAccessRights rar, AgMetaData table,
												 int index) throws SQLException
	{
		PreparedStatement stmt = dbConn.getConnection().prepareStatement(
			"INSERT INTO AgAccessRights (SID, AccessType, Expression, ExpressionData) VALUES (?,?,?,?)",
			Statement.RETURN_GENERATED_KEYS);
		try {
			stmt.setInt(1, sid);
			stmt.setInt(2, index);
			stmt.setString(3, rar.getExpression(index));
			stmt.setBytes(4, rar.getExpressionByteArray(index));
			if (!dbConn.checkInsertRowCount(stmt.executeUpdate()))
				return false;
			ResultSet rs = stmt.getGeneratedKeys();
			try {
				// When the driver returns no key, the AccessID in rar stays as it was.
				if (rs.next())
					rar.setAccessID(index, rs.getInt(1));
			}
			finally {
				rs.close();
			}
			return true;
		}
		finally {
			stmt.close();
		}
	}

	public static boolean updateResourceSecurity(AgConnection dbConn, int sid, ResourceAccessRights rar, int index)
		throws SQLException
	{
		return update(dbConn, "UPDATE AgAccessRights SET Expression=?, ExpressionData=? WHERE AccessID=?",
					  new Object[] { rar.getExpression(index), rar.getExpressionByteArray(index),
									 Integer.valueOf(rar.getAccessID(index)) });
	}

	/** Deletes the stored access (index) of rar. */
	public static boolean deleteResourceSecurity(AgConnection dbConn, int sid, ResourceAccessRights rar, int index)
		throws SQLException
	{
		// An access that was never stored counts as deleted.
		if (rar.getAccessID(index) <= 0)
			return true;
		boolean ok = ResourceAccessRights.deleteResourceSecurity(dbConn, rar.getAccessID(index));
		if (ok)
			rar.setAccessID(index, 0);
		return ok;
	}
}
