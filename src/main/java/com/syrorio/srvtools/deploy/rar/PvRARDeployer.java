package com.syrorio.srvtools.deploy.rar;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;

import java.io.File;
import java.io.PrintStream;

/**
 * Command line processor for deploying an RAR.
 * 
 */
class PvRARDeployer extends AgoProcessor 
{
	private AgoRsrcMgr	m_ic = RARResources.getIC();

	private boolean	m_debug = false;
	private int m_verboseLevel = 0;


	//------------------------------------------------------------------------
	//
	//	Public methods
	//
	//------------------------------------------------------------------------
	
	/**
	 * Returns the arguments to the command.
	 */	
	public AgoArgument [] getArguments()
	{
		// Positional arguments 0 to 2 are the server, the database and the RAR file, as read in
		// go(); the "x" switch is passed straight to the deploy info and "h" is not read here.
		AgoArgument [] args =
			{
				new AgoArgument(0, AgoArgument.TYPE_SERVER),
				new AgoArgument(1, AgoArgument.TYPE_STRING),
				new AgoArgument(2, AgoArgument.TYPE_FILE),
				new AgoArgument("n", AgoArgument.TYPE_STRING),
				new AgoArgument("f", AgoArgument.TYPE_FILE),
				new AgoArgument("d", AgoArgument.TYPE_FILE),
				new AgoArgument("o"),
				new AgoArgument("v", AgoArgument.TYPE_INTEGER),
				new AgoArgument("c", AgoArgument.TYPE_STRING),
				new AgoArgument("x"),
				new AgoArgument("h"),
				new AgoArgument("?"),
			};
	
		return args;
	}

	/**
	 * Prints the deploy rar command usage.
	 * 
	 * @param out	The stream to be used to display usage.
	 */
	public void printUsage(PrintStream out)
	{
		out.println(m_ic.buildMessage(RARResources.RAR_DEPLOY_USAGE, "DeployRAR", null));
	}

	/**
	 * Returns a description of the Deployer
	 * 
	 * @return the description.
	 */
	public String getCommandDescription()
	{
		return m_ic.getString(RARResources.RAR_DEPLOYER_DESCRIPTION);
	}

	/**
	 * Main retrieves the command line parameters and creates a deployer if the
	 * parameters are valid.  It then calls the deploy method on the deployer to 
	 * initiate the deployment.
	 * 
	 * @param args the arguments passed to the command by the user.
	 *
	 * @exception AgoUsageException is thrown if the command line arguments are not 
	 * valid.
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception
	{
		super.setArguments(args);

		String	server = (String)getArgumentData(0);	// A uagsrv argument
		String	database = (String)getArgumentData(1);	// A database name
		File	rarFile = (File)getArgumentData(2);	// RAR path
		File	dpFile = (File)getArgumentData("f");			// Deployment options
		String	rarName = (String)getArgumentData("n");		// RAR deployment name (optional)
		File	extractDirectory = (File)getArgumentData("d");
		boolean overwrite = hasSwitch("o");	// If an RAR is already deployed, do we blow it away and redeploy?
		Integer v = (Integer)getArgumentData("v");
		// Without -v, verbosity is 0, so only unconditional output appears.
		m_verboseLevel = v == null ? 0 : v.intValue();
		// Needed only when the RAR defines more than one resource adapter, to pick the adapter
		// class.
		String	connectorClassName = (String)getArgumentData("c");	// Used to override adapterClass if they specify multiple RAs in RAR

		dp("Beginning deployment.");

		// All three positional arguments are required; the RAR file and the options file are
		// checked up front so that usage errors are reported before any server contact.
		if ((null == server) || (null == database) || (null == rarFile))
			throw new AgoUsageException(m_ic, RARResources.ERR_RAR_DEPLOY_ARGS);

		if (!rarFile.exists())
		{
			throw new AgoUsageException(m_ic.buildMessage(RARResources.ERROR_RAR_FILE_DOES_NOT_EXIST, rarFile.getName(), null));
		}

		if ((null != dpFile) && !dpFile.exists())
		{
			throw new AgoUsageException(m_ic, RARResources.DP_FILE_NOT_FOUND);
		}	
		
		// The target address is formed as "server/database", for example "myhost/mydb".
		AgiDeploymentTarget deploymentTarget = new AgoSilverServerDeploymentTarget(server + "/" + database);

		AgoRARDeployInfo di = new AgoRARDeployInfo(deploymentTarget, rarFile, dpFile, null, connectorClassName, 
														m_verboseLevel, overwrite, hasSwitch("x"), rarName, extractDirectory);

		AgiDeployer deployer = new AgoRARDeployer(m_display, null);

		try
		{
			deployer.init(di);
			deployer.createDeploymentObjects();
		}
		catch (AgoDeploymentException e)
		{	
			// The root cause is shown when present, because the wrapper message alone often does
			// not say what failed.
			if (null == e.getExceptionParent())
				dp(m_ic.buildMessage(RARResources.RAR_DEPLOYMENT_FAILED, e.getMessage(), null));
			else
				dp(m_ic.buildMessage(RARResources.RAR_DEPLOYMENT_FAILED_ROOT_CAUSE, e.getMessage(), e.getExceptionParent().getMessage()));

			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
				e.printStackTrace();
			// Returns -1 on any failure and 0 on success.
			return -1;
		}
		catch (Exception e)	// Want a nicer message than "unhandled exception an exception has occured"
		{	
			dp(m_ic.buildMessage(RARResources.RAR_DEPLOYMENT_FAILED, e.getMessage(), null));
			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
				e.printStackTrace();
			return -1;
		}

		// Init and object creation failures return without cleanup, while a deploy failure calls
		// cleanup() to remove anything already placed on the server.
		try
		{
			deployer.deploy();
		}
		catch (AgoDeploymentException e) 
		{	
			if (null == e.getExceptionParent())
				dp(m_ic.buildMessage(RARResources.RAR_DEPLOYMENT_FAILED, e.getMessage(), null));
			else
				dp(m_ic.buildMessage(RARResources.RAR_DEPLOYMENT_FAILED_ROOT_CAUSE, e.getMessage(), e.getExceptionParent().getMessage()));

			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
				e.printStackTrace();
			deployer.cleanup();	// Cleanup remaining artifacts
			return -1;
		}

		dp(m_ic.getString(RARResources.RAR_DEPLOYMENT_SUCCESSSFUL));

		return 0;
	}
	
	//------------------------------------------------------------------------
	//
	//	Helper methods
	//
	//------------------------------------------------------------------------

	/**
	 * Returns whether messages at the given level should be shown.
	 * 
	 * @param level	the level of messaging we're at.
	 */
	private boolean deployDebug(int level)
	{
		// Levels are cumulative: verbosity 3 also shows level 1 and 2 messages.
		return m_verboseLevel >= level;
	}

	private void dp(String s)
	{
		System.out.println(s);
	}
}
