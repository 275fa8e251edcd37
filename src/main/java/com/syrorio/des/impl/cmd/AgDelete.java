package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * A command-line command that deletes a file or directory from a data store.
 */
public class AgDelete extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String DELETE = "Delete";

	public String getCommandName()
	{
		return DELETE;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvDelete();
	}

	public static void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvDelete(), cmdlineArgs);
	}
}
