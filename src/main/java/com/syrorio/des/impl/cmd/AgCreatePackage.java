package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * A command line tool that copies a collection of design time beans from one
 * data store location to another. Optionally, render by object data.
 */
public class AgCreatePackage extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String CREATE_PACKAGE = "CreatePackage";

	public String getCommandName()
	{
		return CREATE_PACKAGE;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvCreatePackage();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvCreatePackage(), cmdlineArgs);
	}
}
