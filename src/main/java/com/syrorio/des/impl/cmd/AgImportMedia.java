package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Application class that imports media into a SiteStudio data store from some
 * common media locations. The Designer must be invoked at least once on a
 * project before media can be imported and used.
 */
public class AgImportMedia extends AgoCommandProcessorFactory
{
	/**
	 * Command name users type; must stay unique among registered factories.
	 */
	protected final static String IMPORT_MEDIA = "ImportMedia";

	public String getCommandName()
	{
		return IMPORT_MEDIA;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvImportMedia();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvImportMedia(), cmdlineArgs);
	}
}
