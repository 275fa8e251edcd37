package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.UUID;

import java.sql.Timestamp;

/**
 * One entry of the AgInfo table: a database of the server, how to reach it, and (for a
 * system database) its schema. A system database that keeps the system tables of another
 * database names that one as its data database.
 */
public class AgInfo
{
	private String m_name;
	private UUID m_uuid;
	private String m_description;
	private String m_dataDB;
	private String m_jdbcURL;
	private String m_jdbcURLAttributes;
	private String m_ldsKey;
	private String m_dbDriver;
	private Timestamp m_created;
	private Timestamp m_modified;
	private int m_rootSID;
	private int m_minConnections;
	private int m_maxConnections;
	private String m_version;
	private int m_defaultObject;
	private AgMetaData m_dbSchema;
	private String m_user;
	private String m_password;

	/**
	 * Values are kept as given, without checks; no range is enforced on the connection counts.
	 */
	public AgInfo(String name, UUID uuid, String description, String dataDB, String jdbcURL,
				  String jdbcURLAttributes, String ldsKey, String dbDriver, Timestamp created,
				  Timestamp modified, int rootSID, int minConnections, int maxConnections,
				  String version, int defaultObject, AgMetaData dbSchema, String user, String password)
	{
		m_name = name;
		m_uuid = uuid;
		m_description = description;
		m_dataDB = dataDB;
		m_jdbcURL = jdbcURL;
		m_jdbcURLAttributes = jdbcURLAttributes;
		m_ldsKey = ldsKey;
		m_dbDriver = dbDriver;
		m_created = created;
		m_modified = modified;
		m_rootSID = rootSID;
		m_minConnections = minConnections;
		m_maxConnections = maxConnections;
		m_version = version;
		m_defaultObject = defaultObject;
		m_dbSchema = dbSchema;
		m_user = user;
		m_password = password;
	}

	public String getName() { return m_name; }
	public UUID getUUID() { return m_uuid; }
	public String getDescription() { return m_description; }
	/** @return the data database of a system database, or null */
	public String getDataDB() { return m_dataDB; }
	public String getJdbcURL() { return m_jdbcURL; }
	public String getJdbcURLAttributes() { return m_jdbcURLAttributes; }
	public String getLogicalDataSourceKey() { return m_ldsKey; }
	public String getDBDriver() { return m_dbDriver; }
	public Timestamp getCreated() { return m_created; }
	public Timestamp getModified() { return m_modified; }
	public int getRootSID() { return m_rootSID; }
	public int getMinConnections() { return m_minConnections; }
	public int getMaxConnections() { return m_maxConnections; }
	public String getVersion() { return m_version; }
	/** @return the SID of the default object, or -1 when it is the root resource */
	public int getDefaultObject() { return m_defaultObject; }
	public AgMetaData getDBSchema() { return m_dbSchema; }
	/**
	 * The schema is the only value that can change after construction.
	 */
	public void setDBSchema(AgMetaData dbSchema) { m_dbSchema = dbSchema; }
	public String getUser() { return m_user; }
	public String getPassword() { return m_password; }

	/**
	 * @return the environment that reaches the database
	 */
	public dbEnv getDBEnv() throws MalformedDBEnvException
	{
		// A new environment on every call. Note that create takes user and password before the key
		// and URL, unlike the constructor's order.
		return dbEnv.create(m_name, m_user, m_password, m_ldsKey, m_jdbcURL, m_dbDriver, m_jdbcURLAttributes);
	}
}
