/*
 * Deletes a named connection pool from a server. go reads the server and pool name, connects, and
 * gets the server's admin object. It then scans that server's pools and takes the first one whose
 * name matches, ignoring case. That pool is deleted and a confirmation naming it is shown. A
 * missing argument is a usage error, and a null admin object or an unknown pool name is an
 * unrecoverable system exception.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

class PvRemoveConnectionPool extends AgoProcessor {

	public void printUsage(PrintStream out) {

		out.println(Resources.getIC().buildMessage(
					Resources.USAGE_REMOVE_CONNECTION_POOL,
					"RemoveCP",
					null));

	}

	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription() {
		return Resources.getIC().getString(Resources.HINT_REMOVE_CONNECTION_POOL);
	}

	public AgoArgument[] getArguments() {

		// Position 0 is the server and position 1 is the name of the pool to remove.
		AgoArgument[] args = { new AgoArgument(
				0,
				AgoArgument.TYPE_SERVER),
			new AgoArgument(
				1,
				AgoArgument.TYPE_STRING),
			new AgoArgument("?")};

		return args;
	}

	public int go(AgoArgument[] args) throws Exception {

		AgiAdmServer admServer = null;
		super.setArguments(args);

		String server = (String) getArgumentData(0);
		if (server == null)
			throw new AgoUsageException(
				Resources.getIC(),
				Resources.ERROR_NO_SERVER);

		String poolName = (String) getArgumentData(1);
		if (poolName == null)
			throw new AgoUsageException(
				Resources.getIC(),
				Resources.ERROR_NO_POOL_NAME);

		// A trailing slash is added only for the connect call; AgAdmin.getServer gets the raw
		// string.
		URL serverURL = new URL(server + "/");
		AgRuntime.connect(serverURL);
		admServer = AgAdmin.getServer(server);

		if (admServer == null)
			throw new AgoUnrecoverableSystemException(
				null,
				Resources.getIC(),
				Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);

		Enumeration pools =
			admServer.getConnectionPools(12);
		AgiAdmConnectionPool pool = null;

		// Only the first pool that matches ignoring case is chosen, so "Pool1" selects a pool
		// named "POOL1".
		while (pools.hasMoreElements()) {
			AgiAdmConnectionPool cp =
				(AgiAdmConnectionPool) pools.nextElement();
			if (cp.getName().equalsIgnoreCase(poolName)) {
				pool = cp;
				break;
			}
		}

		// When no pool matched, this error is thrown and nothing is deleted.
		if (null == pool)
			throw new AgoUnrecoverableSystemException(
				null,
				Resources.getIC(),
				Resources.ERROR_UNKNOWN_POOL_NAME);
		pool.delete();
		// The message uses the pool name as the user typed it, which can differ in case from the
		// deleted pool's name.
		m_display.displayStatus(Resources.getIC().buildMessage(Resources.INFO_CONNECTION_POOL_REMOVED_OK, poolName,null));
		return 0;
	}

}
