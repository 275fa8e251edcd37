package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Adds a connection pool to the database.
 */
public class AgAddConnectionPool extends AgoCommandProcessorFactory
{
	/**
	 * Name this factory registers under; changing it changes what users type to invoke the
	 * command.
	 */
	protected final static String ADD_CONNECTION_POOL = "AddCP";

	public String getCommandName()
	{
		return ADD_CONNECTION_POOL;
	}

	public AgiProcessor createCommandProcessor()
	{
		// Each call returns a new processor, so no state is shared between runs.
		return new PvAddConnectionPool();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static void main(String[] cmdlineArgs)
	{
		// Standalone entry point, bypassing the factory and driving the processor directly.
		AgoCommandLineProcessor.main(new PvAddConnectionPool(), cmdlineArgs);
	}
}
