package com.syrorio.srvtools.deploy.ear.validator;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command processor factory for the EAR validation command.
 */
public class AgoValidateEARCommand extends AgoCommandProcessorFactory
{
	/**
	 * The command name is also used as the argument to the usage message.
	 */
	protected static final String							VALIDATE_EAR			="ValidateEAR";
	
	/**
	 * Returns the command processor name
	 * 
	 * @return The name of the command processor as a string
	 */
	public String getCommandName()
	{
		return VALIDATE_EAR;
	}

	/**
	 * Creates a new instance of this command processor object
	 * 
	 * @return A newly created instance of this command processor
	 */
	public AgiProcessor createCommandProcessor()
	{
		// Each call returns a new processor, so no state is shared between runs.
		return new PvEARValidator();
	}

	/**
	* Main entry point used by the command line program
	* 
	* @param cmdlineArgs   The command-line arguments
	*/
	public static final void main(String[] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new PvEARValidator(), cmdlineArgs);
	}
	

}
