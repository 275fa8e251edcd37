/*
 * Clears a server's default URL through the admin interface. The server argument is required and
 * the database argument is optional. It connects to the server root URL, fetches the admin server
 * object and calls clearDefaultUrl with the database name, or with null when none was given. The
 * status message shown depends on whether a database was named.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;

class PvClearDefaultUrl extends AgoProcessor
{
	private AgoRsrcMgr m_ic = Resources.getIC();
	public URL m_defaultURL;
	public URL m_baseURL;

	public AgoArgument[] getArguments()
	{
		AgoArgument[] reqArgs = new AgoArgument[] 
		{
			new AgoArgument ( 0, 7),
			new AgoArgument ( 1, 1), 
			new AgoArgument ("?")
		};
		return reqArgs;
	}

	public PvClearDefaultUrl(){ }

	public int go (AgoArgument[] args) throws Exception
	{
		AgiAdmServer admServer = null;
		super.setArguments (args);
		String server = (String) getArgumentData (0);
		if (server == null)
			throw new AgoUsageException (Resources.getIC(), Resources.ERROR_NO_SERVER);
		String dbName = (String) getArgumentData (1);
		
		URL serverURL = new URL (server + "/");
		AgRuntime.connect (serverURL);

		admServer = AgAdmin.getServer (server);
		if (admServer == null)
			throw new AgoUnrecoverableSystemException (null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
		// dbName may be null here. The status message below then omits any database name.
		admServer.clearDefaultUrl (dbName);
		if (dbName == null)
			m_display.displayStatus (m_ic.getString (Resources.INFO_CLEAR_DEFAULT_URL_OK));
		else
			m_display.displayStatus (m_ic.buildMessage (Resources.INFO_CLEAR_DEFAULT_URL_OK_DATABASE, dbName, null));
		return ( 0);
	}

	public void printUsage (PrintStream printStream)
	{
		printStream.println ( Resources.getIC().buildMessage ( Resources.CLEAR_DEFAULT_URL_USAGE, "ClearDefaultURL", null));
	}

	public String getCommandDescription()
	{
		return ( Resources.getIC().getString ( Resources.CLEARDEFAULTURL_DESCRIPTION));
	}
}
