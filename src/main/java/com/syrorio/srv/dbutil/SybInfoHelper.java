package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The AgInfo writes for platforms that take the Sybase helpers. Through JDBC the long schema
 * column is written with the same bound statements, so these hand the work to InfoHelper.
 */
public class SybInfoHelper
{
	/**
	 * Only static methods; no instance is ever made.
	 */
	private SybInfoHelper()
	{
	}

	/**
	 * Every method passes straight to InfoHelper, so any change made there applies here too.
	 */
	public static boolean insert(AgConnection dbConn, AgInfo info) throws SQLException, IOException
	{
		return InfoHelper.insert(dbConn, info);
	}

	public static boolean updateInfo(AgConnection dbConn, AgInfo info) throws SQLException, IOException
	{
		return InfoHelper.updateInfo(dbConn, info);
	}

	public static boolean updateInfo(AgConnection dbConn, String name, String jdbcURL, String jdbcURLAttributes,
									 String ldsKey, String dbDriver, String user, String password)
		throws SQLException, IOException
	{
		return InfoHelper.updateInfo(dbConn, name, jdbcURL, jdbcURLAttributes, ldsKey, dbDriver, user, password);
	}

	public static boolean updateSchema(AgConnection dbConn, String name, AgMetaData schema) throws SQLException, IOException
	{
		return InfoHelper.updateSchema(dbConn, name, schema);
	}
}
