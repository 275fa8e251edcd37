/*
 * Prints one or more of a server's logs record by record. go requires a server and at least one of
 * the E, H and T switches, and it checks them before connecting, so a usage error needs no server.
 * It then stores the admin object in m_admServer and calls printLogRecords once for each selected
 * log. printLogRecords takes the log's field names from AgLogHelper, prints every field of every
 * record to standard output, and reports a count through m_display. Because printLogRecords reads
 * m_admServer, it depends on go having connected first.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.rtsutil.AgLogHelper;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

class PvPrintLog extends AgoProcessor
{
	private static final String FLAG_ERROR_LOG = "E"; 
	private static final String FLAG_HTTP_LOG = "H"; 
	private static final String FLAG_TRACE_LOG = "T"; 
	private static final String FLAG_USAGE = "?";
		
	private static final int ARG_SERVER = 0;   
	
	private static final int DISPLAY_COLUMN_WIDTH = 10;
	
	private AgoRsrcMgr m_ic = Resources.getIC();
	private AgiAdmServer m_admServer;
	
	/**
	* Gets the command arguments
	*/
	public AgoArgument[] getArguments()
	{
		AgoArgument[] args =
		{
			new AgoArgument(ARG_SERVER, AgoArgument.TYPE_SERVER),
			new AgoArgument(FLAG_ERROR_LOG),
			new AgoArgument(FLAG_HTTP_LOG),
			new AgoArgument(FLAG_TRACE_LOG),
			new AgoArgument(FLAG_USAGE)
		};
		return args;
	}

	public PvPrintLog()
	{
	}

	/**
	* The main entry point for this command
	*
	* @param args the command arguments (options)
	*/
	public int go(AgoArgument[] args) throws Exception
	{
		// Extract and validate the command args
		//
		super.setArguments(args);
		String server = (String)getArgumentData(ARG_SERVER);
		if(server == null)
		{
			throw new AgoUsageException(Resources.getIC(),
				Resources.ERROR_NO_SERVER);
		}
		if (hasSwitch(FLAG_HTTP_LOG) ||
			hasSwitch(FLAG_ERROR_LOG) ||
			hasSwitch(FLAG_TRACE_LOG))
		{
			// Do nothing, they are OK.
		}
		else
		{
			throw new AgoUsageException(Resources.getIC(),
				Resources.ERROR_LOG_TYPE_UNDEFINED);
		}
		
		// Connect to the server
		//
		URL serverURL = new URL(server + "/");
		AgRuntime.connect(serverURL);
		m_admServer = AgAdmin.getServer(server);
		if(m_admServer == null)
		{
			throw new AgoUnrecoverableSystemException((Exception)null,
				Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
		}

		// Each selected log is printed in turn.
		if(hasSwitch(FLAG_HTTP_LOG ) )
		{
			// Logs print in the fixed order HTTP, error, trace, whatever order the switches were
			// typed in.
			printLogRecords(AgLogHelper.LOG_TABLE_HTTP);
		}
		if(hasSwitch(FLAG_ERROR_LOG) )
		{
			printLogRecords(AgLogHelper.LOG_TABLE_ERROR);	
		}
		if(hasSwitch(FLAG_TRACE_LOG) )
		{
			printLogRecords(AgLogHelper.LOG_TABLE_TRACE);
		}

		m_display.displayStatus(m_ic.getString(
			Resources.INFO_OPERATION_OK));

		return 0;
	}
	
	/**
	* Package protected method for printing log records to stdout.
	*
	* @param logTable the RtsServer logging helper table name.
	*/
	void printLogRecords(String logTable) throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgLogHelper logHelper = null;
			
		// A null table name, or one for which AgLogHelper returns no helper, leaves logHelper null
		// and ends in an ERROR_INVALID_LOG_TABLE exception.
		if(logTable != null)
		{
			logHelper = AgLogHelper.getLogHelper(logTable);
		}
		if(logHelper != null)
		{
			Enumeration logRecords = null;
			logRecords = m_admServer.getLog(logTable);
			// A null enumeration is reported as no records found and is not an error; an empty but
			// non-null one falls through and reports zero records printed.
			if(logRecords == null)
			{
				m_display.displayStatus(Resources.getIC().buildMessage(
					Resources.INFO_NO_LOG_RECORDS_FOUND,
					logHelper.getTableName(), null));
				return;
			}
	
			int size = logHelper.getSize();
			String names[] = new String[size];
			// Field names are read once; each record is then cast to an Object array and read at
			// indexes 0 to size minus 1, in the same order as these names.
			for(int ii = 0; ii < size ; ii++)
				names[ii] = logHelper.getName(ii);
			int recordsFound = 0;
			// Print each record with its field names and values
			while (logRecords.hasMoreElements())
			{
				// The pre-increment numbers records from 1, so with three records the headers read
				// record 1 to record 3 and the final count is 3.
				System.out.println(logTable +
					" record " + ++recordsFound);
				Object oa[] = (Object[]) logRecords.nextElement();
				for (int ii = 0 ; ii < size ; ii++)
				{
					String s = null;
					// Null fields print as the text NULL, so every field name still gets its own
					// line.
					if (oa[ii] == null)
						s = "NULL";
					else
						s = oa[ii].toString();
					System.out.println("    " + names[ii] + "=" +
						s);
				}
			}
			m_display.displayMessage (m_ic.buildMessage(Resources.INFO_LOG_PRINTED_OK,
				logHelper.getTableName(), Integer.toString(recordsFound)));
		}
		else
		{
			throw new AgoUnrecoverableSystemException((Exception)null,
				Resources.getIC(), Resources.ERROR_INVALID_LOG_TABLE);
		}
	}
	
	public void printUsage(PrintStream out)
	{
		out.println(Resources.getIC().buildMessage(
			Resources.USAGE_GET_LOG,
			"PrintLog",
			null));
	}
	
	public String getCommandDescription()
	{
		return Resources.getIC().getString(
			Resources.HINT_GET_LOG);
	}
}
