/*
 * Registers the WAR deployment command under the name DeployWAR. The factory method and the
 * command-line entry point both hand the work to a new PvWARDeployer.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgoDeployWARCommand extends AgoCommandProcessorFactory
{
	/**
	 * PvWARDeployer also uses this name when it builds its usage text.
	 */
	protected static final String DEPLOY_WAR = "DeployWAR";

	public AgoDeployWARCommand()
	{
	}

	public String getCommandName()
	{
		return DEPLOY_WAR;
	}

	public AgiProcessor createCommandProcessor()
	{
		return new PvWARDeployer();
	}

	public static final void main(String cmdlineArgs[])
	{
		AgoCommandLineProcessor.main(new PvWARDeployer(), cmdlineArgs);
	}

}
