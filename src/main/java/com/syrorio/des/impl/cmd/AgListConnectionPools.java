/*
 * Provides the ListCP command, handing out a new PvListConnectionPools processor each time and
 * running the same processor class from main.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Lists database connection pools.
 */
public class AgListConnectionPools extends AgoCommandProcessorFactory
{
	protected static final String LIST_CONNECTION_POOLS = "ListCP";

	public String getCommandName()
	{
		return LIST_CONNECTION_POOLS;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvListConnectionPools();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static void main(String[] cmdlineArgs)
	{
		// Builds its own processor rather than going through createCommandProcessor, so both must
		// name the same class.
		AgoCommandLineProcessor.main(new PvListConnectionPools(), cmdlineArgs);
	}
}
