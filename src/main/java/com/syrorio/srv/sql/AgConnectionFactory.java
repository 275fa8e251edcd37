package com.syrorio.srv.sql;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.dbEnv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Opens AgConnections. The platform comes from the environment's logical data source key; its
 * JDBC driver is loaded and the connection is made to the environment's qualified URL with its
 * account. The AgConnection class is the environment's database driver when that names a
 * subclass of AgConnection, else AgConnection. The platform's ConnectSQL, if it has one, is run
 * on each new connection.
 */
public class AgConnectionFactory
{
	private AgConnectionFactory()
	{
	}

	/**
	 * @param xa true for a connection that is to take part in global transactions; the JDBC
	 *        connection is opened in the same way
	 */
	public static AgConnection create(dbEnv env, boolean xa)
		throws MalformedDBEnvException, DBNotSupportedException, JDBCDriverNotFound,
			   InstantiationException, IllegalAccessException, java.sql.SQLException
	{
		if (null == env)
			throw new MalformedDBEnvException("no database environment");
		AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform(env.getLogicalDataSourceKey());
		if (null == platform)
			throw new DBNotSupportedException(env.getLogicalDataSourceKey());

		String driver = platform.getJdbcDriver();
		try {
			// Loading the class lets it register with DriverManager. A platform that names no
			// driver relies on one that DriverManager already has.
			if (null != driver)
				Class.forName(driver);
		}
		catch (ClassNotFoundException x) {
			throw new JDBCDriverNotFound(driver);
		}

		// The AgConnection is made before the JDBC connection is opened, so a class that cannot be
		// made fails without leaving a connection open.
		AgConnection conn = newConnection(env.getDBDriver());
		Connection jdbc = DriverManager.getConnection(env.getQualifiedJdbcURL(), env.getUser(), env.getPasswd());
		String connectSQL = null == platform.getMeta() ? null : platform.getMeta().getStringValue("ConnectSQL", null);
		if (null != connectSQL)
		{
			Statement stmt = jdbc.createStatement();
			try {
				// ConnectSQL runs with the driver's own auto-commit setting; init switches
				// auto-commit on only afterwards.
				stmt.execute(connectSQL);
			}
			finally {
				stmt.close();
			}
		}
		conn.init(env, platform, jdbc);
		return conn;
	}

	private static AgConnection newConnection(String dbDriver) throws InstantiationException, IllegalAccessException
	{
		if (null != dbDriver)
		{
			try {
				Class cls = Class.forName(dbDriver);
				// A class that exists but is not an AgConnection also falls back to AgConnection.
				if (AgConnection.class.isAssignableFrom(cls))
					return (AgConnection)cls.newInstance();
			}
			catch (ClassNotFoundException x) {
				// not a class name: the default connection class serves it
			}
		}
		return new AgConnection();
	}
}
