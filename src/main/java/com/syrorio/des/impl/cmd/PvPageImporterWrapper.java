package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.application.AgaApplication;

import java.io.PrintStream;

/**
 * Runs the page importer in this process and keeps it alive until the importer's subprograms
 * finish.
 */
class PvPageImporterWrapper extends AgoProcessor
{
	private static final AgoArgument[] g_args =
	{
		// Required args
		new AgoArgument(0, AgoArgument.TYPE_SERVER),
		new AgoArgument(1, AgoArgument.TYPE_STRING),
		new AgoArgument(2, AgoArgument.TYPE_STRING),
		
		// Optional args
		new AgoArgument("e", AgoArgument.TYPE_STRING),
		new AgoArgument("o"),
		
		// Help args
		new AgoArgument("?")
	};

	public AgoArgument[] getArguments()
	{
		return g_args;
	}

	public int go(AgoArgument[] args) throws Exception
	{
		super.setArguments(args);
		
		String server = (String) getArgumentData(0);
		String database = (String) getArgumentData(1);
		String htmlFileName = (String) getArgumentData(2);
		if(server == null ||
			database == null ||
			htmlFileName == null)
		{
			throw new AgoUsageException(AgPageImporterRSrc.getIC(),
				AgPageImporterRSrc.ERR_WRONG_NUMBER_OF_ARGS);
		}
		
		// Build up argument list
		//
		int count = 0;
		// First pass counts one slot per switch and one per value, so the second pass fills the
		// array exactly.
		for(int ndx=0; ndx < args.length; ndx++)
		{
			if(args[ndx].sw != null)
			{
				count++;
			}
			if(args[ndx].paramData != null)
			{
				count++;
			}
		}
		
		String[] cmdArgs = new String[count];
		int cmdArgsNdx = 0;
		for(int ndx=0; ndx < args.length; ndx++)
		{
			if(args[ndx].sw != null)
			{
				cmdArgs[cmdArgsNdx++] = "-" + args[ndx].sw;
			}
			if(args[ndx].paramData != null)
			{
				cmdArgs[cmdArgsNdx++] = (String)args[ndx].paramData;
			}
		}
		
		// Start the page importer.  It will spawn itself into a thread and return.
		//
		AgPageImporter.main(cmdArgs);
		
		// Check to see if the AgaApplication starts a thread in three seconds.  If it does,
		// then we keep this process running.  Otherwise, we assume that the user requested
		// usage and should return to the operating system and not wait for the page importer
		// thread to complete.
		//
		AgaApplication importerApp = AgaApplication.app();
		// Waits up to 3000 ms, checking every 100 ms, for the importer to start a subprogram. A
		// usage-only run never starts one and falls through.
		final long limit = System.currentTimeMillis() + 3000L;
				
		while(System.currentTimeMillis() < limit)
		{
			if(importerApp.hasRunningSubprograms())
			{
				break;
			}
			else
			{
				Thread.sleep(100L);
			}
		}
		
		// Sleeps at least once, then polls until no subprogram is running; if none ever started,
		// this ends after a single 100 ms sleep.
		do
		{
			Thread.sleep(100L);
		}
		while(importerApp.hasRunningSubprograms());
				
		return 0;
	}

	public void printUsage(PrintStream out)
	{
		out.println(AgPageImporterRSrc.getIC().buildMessage(AgPageImporterRSrc.STR_USAGE, "ImportPage", null));
	}
	
	public String getCommandDescription()
	{
		return AgPageImporterRSrc.getIC().getString(AgPageImporterRSrc.IMPORT_PAGE_DESCRIPTION);
	}

}
