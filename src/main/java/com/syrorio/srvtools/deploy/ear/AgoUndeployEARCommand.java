package com.syrorio.srvtools.deploy.ear;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command factory for undeploying an EAR.
 *
 */

public class AgoUndeployEARCommand extends AgoCommandProcessorFactory
{
	/**
	 * Command name this factory registers under; getCommandName returns it.
	 */
	public static final String UNDEPLOY_EAR = "UndeployEAR";

	//*********************************************************************
	// AgoCommandProcessorFactory implementation
	//*********************************************************************
   
	/**
	* Public method to return the name of the command this factory handles.
	* @return the name of the command
	*/
	public String getCommandName()
	{
		return UNDEPLOY_EAR;
	}

   
	/**
	* Overide of the AgoCommandProcessorFactory method to create our processor
	* @return AgiProcessor the instantiated processor
	*/
	public AgiProcessor createCommandProcessor()
	{
		return new EARUndeployer();
	}

	//*********************************************************************
	// static main
	//*********************************************************************

	public static final void main( String[] cmdlineArgs )
	{
		// Runs the undeployer directly from the command line with a fresh processor.
		AgoCommandLineProcessor.main( new EARUndeployer(), cmdlineArgs );
	}

}
