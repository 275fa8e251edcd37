package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command-line command for populating design time data stores.
 */
public class AgBuild extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String BUILD = "Build";

	public String getCommandName()
	{
		return BUILD;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvBuild();
	}

	/**
	 *  Application entry point.
	 *
	 * @param cmdlineArgs    Program arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvBuild(), cmdlineArgs);
	}
}
