package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 *
 * AgoDeployEJBCommand is a command processor factory that creates a new instance of PvEJBDeployer,
 * as well as provides a static main method for command line invocation of the EJB Deployer tool.
 */
public class AgoDeployEJBCommand extends AgoCommandProcessorFactory
{	                                                                     
	// Identifer of the deploy tool.
	protected static final String DEPLOY_EJB = "DeployEJB";
	
	/** Return the string identifer for the deployer */
	public String getCommandName()
	{
		// The same name string is returned on every call, so the command keeps a single fixed
		// identifier.
		return DEPLOY_EJB;
	}
	
	/** Create a command processor. */
    public AgiProcessor createCommandProcessor()
	{
		// Each call builds a new PvEJBDeployer, so processors are never shared between
		// invocations.
		return new PvEJBDeployer();
	}


	/**
	 * The main entry point of the deployer or undeployer from the command invocation.
	 */	 	
	public static final void main(String args[])
	{
		// Start the deployment
		AgoCommandLineProcessor.main(new PvEJBDeployer(), args);
	}
}
