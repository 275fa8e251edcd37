/*
 * Registers a command named ValidateEJB11 with the command-processor factory, returning a fresh
 * PvEjbValidator on each createCommandProcessor call; main skips the factory and runs a
 * PvEjbValidator through the shared command-line processor.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgEjbValidator extends AgoCommandProcessorFactory
{
	/** Name of the command. */
	protected static final String VALIDATE_EJB = "ValidateEJB11";
	
	public AgEjbValidator ()
	{
		return;
	}
    
	public String getCommandName ()
	{
		return VALIDATE_EJB;
	}
	
	public AgiProcessor createCommandProcessor ()
	{
		return new PvEjbValidator();
	}
	
	public static final void main (String[] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new PvEjbValidator(), cmdlineArgs);
	}
}
