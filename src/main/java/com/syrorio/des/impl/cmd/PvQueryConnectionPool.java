/*
 * Prints the properties of one named connection pool on a server. The command reads a server and a
 * pool name, connects, and fetches the server's admin object. It then scans that server's pools
 * for a name that matches, ignoring case, and writes each property of that pool to standard output
 * as key=value. The "a" switch picks the full property set; without it only the read/write
 * properties are printed. A missing argument raises a usage error, while a null admin object or an
 * unmatched pool name raises an unrecoverable system exception.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.adminclient.PvAdmConnectionPool;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

class PvQueryConnectionPool extends AgoProcessor {

	/**
	 * The usage text is built from a resource message, with "QueryCP" as the command name.
	 */
	public void printUsage(PrintStream out) {

		out.println(Resources.getIC().buildMessage(
					Resources.USAGE_QUERY_CONNECTION_POOL,
					"QueryCP",
					null));

	}

	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription() {
		return Resources.getIC().getString(Resources.HINT_QUERY_CONNECTION_POOL);
	}

	public AgoArgument[] getArguments() {

		// Position 0 is the server and position 1 is the pool name; go reads the "a" switch.
		AgoArgument[] args = { new AgoArgument(
				0,
				AgoArgument.TYPE_SERVER),
			new AgoArgument(
				1,
				AgoArgument.TYPE_STRING),
			new AgoArgument("a"),
			new AgoArgument("?") };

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

		// A trailing slash is added for the connect call, but the admin lookup below is given the
		// raw server string.
		URL serverURL = new URL(server + "/");

		AgRuntime.connect(serverURL);
		admServer = AgAdmin.getServer(server);

		if (admServer == null)
			throw new AgoUnrecoverableSystemException(
				null,
				Resources.getIC(),
				Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);

		Enumeration connectionPools =
			admServer.getConnectionPools(12);
		Hashtable cpPropsHash = null;

		PvAdmConnectionPool cp = null;

		// The loop stops at the first pool whose name matches ignoring case, so "mypool" matches a
		// pool named "MyPool", and later pools are never examined.
		while (connectionPools.hasMoreElements()) {
			cp = (PvAdmConnectionPool) connectionPools.nextElement();

			if (cp.getName().equalsIgnoreCase(poolName)) {

				// "a" lists all properties, otherwise only the read/write ones
				cpPropsHash =
					hasSwitch("a")
						? cp.getProperties()
						: cp.getReadWriteProperties();
				break;
			}
		}

		// A null here means either that no pool matched or that the chosen properties call gave
		// back null.
		if (cpPropsHash == null)
			throw new AgoUnrecoverableSystemException(
				null,
				Resources.getIC(),
				Resources.ERROR_CP_NOT_FOUND,
				poolName,
				null);

		// Display
		for (connectionPools = cpPropsHash.keys();
			connectionPools.hasMoreElements();
			) {

			// The pool enumeration variable is reused here to walk the property keys; Hashtable
			// key order is not defined, so the output order can vary between runs.
			String key = (String) connectionPools.nextElement();

			System.out.println(
				key + "=" + cpPropsHash.get(key).toString());
		}

		// Zero is returned once every property has been printed.
		return 0;
	}

}
