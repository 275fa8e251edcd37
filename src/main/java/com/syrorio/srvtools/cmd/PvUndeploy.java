/*
 * Undeploys one archive from a server database. go checks the server, database and archive
 * arguments, reads the v and i options into fields, connects to the server and calls undeploy.
 * undeploy asks the deployment target what kind of object the archive is, picks the matching
 * undeployer, runs it and returns 0 on success or 1 when deployment fails. go uses that code both
 * to choose the final message and as its own result.
 */
package com.syrorio.srvtools.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;
import com.syrorio.srvtools.deploy.car.AgoCARUndeployer;
import com.syrorio.srvtools.deploy.ear.AgoEARUndeployer;
import com.syrorio.srvtools.deploy.ejb.AgoEJBUndeployer;
import com.syrorio.srvtools.deploy.rar.AgoRARUndeployer;
import com.syrorio.srvtools.deploy.war.AgoWARUndeployer;

import java.io.PrintStream;
import java.net.URL;

/**
 * Undeploy command
 *
 */
class PvUndeploy extends AgoProcessor
{

  /**
   * go sets this from option v, defaulting to 0; undeploy passes it into AgoUndeployInfo and
   * prints stack traces only when it is above 0.
   */
  private int m_verboseLevel = 0;
  private boolean m_continueOnError = false;
  
	/** 
	* Describe arguments
	*
	* @return AgoArgument[]    Array of arguments (zero size array if there are no arguments)
	*/
	public AgoArgument[] getArguments() 
	{
		// Positions 0, 1 and 2 hold the server, the database and the archive name; v takes an
		// integer, while ? and i take no value.
		AgoArgument[] args =  
			{ new AgoArgument(0, AgoArgument.TYPE_SERVER), // server
				new AgoArgument(1, AgoArgument.TYPE_STRING), // database
        new AgoArgument(2, AgoArgument.TYPE_STRING), // archive name
        new AgoArgument("v", AgoArgument.TYPE_INTEGER),
				new AgoArgument("?"),
        new AgoArgument("i"),
			};
		return args; 
	}


	/** 
	* Go
	* 
	* @param AgoArgument[] List of arguments previously filled - see getArguments()
	*/
	public int go(AgoArgument[] args) throws Exception
	{
		// Hands the parsed arguments to the base processor before they are read back below, by
		// position or by option name.
		super.setArguments(args);

    String server = (String)getArgumentData(0);
    // The three required arguments are checked in order (server, database, archive), so only the
    // first one missing is reported, each with its own message key.
    if (server == null) throw new AgoUsageException(CmdResources.getIC(), CmdResources.ERR_NO_SERVER);
    
    String database = (String)getArgumentData(1);
    if (database == null) throw new AgoUsageException(CmdResources.getIC(), CmdResources.ERR_NO_DATABASE);
    
    String appName = (String)getArgumentData(2);
    if (appName == null) throw new AgoUsageException(CmdResources.getIC(), CmdResources.ERR_NO_ARCHIVE);
    
    Integer verboseLevelInteger = (Integer)getArgumentData("v");
    // A missing v option gives 0, and v 2 gives 2.
    m_verboseLevel = (verboseLevelInteger==null ? 0 : verboseLevelInteger.intValue());
    m_continueOnError = hasSwitch("i");
    
    // The server string must parse as a URL, so a malformed value throws here, before any undeploy
    // work; undeploy receives the original string, not this URL.
    URL serverURL = new URL(server);
    AgRuntime.connect(serverURL);
    
    int result = 0;
    result = undeploy(server,database,appName);
    
		// undeploy returns 0 on success or 1 on a caught deployment failure, and that code picks
		// the message and is also returned.
		if (result==0) m_display.displayMessage(CmdResources.getString(CmdResources.STR_DONE));
		else m_display.displayMessage(CmdResources.getString(CmdResources.ERR_UNDEPLOYING));
		return result;
	}

  private int undeploy(String server, String database, String appName) throws Exception {
    
    try {
      AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(server + "/" + database);
    
      // The archive name is appended straight to AGC.getJarObjectsPath(), with no separator added
      // here.
      int type = target.getDeployedObjectType(AGC.getJarObjectsPath() + appName);
      AgoUndeployInfo undeployInfo = new AgoUndeployInfo(target, appName, m_verboseLevel, false);
      
      AgiDeployer undeployer = null;
      // Each known archive type gets its own undeployer; the EAR one takes only the display, the
      // others also take null. Any other type throws a usage exception instead of returning a
      // code.
      if (type == AgiDeploymentTarget.TYPE_WAR) undeployer = new AgoWARUndeployer(m_display,null);
      else if (type == AgiDeploymentTarget.TYPE_CAR) undeployer = new AgoCARUndeployer(m_display,null);
      else if (type == AgiDeploymentTarget.TYPE_EJB) undeployer = new AgoEJBUndeployer(m_display,null);
      else if (type == AgiDeploymentTarget.TYPE_RAR) undeployer = new AgoRARUndeployer(m_display,null);
      else if (type == AgiDeploymentTarget.TYPE_EAR) undeployer = new AgoEARUndeployer(m_display);
      else throw new AgoUsageException(CmdResources.getIC(), CmdResources.UNKNOWN_ARCHIVE);
      
      // init must come before undeploy so the undeployer has the target, the archive name and the
      // verbosity.
      undeployer.init(undeployInfo);    
      undeployer.undeploy();
      return 0;
    }
    catch (AgoDeploymentException ex)
    {
      // Deployment failures become result 1 instead of propagating; exceptions of other types
      // still leave the method.
      if (m_verboseLevel > 0) ex.printStackTrace();
      return 1;
    }
  }
  
	/**
	 * Display usage
	 */
	public void printUsage(PrintStream out)
	{
		// Builds the usage text from UNDEPLOY_USAGE with the command name as its parameter.
		out.println(CmdResources.getIC().buildMessage(CmdResources.UNDEPLOY_USAGE, AgoUndeploy.UNDEPLOY, null));
	}

	/**
	 * Fetch command description
	 * 
	 * @return   String command description
	 */
	public String getCommandDescription()
	{
		return CmdResources.getIC().getString(CmdResources.UNDEPLOY_DESCRIPTION);
	}

}
