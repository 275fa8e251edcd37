/*
 * Ties the ClearDefaultURL command name to PvClearDefaultUrl, creating a new processor on every
 * request.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory for clearing the value of DefaultURL.
 */
public class AgClearDefaultUrl extends AgoCommandProcessorFactory
{
	protected final static String CLEARDEFAULTURL = "ClearDefaultURL";

	public String getCommandName()
	{
		return CLEARDEFAULTURL;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvClearDefaultUrl();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Builds the processor directly instead of through createCommandProcessor, so keep the two
		// in step.
		AgoCommandLineProcessor.main(new PvClearDefaultUrl(), cmdlineArgs);
	}
}
