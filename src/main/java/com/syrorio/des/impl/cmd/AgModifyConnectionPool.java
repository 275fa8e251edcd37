/*
 * Provides the ModifyCP command, handing out a new PvModifyConnectionPool processor each time and
 * running the same processor class from main.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Modifies an existing connection pool.
 */
public class AgModifyConnectionPool extends AgoCommandProcessorFactory
{
	protected final static String MODIFY_CONNECTION_POOL = "ModifyCP";

	public String getCommandName()
	{
		return MODIFY_CONNECTION_POOL;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvModifyConnectionPool();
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
		AgoCommandLineProcessor.main(new PvModifyConnectionPool(), cmdlineArgs);
	}
}
