/*
 * Exposes the GetDefaultURL command, returning a newly created PvGetDefaultUrl processor each time
 * one is requested.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory for getting the value of DefaultURL.
 */
public class AgGetDefaultUrl extends AgoCommandProcessorFactory
{
	protected final static String GETDEFAULTURL = "GetDefaultURL";

	public String getCommandName()
	{
		return GETDEFAULTURL;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvGetDefaultUrl();
	}

	public static final void main(String[] cmdlineArgs)
	{
		// Builds the processor directly, so keep it matching createCommandProcessor.
		AgoCommandLineProcessor.main(new PvGetDefaultUrl(), cmdlineArgs);
	}
}
