/*
 * Maps the DeleteURL command name to a newly created PvDeleteURL processor on each request.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory for deleting a URL.
 */
public class AgDeleteURL extends AgoCommandProcessorFactory
{
	protected final static String DELETE_URL = "DeleteURL";

	public String getCommandName()
	{
		return DELETE_URL;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvDeleteURL();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Creates its processor directly, so it must stay in step with createCommandProcessor.
		AgoCommandLineProcessor.main(new PvDeleteURL(), cmdlineArgs);
	}
}
