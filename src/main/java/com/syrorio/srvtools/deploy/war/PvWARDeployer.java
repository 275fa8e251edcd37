package com.syrorio.srvtools.deploy.war;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Document;

/**
 * This is the main entry point into deploying a WAR.
 */
class PvWARDeployer extends AgoProcessor
{
	private int m_verboseLevel = 0;
	private AgoRsrcMgr ic = WARResources.getIC();


	public AgoArgument[] getArguments()
	{
		// Positional arguments 0, 1 and 2 are the server, the database and the WAR; the others are
		// single-letter switches.
		AgoArgument[] args =
		{
			new AgoArgument(0, AgoArgument.TYPE_SERVER), // server name
			new AgoArgument(1, AgoArgument.TYPE_STRING), // database
			new AgoArgument(2, AgoArgument.TYPE_FILE), // war file
			new AgoArgument("f", AgoArgument.TYPE_FILE),	// deployment plan file...
			new AgoArgument("a", AgoArgument.TYPE_FILE),	// alternate deployment descriptor
			new AgoArgument("d", AgoArgument.TYPE_STRING),
			new AgoArgument("o"),
			new AgoArgument("i"),
			new AgoArgument("v", AgoArgument.TYPE_INTEGER),
			new AgoArgument("t"),
			new AgoArgument("c"),
			new AgoArgument("x"),
			new AgoArgument("h"),
			new AgoArgument("?")
		};

		return args;
	}

	/**
	 * Deploys a WAR to a server.
	 *
	 * @param args The parsed arguments
	 * @exception AgoUsageException If incorrect or incomplete arguments.
	 * @exception Exception If an error occurs during deployment
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception
	{
		super.setArguments(args);

		// Determine the verbosity level
		Integer verboseLevelInteger = (Integer)getArgumentData("v");
		// Without -v the level stays 0, so only plain progress messages are printed.
		m_verboseLevel = (verboseLevelInteger == null) ? 0 : verboseLevelInteger.intValue();

		dp("Beginning deployment.");
		
		// Figure out what we are deploying to
		String serverName = (String)getArgumentData(0);
		String database = (String)getArgumentData(1);

		// The server and the database are both required; the WAR file is not.
		if (null == serverName || null == database)
		{
			throw new AgoUsageException(ic, WARResources.ERR_WAR_DEPLOY_ARGS);
		}

		URL url = null;

		try
		{
			URL urlServer	= new URL(new StringBuffer().append(serverName).append("/").toString());
			url 			= new URL(urlServer, new StringBuffer().append(database).append("/").toString());
		}
		catch (MalformedURLException e)
		{
 			if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			{
				dp(e.toString());
				e.printStackTrace();
			}

			throw new AgoUsageException(e, ic, WARResources.ERR_WAR_DEPLOY_ARGS);
		}

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			dp("Deploying to URL " + url);

		// Check the War file
		File warFile = (File)getArgumentData(2);

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			dp("The filename of the WAR to be deployed is " + warFile);

		// A WAR that is named but missing is an error, while an absent WAR argument is filled from
		// the plan below.
		if (warFile != null && !warFile.exists())
			throw new AgoUsageException(ic, WARResources.ERR_WAR_FILE_NOT_FOUND);



		// Check the deployment plan
		File dpFile = (File)getArgumentData("f");

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
		{
			if (dpFile == null)
				dp("The deployment plan is in WAR jar.");
			else
				dp("The deployment plan filename is " + dpFile);
		}

		// Without a WAR argument, take the WAR name from the deployment plan
		if (null == warFile)
		{
			try
			{
				// XML validation runs unless -x was given. A missing plan file or missing warJar
				// element lands in the catch and is reported as WAR not found.
				Document docDP = DeployUtil.parseXMLFile(dpFile, !hasSwitch("x"));
				warFile = new File(docDP.getRootElement().getChild("warJar").getChildTextTrim("warJarName"));
			}
			catch (Exception e)
			{
				throw new AgoUsageException(ic, WARResources.ERR_WAR_FILE_NOT_FOUND);
			}
		}

		// Check alternate deployment descriptor
		File altDDFile = (File)getArgumentData("a");

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			dp("The alternate deployment plan filename is " + altDDFile);

		// Check the deployment target
		 AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(url.toString());

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			dp("Deployment target is " + target);

		// Build the DeployInfo
		AgoWARDeployInfo deployInfo = new AgoWARDeployInfo(target, warFile, dpFile, altDDFile, (String)getArgumentData("c"), m_verboseLevel, hasSwitch("o"), hasSwitch("x"));

		if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
			dp("Deploy info is " + deployInfo);

		// Set up flags
		deployInfo.setSaveTempLocalCharset(hasSwitch("t"));
		deployInfo.setIgnoreErrors(hasSwitch("i"));

		// Get the deployer
		AgoWARDeployer deployer = new AgoWARDeployer(m_display, null);

		// Do the stuff
		boolean doingDeploy = false;

		try
		{
			// The stages must run in this order, each using what the previous one produced.
			deployer.init(deployInfo);
			deployer.validate();
			deployer.resolve(null, null);
			deployer.codegen();
			deployer.compile();
			deployer.createDeploymentObjects();
			// Cleanup runs only when deploy itself fails, since the flag is reset right after
			// deploy returns.
			doingDeploy = true;
			deployer.deploy();
			doingDeploy = false;
			dp("Deployment completed successfully.");
		}
		catch (AgoDeploymentException ex)
		{
			dp(ex.toString());

			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
				ex.printStackTrace();

			// Failures are reported by a -1 return rather than an exception, and the stack trace
			// is printed only at verbose level 3 or higher.
			return -1;
		}
		catch (Exception ex)
		{
			// Non-deployment exceptions print nothing at all below level 3.
			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
				ex.printStackTrace();

			return -1;
		}
		finally
		{
			if (doingDeploy)
				deployer.cleanup();
		}

		return 0;
	}

	/*
	 * Print the command usage
	 */
	public void printUsage(PrintStream out)
	{
		out.println(ic.buildMessage(WARResources.STR_WAR_DEPLOY_USAGE, AgoDeployWARCommand.DEPLOY_WAR, null));
	}

	/*
	 * Get the command description.
	 */
	public String getCommandDescription()
	{
		return ic.getString(WARResources.WAR_DEPLOYER_DESCRIPTION);
	}

	/*
	 * Determine if we are deploying at the given level.
	 */
	private boolean deployDebug(int level)
	{
		// Levels are cumulative: level 99 is printed only when -v is 99 or more.
		return m_verboseLevel >= level;
	}

	/**
	 * Display a message to the console
	 */
	private void dp(String message)
	{
		System.out.println(message);
	}
}
