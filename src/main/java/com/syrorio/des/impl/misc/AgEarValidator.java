/*
 * Registers a command named ValidateEAR12 with the command-processor factory, returning a fresh
 * PvEarValidator on each createCommandProcessor call; main skips the factory and runs a
 * PvEarValidator through the shared command-line processor.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgEarValidator extends AgoCommandProcessorFactory
{
	/** Name of the command. */
	protected static final String VALIDATE_EAR = "ValidateEAR12";

	public AgEarValidator ()
	{
		return;
	}

	public String getCommandName ()
	{
		return VALIDATE_EAR;
	}

	public AgiProcessor createCommandProcessor ()
	{
		return new PvEarValidator();
	}

	public static final void main (String[] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new PvEarValidator(), cmdlineArgs);
	}
}
