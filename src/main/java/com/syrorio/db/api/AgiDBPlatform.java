package com.syrorio.db.api;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;

/**
 * A database platform (a DBMS and its JDBC driver), described by its metadata: what it
 * supports (child SUPPORTED), the names of its column types (child TYPES), and the properties
 * of a stored schema that do not apply to it (child EXCLUDE).
 */
public interface AgiDBPlatform
{
	/** @return the logical data source key that names the platform */
	public String getName();

	public String getDBMSName();

	/** @return the name of the server's database driver for the platform (DriverName), or "" */
	public String getDriverName();

	/** @return the class name of the JDBC driver */
	public String getJdbcDriver();

	public AgMetaData getMeta();

	/** @return the filter that leaves out what a stored schema need not keep for this platform */
	public AgiMetaStreamFilter getExclusionFilter();

	public AgiSqlQGenerator getQGenerator();

	public AgiSqlDDLGenerator getDDLGenerator()
		throws DBNotSupportedException, InstantiationException, IllegalAccessException;
}
