/*
 * Changes the settings of one named connection pool on a server from the command line. go reads
 * the server and pool name, connects, and maps each integer switch that was given to a pool
 * property name. It hands the collected properties to the first pool whose name matches. Switches
 * left off the command line never enter the property table, so the pool keeps its current values
 * for them. Outcomes are shown through m_display, and go returns 0 whether or not the pool was
 * found.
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

class PvModifyConnectionPool extends AgoProcessor
{
	public void printUsage(PrintStream out)
	{
		out.println(Resources.getIC().buildMessage(
			Resources.USAGE_MODIFY_CONNECTION_POOL,
			"ModifyCP",
			null));
	}

	/**
	* A description of the command that one line long.
	*
	* @return one line description of the command.
	*/
	public String getCommandDescription()
	{
		return Resources.getIC().getString(
			Resources.HINT_MODIFY_CONNECTION_POOL);
	}

	/**
	* Gets the command arguments
	*/
	public AgoArgument[] getArguments()
	{
		// Index 0 is the server and index 1 the pool name; go maps the switches as m to MinConns,
		// x to MaxConns, t to IdleConnTimeout, w to ConnWaitTimeout and v to LoggingLevel.
		AgoArgument[] args =
			{
				new AgoArgument(0, AgoArgument.TYPE_SERVER),
				new AgoArgument(1, AgoArgument.TYPE_STRING),
				new AgoArgument("m", AgoArgument.TYPE_INTEGER),
				new AgoArgument("x", AgoArgument.TYPE_INTEGER),
				new AgoArgument("t", AgoArgument.TYPE_INTEGER),
				new AgoArgument("w", AgoArgument.TYPE_INTEGER),
				new AgoArgument("v", AgoArgument.TYPE_INTEGER),
				new AgoArgument("?") };
		return args;
	}

	/**
	* The main entry point for this command
	*
	* @param args the command arguments (options)
	*/
	public int go(AgoArgument[] args) throws Exception
	{
		AgiAdmServer admServer = null;

		// Extract and validate the command args
		//
		super.setArguments(args);
		String server = (String)getArgumentData(0);
		if(server == null)
		{
			throw new AgoUsageException(Resources.getIC(),
				Resources.ERROR_NO_SERVER);
		}
		String poolName = (String)getArgumentData(1);
		if(poolName == null)
		{
			throw new AgoUsageException(Resources.getIC(),
				Resources.ERROR_NO_POOL_NAME);
		}
		Integer minConn = (Integer)getArgumentData("m");
		Integer maxConn = (Integer)getArgumentData("x");
		Integer idleTimeout = (Integer)getArgumentData("t");
		Integer waitTimeout = (Integer)getArgumentData("w");
		Integer logLevel = (Integer)getArgumentData("v");

		// Connect to the server
		//
		URL serverURL = new URL(server + "/");
		// The runtime is connected using the server string with a trailing slash added, while
		// AgAdmin.getServer gets the bare string; a null admin object becomes an unrecoverable
		// error rather than a later NullPointerException.
		AgRuntime.connect(serverURL);
		admServer = AgAdmin.getServer(server);
		if(admServer == null)
		{
			throw new AgoUnrecoverableSystemException((Exception)null,
				Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
		}

		// Collect only the properties that were specified
		//
		Hashtable props = new Hashtable();
		if(minConn != null)
			props.put("MinConns", minConn);
		if(maxConn != null)
			props.put("MaxConns", maxConn);
		if(idleTimeout != null)
			props.put("IdleConnTimeout", idleTimeout);
		if(waitTimeout != null)
			props.put("ConnWaitTimeout", waitTimeout);
		if(logLevel != null)
			props.put("LoggingLevel", logLevel);
		
		// If no optional parms were specified then do nothing
		//
		if(props.isEmpty())
		{
			// This check runs after connecting, so a bad server still fails even when no option
			// was given; with nothing to set, the command warns and returns 0 without touching any
			// pool.
			m_display.displayStatus(Resources.getIC().buildMessage(
				Resources.WARNING_NO_PROPERTIES_SPECIFIED, poolName, null));
			return 0;
		}

		Enumeration connectionPools = admServer.getConnectionPools(
			12);

		PvAdmConnectionPool cp = null;
		boolean poolFound = false;
		while(connectionPools.hasMoreElements())
		{
			cp = (PvAdmConnectionPool)connectionPools.nextElement();
			// Names are compared ignoring case, so a pool named Main matches an argument of main,
			// and the break means only the first match is updated.
			if(cp.getName().equalsIgnoreCase(poolName))
			{
				cp.doSetProperties(props);
				m_display.displayStatus(Resources.getIC().buildMessage(
					Resources.INFO_CONNECTION_POOL_MODIFIED_OK, cp.getName(), null));
				poolFound = true;
				break;
			}
		}

		// A missing pool is only shown as an error status; the command still returns 0.
		if(!poolFound)
		{
			m_display.displayStatus(Resources.getIC().buildMessage(
				Resources.ERROR_CP_NOT_FOUND, poolName, null));
		}

		return 0;
	}
}
