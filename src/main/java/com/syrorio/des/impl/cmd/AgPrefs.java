package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command line tool for retrieving the Studio key/value pairs to be preserved
 * in the DES Studio.ini.
 */
public class AgPrefs extends AgoCommandProcessorFactory
{
	/**
	 * The command name.
	 */
	protected final static String PREFS = "Prefs";

	public String getCommandName()
	{
		return PREFS;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvPrefs();
	}

	/**
	 *  Application main line.
	 *
	 * @param cmdlineArgs   Program arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new PvPrefs(), cmdlineArgs);
	}
}
