package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command-line command that displays Orion messages that were
 * logged to a database event log.
 */
public class AgPrintLog extends AgoCommandProcessorFactory
{
	public final static String PRINT_LOG = "PrintLog";

	public String getCommandName()
	{
		return PRINT_LOG;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvPrintLog();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new PvPrintLog(), cmdlineArgs);
	}
}
