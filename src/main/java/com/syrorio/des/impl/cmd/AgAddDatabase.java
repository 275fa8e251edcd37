/*
 * Names the AddDatabase command and supplies a fresh PvAddDatabase processor for each request.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Adds a database.
 */
public class AgAddDatabase extends AgoCommandProcessorFactory
{
	protected final static String ADD_DATABASE = "AddDatabase";

	public String getCommandName()
	{
		return ADD_DATABASE;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvAddDatabase();
	}

	/**
	 *  Program entry point.
	 *
	 * @param cmdlineArgs   Command-line arguments.
	 */
	public static void main(String[] cmdlineArgs)
	{
		// Builds its own processor rather than calling createCommandProcessor, so both paths must
		// create the same class.
		AgoCommandLineProcessor.main(new PvAddDatabase(), cmdlineArgs);
	}
}
