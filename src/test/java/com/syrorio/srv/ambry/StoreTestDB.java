package com.syrorio.srv.ambry;

import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.dbutil.dbEnv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The test database of the store tests, on the local MariaDB. Settings (system properties):
 * store.jdbc.server (default jdbc:mariadb://localhost:3306/), store.db (ambrytest),
 * store.user (ambry), store.password (ambry). The database is dropped and made again empty.
 */
public class StoreTestDB
{
	/**
	 * Each setting falls back to its default only when the system property is unset, e.g.
	 * -Dstore.db=other picks another database.
	 */
	public static final String SERVER = System.getProperty("store.jdbc.server", "jdbc:mariadb://localhost:3306/");
	public static final String DB = System.getProperty("store.db", "ambrytest");
	public static final String USER = System.getProperty("store.user", "ambry");
	public static final String PASSWORD = System.getProperty("store.password", "ambry");

	/** Makes the test database again, empty, and returns its environment. */
	static dbEnv createEmpty() throws Exception
	{
		return createEmpty(DB);
	}

	/** Makes the named database on the test server again, empty, and returns its environment. */
	public static dbEnv createEmpty(String db) throws Exception
	{
		Class.forName("org.mariadb.jdbc.Driver");
		// Connects to the server URL without a database, since the named one is about to be
		// dropped and made again.
		Connection conn = DriverManager.getConnection(SERVER, USER, PASSWORD);
		try {
			Statement stmt = conn.createStatement();
			// The name is put into the SQL as it is, so it must be a plain database identifier.
			// Dropping first gives an empty database whatever an earlier run left.
			stmt.executeUpdate("DROP DATABASE IF EXISTS " + db);
			stmt.executeUpdate("CREATE DATABASE " + db);
			stmt.close();
		}
		finally {
			conn.close();
		}
		StoreHost.readPlatforms();
		return dbEnv.create(db, USER, PASSWORD, StoreHost.LDS_KEY, SERVER + db, null, null);
	}
}
