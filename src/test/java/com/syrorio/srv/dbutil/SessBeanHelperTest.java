/*
 * Checks that SessBeanHelper keeps each database's stored beans apart. Before the class, two
 * databases are dropped if present and made again; after it they are dropped. The test stores a
 * bean under the same name in each with different bytes and reads each back by its first byte. It
 * then deletes one and checks that the other remains.
 */
package com.syrorio.srv.dbutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stored passivated beans of a database are kept in its own table, also when another
 * database of the server has one already (local MariaDB, settings as the store tests).
 */
public class SessBeanHelperTest
{
	/**
	 * The same system properties and defaults as the store tests, read again here.
	 */
	static final String SERVER = System.getProperty("store.jdbc.server", "jdbc:mariadb://localhost:3306/");
	static final String USER = System.getProperty("store.user", "ambry");
	static final String PASSWORD = System.getProperty("store.password", "ambry");
	static final String[] DBS = { "sessbeantesta", "sessbeantestb" };

	@BeforeClass
	public static void createDatabases() throws Exception
	{
		StoreHost.readPlatforms();
		// Dropping before creating lets a run start even when an earlier run left the databases
		// behind.
		run("DROP DATABASE IF EXISTS ", "CREATE DATABASE ");
	}

	@AfterClass
	public static void dropDatabases() throws Exception
	{
		run("DROP DATABASE IF EXISTS ", null);
	}

	@Test
	public void eachDatabaseKeepsItsOwnBeans() throws Exception
	{
		AgConnection a = open(DBS[0]);
		AgConnection b = open(DBS[1]);
		try {
			// Both beans use the key "bean1": a gets bytes 1, 2 and b gets 3, so the first byte
			// read tells which database answered.
			SessBeanHelper.insertObject(a.getConnection(), "bean1", new ByteArrayInputStream(new byte[] { 1, 2 }));
			SessBeanHelper.insertObject(b.getConnection(), "bean1", new ByteArrayInputStream(new byte[] { 3 }));
			assertEquals(3, read(SessBeanHelper.getSessBeanHelper(b, "bean1").getValue()));
			assertEquals(1, read(SessBeanHelper.getSessBeanHelper(a, "bean1").getValue()));
			// After b's bean is deleted, its lookup gives null while a still reads 1.
			SessBeanHelper.deleteObject(b, "bean1");
			assertNull(SessBeanHelper.getSessBeanHelper(b, "bean1"));
			assertEquals(1, read(SessBeanHelper.getSessBeanHelper(a, "bean1").getValue()));
		}
		finally {
			a.close();
			b.close();
		}
	}

	/**
	 * Only the first byte is read, which is all the assertions compare; the stream is not closed.
	 */
	private static int read(InputStream in) throws Exception
	{
		return in.read();
	}

	private static AgConnection open(String db) throws Exception
	{
		return AgConnectionFactory.create(dbEnv.create(db, USER, PASSWORD, StoreHost.LDS_KEY, SERVER + db, null, null), false);
	}

	/**
	 * For each database runs first plus its name, then then plus its name when then isn't null;
	 * the connection goes to the bare server URL so that databases can be dropped and created.
	 */
	private static void run(String first, String then) throws Exception
	{
		Connection conn = DriverManager.getConnection(SERVER, USER, PASSWORD);
		try {
			Statement stmt = conn.createStatement();
			for (int i = 0; i < DBS.length; i++)
			{
				stmt.executeUpdate(first + DBS[i]);
				if (null != then)
					stmt.executeUpdate(then + DBS[i]);
			}
			stmt.close();
		}
		finally {
			conn.close();
		}
	}
}
