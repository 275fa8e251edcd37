/*
 * Registers the ImportPage command, handing out a new PvPageImporterWrapper for each request and
 * running the same processor class from main.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory for importing a page.
 */
public class AgPageImporterWrapper extends AgoCommandProcessorFactory
{
	protected final static String IMPORT_PAGE = "ImportPage";

	public String getCommandName()
	{
		return IMPORT_PAGE;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvPageImporterWrapper();
	}

	public static void main(String[] args)
	{
		// Builds its own processor, so keep it matching createCommandProcessor.
		AgoCommandLineProcessor.main(new PvPageImporterWrapper(), args);
	}
}
