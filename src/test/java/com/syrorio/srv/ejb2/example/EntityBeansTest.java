/*
 * Tests the example CMP entity beans on a MariaDB database by driving them reflectively through
 * call and then reading their tables directly with query. deploy runs once for the class: it
 * empties the database and creates the tables, deploys the entity jar, registers the database with
 * the deployer, deploys the Item jar, and then deploys both jars into one EjbHost. Every test runs
 * between login and logout of g_user, and undeploy shuts down the host before closing the store.
 * All tests share one database and one host, so each test uses its own key prefixes (e, r, t, q)
 * and filters its queries to those keys.
 */
package com.syrorio.srv.ejb2.example;

import static com.syrorio.srv.ambry.StoreTestDB.PASSWORD;
import static com.syrorio.srv.ambry.StoreTestDB.SERVER;
import static com.syrorio.srv.ambry.StoreTestDB.USER;
import static com.syrorio.srv.ejb2.example.EjbExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.StoreTestDB;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.ObjectNotFoundException;
import javax.transaction.UserTransaction;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CMP entity beans of the example jars (the EJB 2 beans, and the EJB 1.1 bean Item, whose
 * rows the server's store keeps), deployed by the project's deployer, on the local MariaDB
 * (settings as the store tests:
 * store.jdbc.server, store.user, store.password; database ejbentitytest): what the beans do is
 * what the tables hold.
 */
public class EntityBeansTest
{
	/**
	 * The store, the deployer's database settings, the host's data source and every query connect
	 * to this database.
	 */
	static final String DB = "ejbentitytest";

	private static EjbHost g_host;
	private static AgUser g_user;

	@BeforeClass
	public static void deploy() throws Exception
	{
		openEmptyStore(DB);
		// Both jars are deployed into the same temporary directory, and addDatabase is called on
		// it after the entity jar and before the Item jar; the finally closes the deployer even
		// when a deploy throws.
		File dir = Files.createTempDirectory("ejb-entity-test").toFile();
		ExampleDeployer deployer = new ExampleDeployer();
		ExampleDeployer.Deployed entities, item;
		try {
			entities = deployer.deploy(ExampleDeployer.ENTITY, dir);
			deployer.addDatabase(SERVER + DB, USER, PASSWORD, dir);
			item = deployer.deploy(ExampleDeployer.ITEM, dir);
		}
		finally {
			deployer.close();
		}
		// g_user is the principal logged in for each test, and the host is given a separate
		// anonymous user.
		g_user = new AgUser(new AgoPrincipalName("entityUser"), UUID.generate(), 0);
		g_host = new EjbHost(DB, new AgUser(new AgoPrincipalName("entityAnonymous"), UUID.generate(), 0));
		g_host.addDataSource(EjbExample.DATA_SOURCE, SERVER + DB, USER, PASSWORD);
		// g_user is passed in both principal arrays, and the same role map is used for both
		// deployments.
		HashMap roles = EjbExample.roleMap(new Principal[] { g_user }, new Principal[] { g_user });
		g_host.deploy(entities, roles);
		g_host.deploy(item, roles);
	}

	/** Makes the database db empty, with the example's tables, and opens the store and naming on it. */
	public static void openEmptyStore(String db) throws Exception
	{
		// The method is public so that the link-table test can reuse it with its own database; the
		// JDBC connection is closed before the store is opened on the same database.
		StoreTestDB.createEmpty(db);
		Connection conn = DriverManager.getConnection(SERVER + db, USER, PASSWORD);
		try {
			EjbExample.createTables(conn);
		}
		finally {
			conn.close();
		}
		EjbExample.openStore(SERVER + db, db, USER, PASSWORD);
		EjbExample.useExampleNaming();
	}

	@AfterClass
	public static void undeploy() throws Exception
	{
		// The host is shut down before the store it uses is closed.
		g_host.shutdown();
		StoreHost.close();
	}

	@Before
	public void login() throws Exception
	{
		g_host.login(g_user);
	}

	@After
	public void logout()
	{
		g_host.logout();
	}

	@Test
	public void createFindUpdateRemove() throws Exception
	{
		// Three employees are created, two of them in Oslo, so findByCity("Oslo") first yields Ann
		// and Cid, and after Bob moves it yields 3.
		Object home = g_host.lookupLocalHome("example/Employee");
		call(home, "create", new Object[] { "e1", "Ann", "Oslo" });
		call(home, "create", new Object[] { "e2", "Bob", "Bergen" });
		call(home, "create", new Object[] { "e3", "Cid", "Oslo" });
		assertEquals(Arrays.asList(new String[] { "Ann/Oslo", "Bob/Bergen", "Cid/Oslo" }),
			query("SELECT NAME, CITY FROM EJB_EMPLOYEE WHERE ID IN ('e1', 'e2', 'e3') ORDER BY ID"));

		Object bob = call(home, "findByPrimaryKey", new Object[] { "e2" });
		assertEquals("Bob", call(bob, "getName", null));
		assertEquals(Arrays.asList(new String[] { "Ann", "Cid" }), names((Collection)call(home, "findByCity", new Object[] { "Oslo" })));

		call(bob, "setCity", new Object[] { "Oslo" });
		// No user transaction is open here, so the new city is already in the row when setCity
		// returns.
		assertEquals(Arrays.asList(new String[] { "Oslo" }), query("SELECT CITY FROM EJB_EMPLOYEE WHERE ID = 'e2'"));
		assertEquals(3, ((Collection)call(home, "findByCity", new Object[] { "Oslo" })).size());

		// remove deletes the row, and a later findByPrimaryKey must throw ObjectNotFoundException.
		call(bob, "remove", null);
		assertEquals(0, query("SELECT ID FROM EJB_EMPLOYEE WHERE ID = 'e2'").size());
		try {
			call(home, "findByPrimaryKey", new Object[] { "e2" });
			fail("a removed entity was found");
		}
		catch (ObjectNotFoundException x) {
			// gone
		}
	}

	@Test
	public void relationsAreKeptInTheTables() throws Exception
	{
		Object employees = g_host.lookupLocalHome("example/Employee");
		Object projects = g_host.lookupLocalHome("example/Project");
		Object dan = call(employees, "create", new Object[] { "r1", "Dan", "Rome" });
		Object eve = call(employees, "create", new Object[] { "r2", "Eve", "Rome" });
		Object bridge = call(projects, "create", new Object[] { "p1", "Bridge" });
		Object tunnel = call(projects, "create", new Object[] { "p2", "Tunnel" });

		// Dan leads both projects and is a member of Bridge, and Eve is a member of both, so the
		// project table holds p1/r1, p2/r1 and the link table holds r1/p1, r2/p1, r2/p2.
		call(bridge, "setLeader", new Object[] { dan });
		call(tunnel, "setLeader", new Object[] { dan });
		call(dan, "joinProject", new Object[] { bridge });
		call(eve, "joinProject", new Object[] { bridge });
		call(eve, "joinProject", new Object[] { tunnel });

		assertEquals(Arrays.asList(new String[] { "p1/r1", "p2/r1" }), query("SELECT ID, LEADER_ID FROM EJB_PROJECT WHERE ID IN ('p1', 'p2') ORDER BY ID"));
		assertEquals(Arrays.asList(new String[] { "r1/p1", "r2/p1", "r2/p2" }),
			query("SELECT EMPLOYEE_ID, PROJECT_ID FROM EJB_PROJECT_MEMBER WHERE EMPLOYEE_ID IN ('r1', 'r2') ORDER BY EMPLOYEE_ID, PROJECT_ID"));

		// read back through fresh finds, from the tables
		dan = call(employees, "findByPrimaryKey", new Object[] { "r1" });
		// Lists are compared in title and name order: Bridge before Tunnel, Dan before Eve.
		assertEquals(Arrays.asList(new String[] { "Bridge", "Tunnel" }), call(dan, "getLedProjectTitles", null));
		assertEquals(Arrays.asList(new String[] { "Bridge" }), call(dan, "getProjectTitles", null));
		bridge = call(projects, "findByPrimaryKey", new Object[] { "p1" });
		assertEquals("Dan", call(bridge, "getLeaderName", null));
		assertEquals(Arrays.asList(new String[] { "Dan", "Eve" }), call(bridge, "getMemberNames", null));

		// removing a leader and member clears the leader column and the links
		call(dan, "remove", null);
		// getString returns null for the cleared LEADER_ID, and appending a null String writes
		// "null", so the row reads "p1/null".
		assertEquals(Arrays.asList(new String[] { "p1/null", "p2/null" }), query("SELECT ID, LEADER_ID FROM EJB_PROJECT WHERE ID IN ('p1', 'p2') ORDER BY ID"));
		assertEquals(Arrays.asList(new String[] { "r2/p1", "r2/p2" }),
			query("SELECT EMPLOYEE_ID, PROJECT_ID FROM EJB_PROJECT_MEMBER WHERE EMPLOYEE_ID IN ('r1', 'r2') ORDER BY EMPLOYEE_ID, PROJECT_ID"));
		// With Dan's link rows deleted, Eve is the only member left on Bridge.
		assertEquals(Arrays.asList(new String[] { "Eve" }), call(call(projects, "findByPrimaryKey", new Object[] { "p1" }), "getMemberNames", null));
	}

	@Test
	public void changesInACallersTransactionLastOnlyIfItCommits() throws Exception
	{
		Object home = g_host.lookupLocalHome("example/Employee");
		UserTransaction ut = AgTransactionManager.getUserTransaction();
		ut.begin();
		try {
			call(home, "create", new Object[] { "t1", "Fay", "Paris" });
			// Inside the transaction the new bean can be found, but after rollback no t1 row
			// exists.
			assertEquals("Paris", call(call(home, "findByPrimaryKey", new Object[] { "t1" }), "getCity", null));
		}
		finally {
			ut.rollback();
		}
		assertEquals(0, query("SELECT ID FROM EJB_EMPLOYEE WHERE ID = 't1'").size());

		Object gus = call(home, "create", new Object[] { "t2", "Gus", "Paris" });
		ut.begin();
		try {
			call(gus, "setCity", new Object[] { "Lyon" });
			// the bean's change is written when the transaction completes
			assertEquals(Arrays.asList(new String[] { "Paris" }), query("SELECT CITY FROM EJB_EMPLOYEE WHERE ID = 't2'"));
			// The transaction is marked rollback-only and then rolled back, so neither the row nor
			// the bean's cached city may show Lyon afterwards.
			ut.setRollbackOnly();
		}
		finally {
			ut.rollback();
		}
		assertEquals(Arrays.asList(new String[] { "Paris" }), query("SELECT CITY FROM EJB_EMPLOYEE WHERE ID = 't2'"));
		assertEquals("Paris", call(gus, "getCity", null));

		ut.begin();
		call(gus, "setCity", new Object[] { "Lyon" });
		// Only a committed transaction writes Lyon to the row.
		ut.commit();
		assertEquals(Arrays.asList(new String[] { "Lyon" }), query("SELECT CITY FROM EJB_EMPLOYEE WHERE ID = 't2'"));
	}

	@Test
	public void ejb11FinderFindsTheRowOfAQuotedString() throws Exception
	{
		// Item is the EJB 1.1 bean behind a remote home; the thread's context class loader is
		// switched to the loader of the home's first interface for the calls and restored in the
		// finally.
		Object home = g_host.lookupRemoteHome(EjbExample.ITEM_HOME);
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		th.setContextClassLoader(home.getClass().getInterfaces()[0].getClassLoader());
		try {
			// Both names contain an apostrophe and share the prefix "O'", so findByName("O'Hara")
			// must return exactly one item, q1, and not q2.
			call(home, "create", new Object[] { "q1", "O'Hara" });
			call(home, "create", new Object[] { "q2", "O'Brien" });
			Collection found = (Collection)call(home, "findByName", new Object[] { "O'Hara" });
			assertEquals(1, found.size());
			assertEquals("q1", call(found.iterator().next(), "getPrimaryKey", null));
		}
		finally {
			th.setContextClassLoader(old);
		}
	}

	/**
	 * Calls getName on each bean and sorts the results, so the assertions do not depend on the
	 * order in which the finder returns beans.
	 */
	private static List names(Collection employees) throws Exception
	{
		List names = new ArrayList();
		for (Iterator i = employees.iterator(); i.hasNext();)
			names.add(call(i.next(), "getName", null));
		java.util.Collections.sort(names);
		return names;
	}

	/** @return the rows, each its columns joined with '/' */
	static List query(String sql) throws Exception
	{
		// Each call opens its own connection to DB and closes it in the finally, so the query sees
		// the table apart from the beans' own connections.
		Connection conn = DriverManager.getConnection(SERVER + DB, USER, PASSWORD);
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			List rows = new ArrayList();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				StringBuffer row = new StringBuffer();
				for (int i = 1; i <= n; i++)
					row.append(1 == i ? "" : "/").append(rs.getString(i));
				rows.add(row.toString());
			}
			return rows;
		}
		finally {
			conn.close();
		}
	}
}
