package com.syrorio.srv.ejb2.example;

import static com.syrorio.srv.ambry.StoreTestDB.PASSWORD;
import static com.syrorio.srv.ambry.StoreTestDB.SERVER;
import static com.syrorio.srv.ambry.StoreTestDB.USER;
import static com.syrorio.srv.ejb2.example.EjbExample.call;
import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.StoreTestDB;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.security.AgUser;

import java.io.File;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stateful session bean that has been idle is passivated into the server's database when
 * memory runs short, and activated again by its next call, also when that comes through its
 * handle. Runs on the local MariaDB (settings
 * as the store tests: store.jdbc.server, store.user, store.password; database ejbtest).
 */
public class PassivationTest
{
	static final String DB = "ejbtest";

	private static EjbHost g_host;
	private static AgUser g_user;

	@BeforeClass
	public static void open() throws Exception
	{
		// A fresh database, whose AgSessBean table storedBeans counts.
		StoreHost.open(StoreTestDB.createEmpty(DB), 1, 2);

		EjbExample.useExampleNaming();
		ExampleDeployer.Deployed session = ExampleDeployer.deployAlone(ExampleDeployer.SESSION, Files.createTempDirectory("ejb-passivation-test").toFile());
		g_user = new AgUser(new AgoPrincipalName("passUser"), UUID.generate(), 0);
		g_host = new EjbHost("passivationtest", new AgUser(new AgoPrincipalName("passAnonymous"), UUID.generate(), 0));
		g_host.deploy(session, EjbExample.roleMap(new Principal[] { g_user }, new Principal[] { g_user }));
	}

	@AfterClass
	public static void close() throws Exception
	{
		g_host.shutdown();
		StoreHost.close();
	}

	@Test
	public void idleStatefulBeanIsPassivatedAndActivated() throws Exception
	{
		g_host.login(g_user);
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		try {
			Object counter = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(10) });
			call(counter, "add", new Object[] { Integer.valueOf(5) });
			// a second one through the remote view, kept by its handle only
			Object home = g_host.lookupRemoteHome(EjbExample.COUNTER_HOME);
			th.setContextClassLoader(home.getClass().getInterfaces()[0].getClassLoader());
			Object remote = call(home, "create", new Object[] { Integer.valueOf(20) });
			Handle handle = (Handle)call(remote, "getHandle", null);
			// Dropped so that only the handle still reaches the second bean.
			remote = null;

			Thread.sleep(31000);	// a bean used in the last 30 seconds is not passivated
			// With both beans idle past 30 seconds, both are passivated: two rows.
			g_host.notifyMemoryUsage(2, 3);
			assertEquals(2, storedBeans());
			// The call activates the bean from the store: 15 + 1 = 16, leaving one row.
			assertEquals(Integer.valueOf(16), call(counter, "add", new Object[] { Integer.valueOf(1) }));
			assertEquals("1/1/2/0", call(counter, "getHistory", null));
			assertEquals(1, storedBeans());
			Object again = PortableRemoteObject.narrow(handle.getEJBObject(), home.getClass().getInterfaces()[0].getClassLoader()
				.loadClass("example.beans.Counter"));
			// The handle's bean is activated as well: 20 + 3 = 23, leaving no row.
			assertEquals(Integer.valueOf(23), call(again, "add", new Object[] { Integer.valueOf(3) }));
			assertEquals(0, storedBeans());
		}
		finally {
			// Puts back the class loader and logs out, also when the test fails.
			th.setContextClassLoader(old);
			g_host.logout();
		}
	}

	private static int storedBeans() throws Exception
	{
		Connection conn = DriverManager.getConnection(SERVER + DB, USER, PASSWORD);
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM AgSessBean");
			// COUNT(*) always gives one row, so the result of next is not checked.
			rs.next();
			return rs.getInt(1);
		}
		finally {
			conn.close();
		}
	}
}
