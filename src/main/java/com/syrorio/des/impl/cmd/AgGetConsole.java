package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Retrieves the value of the Console property for a database.
 */
public class AgGetConsole extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String GET_CONSOLE = "GetConsole";

	public String getCommandName()
	{
		return GET_CONSOLE;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvGetConsole();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvGetConsole(), cmdlineArgs);
	}
}
