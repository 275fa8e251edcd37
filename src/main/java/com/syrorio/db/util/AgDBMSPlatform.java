package com.syrorio.db.util;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.AgiSqlDDLGenerator;
import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.shr.util.AgMetaExcludePropertyFilter;
import com.syrorio.srv.sql.AgSqlDDLGenerator;
import com.syrorio.srv.sql.AgSqlQGenerator;

/**
 * A database platform read from a DBPlatform node of the platforms file:
 * <pre>
 *   DBPlatform {
 *       Name = "MariaDB"                    the logical data source key
 *       DBMSName = "MariaDB"
 *       JdbcDriver = "org.mariadb.jdbc.Driver"
 *       DriverName = "..."                  optional name of the server's driver for it
 *       DDLGenerator = "..."                optional AgiSqlDDLGenerator class
 *       SUPPORTED { SharedConnections = 1 ... }
 *       TYPES { LONGVARBINARY = "LONGBLOB" ... }   DBMS names of the column types
 *       EXCLUDE { Properties = String[]( ... ) }   properties a stored schema leaves out
 *   }
 * </pre>
 */
public class AgDBMSPlatform implements AgiDBPlatform
{
	private AgMetaData m_meta;
	private AgiSqlQGenerator m_qgen;
	private AgiMetaStreamFilter m_exclusionFilter;

	/**
	 * The exclusion filter is built once here, from EXCLUDE as it is now; no EXCLUDE node or
	 * Properties gives an empty list rather than null.
	 */
	public AgDBMSPlatform(AgMetaData meta)
	{
		m_meta = meta;
		String[] excluded = null;
		AgMetaData exclude = meta.findChild("EXCLUDE", null, null);
		if (null != exclude)
			excluded = exclude.getStringArrayValue("Properties");
		m_exclusionFilter = new AgMetaExcludePropertyFilter(null == excluded ? new String[0] : excluded);
	}

	public String getName()
	{
		return m_meta.getNameProperty();
	}

	public String getDBMSName()
	{
		// Falls back to the logical data source key when DBMSName is absent.
		return m_meta.getStringValue("DBMSName", getName());
	}

	public String getDriverName()
	{
		return m_meta.getStringValue("DriverName", "");
	}

	public String getJdbcDriver()
	{
		// Null when the node has no JdbcDriver.
		return m_meta.getStringValue("JdbcDriver", null);
	}

	public AgMetaData getMeta()
	{
		return m_meta;
	}

	public AgiMetaStreamFilter getExclusionFilter()
	{
		return m_exclusionFilter;
	}

	/**
	 * Made on the first call and shared after it; synchronized so concurrent first calls get the
	 * same one.
	 */
	public synchronized AgiSqlQGenerator getQGenerator()
	{
		if (null == m_qgen)
			m_qgen = new AgSqlQGenerator();
		return m_qgen;
	}

	/**
	 * A new generator each call. A DDLGenerator class needs a public constructor taking an
	 * AgiDBPlatform: a class not found is DBNotSupportedException, no such constructor or one that
	 * throws is InstantiationException.
	 */
	public AgiSqlDDLGenerator getDDLGenerator()
		throws DBNotSupportedException, InstantiationException, IllegalAccessException
	{
		String cls = m_meta.getStringValue("DDLGenerator", null);
		if (null == cls)
			return new AgSqlDDLGenerator(this);
		try {
			return (AgiSqlDDLGenerator)Class.forName(cls).getConstructor(new Class[] { AgiDBPlatform.class }).newInstance(new Object[] { this });
		}
		catch (ClassNotFoundException x) {
			throw new DBNotSupportedException(cls);
		}
		catch (NoSuchMethodException x) {
			throw new InstantiationException(cls + ": " + x);
		}
		catch (java.lang.reflect.InvocationTargetException x) {
			throw new InstantiationException(cls + ": " + x.getTargetException());
		}
	}
}
