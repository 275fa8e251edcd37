package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.api.AgoWebbaseStats;
import com.syrorio.srv.dbutil.dbEnv;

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
		// open gives true when it made the system tables on an empty database, and false when they
		// were already there.
		assertTrue(StoreHost.open(env, 1, 2));
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		UUID uuid = store.getUUID();
		Vector tables = store.getTableAndViewNames();
		assertTrue(tables.contains("AgInfo"));
		assertTrue(tables.contains("AgResources"));
		int root = store.getRootSID();
		// The root resource is made with the system tables and has a positive id.
		assertTrue(root > 0);
		StoreHost.close();

		assertFalse(StoreHost.open(env, 1, 2));
		store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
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
		// Counted from the value before, since opening the store has already retrieved
		// connections.
		long retrieved = store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE);
		store.releaseConnection(store.getConnection());
		assertEquals(retrieved + 1, store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE));
		assertTrue(store.getDBStatistics().getValue(AgoWebbaseStats.CONN_CREATE) >= 1);
		// Each connection retrieved has been released, so the two counts are equal.
		assertEquals(store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RETRIEVE),
					 store.getDBStatistics().getValue(AgoWebbaseStats.CONN_RELEASE));
	}
}
