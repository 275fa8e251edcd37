/*
 * Command-line entry for removing a deployed RAR. go reads the server, database and deployment
 * name, builds a deployment target named "server/database", and passes an undeploy info record to
 * AgoRARUndeployer, calling init before undeploy. Any exception is printed and turned into a -1
 * result; success returns 0.
 */
package com.syrorio.srvtools.deploy.rar;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;

import java.io.PrintStream;

/**
 * Command line processor for undeploying an RAR.
 * 
 */
class RARUndeployer extends AgoProcessor 
{
	private AgoRsrcMgr	m_ic = RARResources.getIC();

	/* (non-Javadoc)
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments()
	{
		// Slots 0 to 2 are read by index in go; "f" carries no value and acts as a switch, unlike
		// the deployer, where "f" names a file.
		AgoArgument [] args =
		{
			new AgoArgument(0, AgoArgument.TYPE_SERVER),  // server name
			new AgoArgument(1, AgoArgument.TYPE_STRING),  // database name
			new AgoArgument(2, AgoArgument.TYPE_STRING), // RAR deployment name
			new AgoArgument("f"),
			new AgoArgument("v", AgoArgument.TYPE_INTEGER),
			new AgoArgument("?"),
		};

		return args;
	}

	/* (non-Javadoc)
	 * @see com.syrorio.des.cmd.AgoProcessor#printUsage(java.io.PrintStream)
	 */
	public void printUsage(PrintStream out)
	{
	}

	/* (non-Javadoc)
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription()
	{
		// No description text is supplied for this command.
		return null;
	}

	/**
	 * Undeploys the named RAR from the given server and database.
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception
	{
		super.setArguments(args);
	
		String	server = (String)getArgumentData(0);
		String	database = (String)getArgumentData(1);
		String	deployedRAR = (String)getArgumentData(2);
		Integer v = (Integer)getArgumentData("v");
		// A set -f switch becomes the force flag, which AgoRARUndeployer uses to ignore errors
		// while removing the RAR and its JARs.
		boolean	forced = hasSwitch("f");
	
		// Deployment target for the database.
		AgiDeploymentTarget target = new AgoSilverServerDeploymentTarget(server + "/" + database);
	
		AgoRARUndeployer undeployer = new AgoRARUndeployer(m_display, null);
	
		try
		{
			// A missing -v gives verbose level 0.
			AgoUndeployInfo ui = new AgoUndeployInfo(target, deployedRAR, (null == v ? 0 : v.intValue()), forced); 
	
			undeployer.init(ui);
			undeployer.undeploy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	
		return 0;
	}


}
