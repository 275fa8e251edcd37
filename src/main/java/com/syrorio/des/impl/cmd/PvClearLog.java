/*
 * Clears one or more server logs through the admin interface. A server argument and at least one
 * of the E, H or T switches are required. The checks run before any connection is made. Each
 * selected log is cleared and reported in a fixed order, HTTP, then error, then trace, followed by
 * one overall success message.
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
import com.syrorio.rts.rtsutil.AgLogHelper;

import java.io.PrintStream;
import java.net.URL;

class PvClearLog extends AgoProcessor
{
    private static final String FLAG_ERROR_LOG  = "E";
    private static final String FLAG_HTTP_LOG   = "H";
    private static final String FLAG_TRACE_LOG  = "T";
    private static final String FLAG_USAGE      = "?";

    private static final int ARG_SERVER         = 0;
	private AgoRsrcMgr m_ic = Resources.getIC();

	public AgoArgument[] getArguments()
	{
		AgoArgument[] reqArgs = new AgoArgument[] 
		{
			new AgoArgument ( ARG_SERVER, 7),
			new AgoArgument ( FLAG_ERROR_LOG),
			new AgoArgument ( FLAG_HTTP_LOG), 
			new AgoArgument ( FLAG_TRACE_LOG), 
			new AgoArgument ( FLAG_USAGE)
		};
		return reqArgs;
	}

	public PvClearLog(){ }

	public int go (AgoArgument[] args) throws Exception
	{
		super.setArguments (args);
		String server = (String) getArgumentData (ARG_SERVER);
		if (server == null)
			throw new AgoUsageException (Resources.getIC(), Resources.ERROR_NO_SERVER);
		// With none of the three log switches set, this is a usage error and the server is never
		// contacted.
		if (!hasSwitch (FLAG_HTTP_LOG) && !hasSwitch (FLAG_ERROR_LOG) && !hasSwitch (FLAG_TRACE_LOG))
			throw new AgoUsageException (Resources.getIC(), Resources.ERROR_LOG_TYPE_UNDEFINED);
		
		URL serverURL = new URL (server + "/");
		AgRuntime.connect (serverURL);

		AgiAdmServer admServer = AgAdmin.getServer (server);
		if (admServer == null)
			throw new AgoUnrecoverableSystemException (null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);

		// The order is fixed regardless of the switch order on the command line. If one clearLog
		// call throws, the later logs are not cleared and the final success message is not shown.
		if (hasSwitch (FLAG_HTTP_LOG))
		{
			admServer.clearLog (AgLogHelper.LOG_TABLE_HTTP);
			m_display.displayStatus (m_ic.buildMessage (Resources.INFO_LOG_CLEARED_OK, AgLogHelper.LOG_TABLE_HTTP, null));
		}
		if (hasSwitch (FLAG_ERROR_LOG))
		{
			admServer.clearLog (AgLogHelper.LOG_TABLE_ERROR);
			m_display.displayStatus (m_ic.buildMessage (Resources.INFO_LOG_CLEARED_OK, AgLogHelper.LOG_TABLE_ERROR, null));
		}
		if (hasSwitch (FLAG_TRACE_LOG))
		{
			admServer.clearLog (AgLogHelper.LOG_TABLE_TRACE);
			m_display.displayStatus (m_ic.buildMessage (Resources.INFO_LOG_CLEARED_OK, AgLogHelper.LOG_TABLE_TRACE, null));
		}
		m_display.displayStatus (m_ic.getString (Resources.INFO_OPERATION_OK));

		return ( 0);
	}

	public void printUsage (PrintStream printStream)
	{
		printStream.println ( Resources.getIC().buildMessage ( Resources.USAGE_CLEAR_LOG, "ClearLog", null));
	}

	public String getCommandDescription()
	{
		return ( Resources.getIC().getString ( Resources.HINT_CLEAR_LOG));
	}
}
