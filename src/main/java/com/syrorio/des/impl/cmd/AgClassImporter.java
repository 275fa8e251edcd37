/*
 * Registers the ImportClass command name and supplies a new PvClassImporter for each
 * createCommandProcessor call.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * A command-line command for importing classes from text files.
 */
public class AgClassImporter extends AgoCommandProcessorFactory
{
	protected final static String IMPORT_CLASS = "ImportClass";

	public String getCommandName()
	{
		return IMPORT_CLASS;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvClassImporter();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Bypasses the factory and builds the processor directly, so it must match
		// createCommandProcessor.
		AgoCommandLineProcessor.main(new PvClassImporter(), cmdlineArgs);
	}
}
