package com.syrorio.srvtools.deploy.rar;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Wrapper class used to create the "UndeployRAR" command for the command line utilities.
 */
public class AgoUndeployRARCommand extends AgoCommandProcessorFactory
{
	/**
	 * The name under which the command line utilities look up this command.
	 */
	public static final String	UNDEPLOY_RAR = "UndeployRAR";

	//------------------------------------------------------------------------
	//
	//	Public methods 
	//
	//------------------------------------------------------------------------
	public String getCommandName()
	{
		return UNDEPLOY_RAR;
	}
	
	/* (non-Javadoc)
	 * @see com.syrorio.des.cmd.AgoCommandProcessorFactory#createCommandProcessor()
	 */
	public AgiProcessor createCommandProcessor()
	{
		// A new processor is created for each request, so no argument state carries over between
		// runs.
		return new RARUndeployer();
	}
	

	public static final void main(String [] cmdlineArgs)
	{
		AgoCommandLineProcessor.main(new RARUndeployer(), cmdlineArgs);
	}

}
