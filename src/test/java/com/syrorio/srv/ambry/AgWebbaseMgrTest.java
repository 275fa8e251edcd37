/*
 * Checks the store manager: creating system tables on an empty database and reopening it with the
 * same identity, connection statistics, the session's database manager, and the query that finds
 * the store's own row. Tests open a store through StoreHost and the After method closes it, so the
 * next test starts without an open store.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgoWebbaseStats;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class AgWebbaseMgrTest
{
	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/** Job: the system tables are made on an empty database, and the store opens again. */
	@Test
	public void createsSystemTablesAndOpensAgain() throws Exception
	{
		dbEnv env = StoreTestDB.createEmpty();
		// open returns true on the first open, when the tables are made, and false on the reopen
		// below.
		assertTrue(StoreHost.open(env, 1, 2));
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		UUID uuid = store.getUUID();
		Vector tables = store.getTableAndViewNames();
		assertTrue(tables.contains("AgInfo"));
		assertTrue(tables.contains("AgResources"));
		int root = store.getRootSID();
		assertTrue(root > 0);
		// Closing first so the second open of the same environment finds the tables already there.
		StoreHost.close();

		assertFalse(StoreHost.open(env, 1, 2));
		store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		// The UUID, table names and root SID read before are expected to survive the reopen.
		assertEquals(uuid, store.getUUID());
		assertEquals(tables, store.getTableAndViewNames());
		assertEquals(root, store.getRootSID());
		assertNotNull(AgWebbaseMgr.getWebbaseMgr().getWebbase(StoreTestDB.DB));
	}

	/** Job: the statistics of the store count the connections it made and handed out. */
	@Test
	public void statisticsCountConnections() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		// Statistics are read before the call, so the check does not depend on connections taken
		// during open.
		long retrieved = store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE);
		store.releaseConnection(store.getConnection());
		// One get and release grows the retrieve count by exactly one, and the release count is
		// expected to equal it.
		assertEquals(retrieved + 1, store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE));
		assertTrue(store.getDBStatistics().getValue(AgoWebbaseStats.CONN_CREATE) >= 1);
		assertEquals(store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE),
					 store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RELEASE));
	}

	/** The database manager is the server of the default session, which gives its databases. */
	@Test
	public void databaseManagerIsTheServerOfTheSession()
	{
		AgiSession old = AgWebbaseMgr.getSession();
		// The old session is put back in finally, so later tests see it even when an assertion
		// fails.
		AgWebbaseMgr.setSession(StoreSession.create(new AgUser(new AgoPrincipalName("tester"), UUID.generate(), 0)));
		try {
			assertEquals("db", AgWebbaseMgr.getDatabaseMgr().getDatabase("db").getName());
		}
		finally {
			AgWebbaseMgr.setSession(old);
		}
	}

	/** The query of the store's own row finds it by the store's UID, a string. */
	@Test
	public void classPropertyQueryFindsTheRowOfTheUID() throws Exception
	{
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		store.setProperty("UUID", store.getUUID().toString());
		AgConnection conn = store.getConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement(store.getClassPropertyQuery("AgInfo"));
			// The query's single parameter is bound to getUID as a string.
			stmt.setString(1, store.getUID());
			assertTrue(stmt.executeQuery().next());
		}
		finally {
			store.releaseConnection(conn);
		}
	}
}
