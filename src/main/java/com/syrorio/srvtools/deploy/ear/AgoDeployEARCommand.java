package com.syrorio.srvtools.deploy.ear;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command factory for deploying an EAR.
 *
 */

public class AgoDeployEARCommand extends AgoCommandProcessorFactory
{
	/**
	 * Command name this factory registers under; getCommandName returns it, so command dispatch
	 * depends on this exact string.
	 */
	public static final String DEPLOY_EAR = "DeployEAR";

	//*********************************************************************
	// AgoCommandProcessorFactory implementation
	//*********************************************************************
   
	/**
	* Public method to return the name of the command this factory handles.
	* @return the name of the command
	*/
	public String getCommandName()
	{
		return DEPLOY_EAR;
	}

   
	/**
	* Overide of the AgoCommandProcessorFactory method to create our processor
	* @return AgiProcessor the instantiated processor
	*/
	public AgiProcessor createCommandProcessor()
	{
		return new PvEARDeployer();
	}

	//*********************************************************************
	// static main
	//*********************************************************************

	public static final void main( String[] cmdlineArgs )
	{
		// Runs the deployer directly from the command line, bypassing the factory, with a fresh
		// processor for each invocation.
		AgoCommandLineProcessor.main( new PvEARDeployer(), cmdlineArgs );
	}

}
