package com.syrorio.srv.sql.Informix.Cloudscape;

import com.syrorio.srv.dbutil.dbEnv;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Shuts down embedded Cloudscape databases, which keep running inside the server until they
 * are told to stop.
 */
public class CloudscapeHelper
{
	private static final String s_URL = "jdbc:cloudscape:";

	private CloudscapeHelper()
	{
	}

	/** Shuts down the Cloudscape system, if its driver is loaded. */
	public static void shutdown()
	{
		shutdownURL(s_URL);
	}

	/** Shuts down the Cloudscape database of the environment, if it is one. */
	public static void shutdown(dbEnv env)
	{
		// A null URL, or one that is not a Cloudscape URL, is left alone.
		if (null != env.getJdbcURL() && env.getJdbcURL().startsWith(s_URL))
			shutdownURL(env.getJdbcURL());
	}

	private static void shutdownURL(String url)
	{
		try {
			// getDriver throws when no loaded driver takes the URL, so nothing is opened where
			// Cloudscape is not loaded.
			DriverManager.getDriver(url);
		}
		catch (SQLException x) {
			return;		// no Cloudscape driver is loaded
		}
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		}
		catch (SQLException x) {
			// Cloudscape ends a shutdown with an SQLException
		}
	}
}
