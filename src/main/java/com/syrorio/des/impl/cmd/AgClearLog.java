package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command-line command that deletes any Orion messages in the database event
 * log.
 */
public class AgClearLog extends AgoCommandProcessorFactory
{
	/**
	 * Public, unlike most command names here, so other classes can refer to this command by name.
	 */
	public final static String CLEAR_LOG = "ClearLog";

	public String getCommandName()
	{
		return CLEAR_LOG;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvClearLog();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvClearLog(), cmdlineArgs);
	}
}
