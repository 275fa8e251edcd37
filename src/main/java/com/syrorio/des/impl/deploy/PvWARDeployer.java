/*
 * Deploys one web archive into a server database as a command processor. It runs either standalone
 * or as a sub-command of the EAR deployer, which passes excluded items and a parent name through
 * the package-level setters before go. go checks the arguments and the database, builds a
 * WARDeplHelper, resolves names and URLs through it, and then calls init and deploy. deploy
 * unpacks the archive, compiles its JSP files, and creates and uploads the deployed object,
 * reporting failures through the display.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.misc.CmdHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

class PvWARDeployer extends AgoProcessor
{


	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments()
	{
		// Server, database and the f metadata are required. f must carry a warJar node, and a d
		// value is stored into that node.
		AgoArgument[] args = { new AgoArgument(0, AgoArgument.TYPE_SERVER),							// server
					new AgoArgument(1, AgoArgument.TYPE_STRING),							// database
					new AgoArgument(2, AgoArgument.TYPE_STRING),							// source WAR jar file
					new AgoArgument("f", AgoArgument.TYPE_METADATA),	// deplPlanMeta
					new AgoArgument("a", AgoArgument.TYPE_FILE),											// alternate DD file
					new AgoArgument("d", AgoArgument.TYPE_STRING),											// deployedObject mangled name
					new AgoArgument("o"),															// overwrite flag
					new AgoArgument("i"),															// ignore errors flag
					new AgoArgument("v", AgoArgument.TYPE_INTEGER),// verbose level
					new AgoArgument("t"),															// save java source
					new AgoArgument("h"),
					new AgoArgument("?")
					};
		return args;
	}

	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#go(com.syrorio.des.cmd.AgoArgument[])
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception
	{
	  	super.setArguments(args);
	   	String server		= (String)getArgumentData(0);
    	String database	= (String)getArgumentData(1);
    	AgMetaData options = (AgMetaData)getArgumentData("f");

    	// check "vital" options
	  	if ((server == null) || (database == null) || (options == null))
		  	throw new AgoUsageException(m_ic, DeployerRSrc.ERR_WAR_DEPLOY_ARGS);

		    	        	// get most of command arguments
		m_deplPlanMeta = options.findChild("warJar", null, null);
		if (m_deplPlanMeta == null)
  		{
  			options.DEBUGDump();
  			throw new AgoException(m_ic, DeployerRSrc.ERR_NO_WARJAR_NODE_IN_JAR);
  		}

   	 	m_sourceWARName		= (String)getArgumentData(2);


    	URL serverURL = null;
    	try
    	{
	        serverURL = new URL(server + "/");
			m_webbaseURL = new URL(serverURL, database + '/');
    	}
    	catch (Exception e)
    	{
	       	e.printStackTrace();
      	throw new AgoUsageException(e, m_ic, DeployerRSrc.ERR_WAR_DEPLOY_ARGS);
    	}
	    AgRuntime.connect(serverURL);
	    // Any exception from the existence check reaches the caller unchanged.
	    try
	    {
	    if (!AgoURLHelper.exists(m_webbaseURL))
  			  throw new AgoUsageException(null, m_ic, DeployerRSrc.ERR_DB_NOT_FOUND, database, server);
  		}
  		catch (Exception e)
  		{
  			throw e;
  		}


    	m_altDDFile			= (File)getArgumentData("a");
    	String deployedJarName = (String)getArgumentData("d");
    	Integer verboseLevel = (Integer)getArgumentData("v");

    	// A d value, such as the mangled name the EAR deployer passes, is stored in the plan as
    	// deployedObject before the helper reads the options.
    	if (deployedJarName != null)
	 	    m_deplPlanMeta.setValue("deployedObject", deployedJarName);

    	boolean saveJavaSource = hasSwitch("t");

      m_helper = new WARDeplHelper(m_sourceWARName, options, m_webbaseURL);
      m_helper.setMessageDisplay(m_display);
  	  if(verboseLevel != null)
	        m_helper.setVerboseLevel(verboseLevel);
      m_helper.setSaveJavaSource(saveJavaSource);

		ArrayList names = new ArrayList();
		// setupWARJarNames fills names in this order: file name, archive name, source URL,
		// deployed object URL and on-disk flag. The archive name at index 1 replaces the
		// positional argument.
		boolean foundName = m_helper.setupWARJarNames(names);
      if (!foundName)
  			  throw new AgoUsageException(m_ic, DeployerRSrc.ERR_NO_WAR_FILE_NAME_IN_JAR);
		m_sourceWARFileName = (String) names.get(0);
		m_sourceWARName = (String) names.get(1);
		m_sourceWARURL = (URL) names.get(2);
		m_deployedObjectURL = (URL) names.get(3);
		m_sourceWARIsOnDisk = (Boolean) names.get(4);

		// The source archive is checked before init. If it is missing, that is a usage error
		// naming the archive.
		if (!AgoURLHelper.existsNE(m_sourceWARURL))
			throw new AgoUsageException(null, m_ic,
			  DeployerRSrc.ERR_WAR_FILE_NOT_FOUND, m_sourceWARName, null);

	    m_overwrite			= hasSwitch("o");
	    m_overwriteTempDir  = true;

      Vector errors = new Vector();
	  boolean deployed = false;
	  // init returns true or throws, so deployed stays false only when deploy catches a failure.
	  if (init(options))
	    deployed = deploy(options, hasSwitch("i"), errors);

	  if (errors.size() > 0)
        CmdHelper.displayErrorDescriptions(errors, m_display);

      // A failed deploy returns 1.
      return deployed ? 0 : 1;
	}



	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#printUsage(PrintStream)
	 */
	public void printUsage(PrintStream out)
	{
		out.println(m_ic.buildMessage(DeployerRSrc.STR_WAR_DEPLOY_USAGE, "DeployWAR22", null));
	}

	public String getCommandDescription()
	{
	    return m_ic.getString(DeployerRSrc.WAR_DEPLOYER_DESCRIPTION);
	}


	private boolean init(AgMetaData options) throws Exception
	{
	  m_compileCache = new CompileCache(m_webbaseURL, null);

		//
		// Check for a pre-existing WAR jar object:
		//
		boolean jarExists = AgoURLHelper.existsNE(m_deployedObjectURL);
		// Without the o switch, an existing deployed object is a usage error.
		if (!m_overwrite && jarExists)
			throw new AgoUsageException(m_ic, DeployerRSrc.ERR_WAR_EXISTS);
      return true;
	}

	private boolean deploy(AgMetaData options, boolean ignoreErrors, Vector errors)
		throws AgoUsageException
	{
		try
		{
		      m_helper.init(m_errorDuringInit, m_compileCache, false, m_display, m_ic, null);
			  // The parent name and exclusions are null unless the setters were called before go.
			  m_helper.setParentName(m_parentName);
				File tempDir = m_helper.readWARJar(m_altDDFile);
			  m_helper.setExcludedItems(m_excludedBeanRefClasses, m_excludedJars);
			  // JSPs listed as excluded are dropped before compiling. A nonzero compile result
			  // stops the deploy with a hint to use the i switch, unless ignore-errors is set, in
			  // which case deployment continues.
			  ArrayList jspFiles = m_helper.getJSPFiles(tempDir);
			  m_helper.removeExcludedJsps(jspFiles);
			  if (m_helper.compileJspResources(tempDir, jspFiles, m_helper.getJarRetriever(), 
			         m_webbaseURL, ignoreErrors) != 0 && !ignoreErrors)
			  {
                 m_helper.outputMessage(m_ic.getString(DeployerRSrc.ERROR_USE_I_SWITCH), 0);
				 return false;
			  }

				m_helper.createDeployedObject();
				  //
				  // Upload the server jars
				  //
				m_helper.uploadServerJars(tempDir);

				// The upload reports failure through this one-slot array instead of throwing. A
				// filled slot is rethrown here into the catch below, which turns it into a false
				// return.
				Exception[] exceptions = new Exception[1];
		 		m_helper.uploadDeployedObject(tempDir,
							 		          "com.syrorio.srv.resources.AgWarResource",
							 		              true,
							 		              false,
							 		              DeployerRSrc.STR_UPLOADING_DEPLOYED_OBJ,
							 		              exceptions);
		 		if (exceptions[0] != null)
		 			throw exceptions[0];

                m_helper.outputMessage(m_ic.getString(DeployerRSrc.STR_TASK_COMPLETE), 1);
				return true;
		}
		catch (AgoUsageException ue)
		{
			// Usage errors propagate. Any other exception is printed and shown on the display, and
			// deploy returns false.
			throw ue;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_display.displayError(e);
		}
		return false;
	}
	
	/**
	 * Exclude the specified ejb ref classes and jars
	 */
	 
	void setExcludedItems(ArrayList excludedBeanRefClasses, ArrayList excludedJars) {
       // Read by deploy, so this must be called before go to have any effect.
       m_excludedBeanRefClasses = excludedBeanRefClasses;
       m_excludedJars = excludedJars;
    }


	/**
	 * The EAR parent
	 */
	
	void setParentName(String parentName) {
       // Passed to the helper at the start of deploy.
       m_parentName = parentName;
    }

	private AgoRsrcMgr			m_ic = DeployerRSrc.getIC();
	private WARDeplHelper m_helper;
	private AgoEditBuffer		m_errorDuringInit = new AgoEditBuffer();
	private String  m_sourceWARName;
	private String  m_sourceWARFileName;
	private boolean m_sourceWARIsOnDisk;
	private URL				m_sourceWARURL;
	private URL				m_deployedObjectURL;
	private URL				m_webbaseURL;
	private CompileCache    m_compileCache;
	private boolean m_overwrite;
	private boolean m_overwriteTempDir;
	private AgMetaData m_descMeta;
	private AgMetaData m_deplPlanMeta;
	private File m_altDDFile;
	/**
	 * Both are null unless setExcludedItems was called.
	 */
	private ArrayList m_excludedBeanRefClasses, m_excludedJars;
	private String m_parentName;
}
