package com.syrorio.srv.dbutil;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.util.AgDBMSPlatformMgr;

/**
 * The settings that reach one database: its name, the account, the logical data source key
 * (which names the platform and so the JDBC driver), the JDBC URL and its attributes, and the
 * name of the server's database driver.
 */
public class dbEnv
{
	private String m_dbName;
	private String m_user;
	private String m_passwd;
	private String m_ldsKey;
	private String m_jdbcURL;
	private String m_dbDriver;
	private String m_jdbcURLAttributes;
	private boolean m_xa;

	/**
	 * The constructor is private, so every instance comes through create and has a name and a URL.
	 */
	private dbEnv()
	{
	}

	/**
	 * @throws MalformedDBEnvException when the name or the JDBC URL is missing
	 */
	public static dbEnv create(String dbName, String user, String passwd, String ldsKey,
							   String jdbcURL, String dbDriver, String jdbcURLAttributes)
		throws MalformedDBEnvException
	{
		// Only the name and the URL are required; the user, password, key, driver and attributes
		// may be null.
		if (null == dbName || 0 == dbName.length())
			throw new MalformedDBEnvException("no database name");
		if (null == jdbcURL || 0 == jdbcURL.length())
			throw new MalformedDBEnvException("no JDBC URL for database " + dbName);
		dbEnv env = new dbEnv();
		env.m_dbName = dbName;
		env.m_user = user;
		env.m_passwd = passwd;
		env.m_ldsKey = ldsKey;
		env.m_jdbcURL = jdbcURL;
		env.m_dbDriver = dbDriver;
		env.m_jdbcURLAttributes = jdbcURLAttributes;
		return env;
	}

	public String getDBName()
	{
		return m_dbName;
	}

	public String getUser()
	{
		return m_user;
	}

	public String getPasswd()
	{
		return m_passwd;
	}

	public String getLogicalDataSourceKey()
	{
		return m_ldsKey;
	}

	public String getJdbcURL()
	{
		return m_jdbcURL;
	}

	public String getJdbcURLAttributes()
	{
		return m_jdbcURLAttributes;
	}

	public String getDBDriver()
	{
		return m_dbDriver;
	}

	/**
	 * @return the JDBC driver class of the platform that the logical data source key names,
	 *         or null if the platform is not known
	 */
	public String getJdbcDriver()
	{
		AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform(m_ldsKey);
		// This is null when the platform manager knows no platform for the key.
		return null == platform ? null : platform.getJdbcDriver();
	}

	/**
	 * @return the JDBC URL with its attributes, as the driver is to be given it
	 */
	public String getQualifiedJdbcURL()
	{
		if (null == m_jdbcURLAttributes || 0 == m_jdbcURLAttributes.length())
			return m_jdbcURL;
		return m_jdbcURL + (m_jdbcURL.indexOf('?') < 0 ? "?" : "&") + m_jdbcURLAttributes;
	}

	/** Marks the connections to this database as ones that join global transactions. */
	public void setXA(boolean xa)
	{
		m_xa = xa;
	}

	public boolean isXA()
	{
		return m_xa;
	}
}
