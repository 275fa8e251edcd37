/*
 * Tests AgConnectionSet's limit and reuse on the local MariaDB with database pooltest. A set whose
 * maximum is one hands one connection out, refuses a second at once with DBXFailedToConnect, and
 * after a release hands the same connection out again.
 */
package com.syrorio.srv.dbpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;

import org.junit.Test;

public class AgConnectionSetTest
{
	@Test
	public void poolOpensUpToItsMaximumAndHandsReleasedConnectionsOut() throws Exception
	{
		// The platforms are read before the environment is created, the same order StoreTestDB
		// keeps.
		StoreHost.readPlatforms();
		String server = System.getProperty("store.jdbc.server", "jdbc:mariadb://localhost:3306/");
		// Unlike StoreTestDB, the JDBC URL here is the bare server URL, with no database name
		// appended.
		dbEnv env = dbEnv.create("pooltest", System.getProperty("store.user", "ambry"),
								 System.getProperty("store.password", "ambry"), StoreHost.LDS_KEY, server, null, null);
		AgConnectionSet set = new AgConnectionSet(env, 1, 1, null, false);
		try {
			AgConnection conn = set.getConnectionNoWait();
			try {
				set.getConnectionNoWait();
				fail("a second connection was handed out past the maximum of one");
			}
			catch (DBXFailedToConnect x) {
				// expected
			}
			set.releaseConnection(conn);
			// The released connection itself comes back, and the count stays at 1, so no second
			// connection was opened.
			assertSame(conn, set.getConnectionNoWait());
			assertEquals(1, set.getConnectionCount());
		}
		finally {
			// closeAll runs in finally, so the pool's connections are closed even when an
			// assertion fails.
			set.closeAll();
		}
	}
}
