/*
 * Deploys an enterprise archive into a server database as a command processor. go checks the
 * arguments, connects to the server and builds an EARDeplHelper that resolves the archive's names
 * and URLs. init then checks that the source exists and, unless overwriting, that no deployed
 * object is already there. deploy unpacks the archive and runs a per-type sub-deployer for each
 * module, first in reverse of the helper's deployment order and then for any modules left over,
 * before uploading the combined deployed object. The helper, the deployed-module map and the
 * remote jar list are shared across these steps, so go must run init before deploy.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.ejbintrospect.AgEJBDeplPlanDeployer;
import com.syrorio.des.impl.misc.CmdHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

class PvEARDeployer extends AgoProcessor
{
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments()
	{
		// go requires index arguments 0 and 1 and the f metadata; if any is null, it raises a
		// usage error. h and ? take no value, and go does not read them.
		AgoArgument[] args = {
					new AgoArgument(0, AgoArgument.TYPE_SERVER),							// server
					new AgoArgument(1, AgoArgument.TYPE_STRING),							// database
					new AgoArgument(2, AgoArgument.TYPE_STRING),							// source EAR jar file
					new AgoArgument("d", AgoArgument.TYPE_STRING),										// deployedObject mangled name
					new AgoArgument("f", AgoArgument.TYPE_METADATA), // deplPlanMeta
					new AgoArgument("R", AgoArgument.TYPE_STRING),										// remote jar directory
					new AgoArgument("o"),													// overwrite flag
					new AgoArgument("i"),													// ignore errors flag
					new AgoArgument("t"),													// save java source
					new AgoArgument("v", AgoArgument.TYPE_INTEGER),  // verbose level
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
		m_timeStart = m_timeLast = System.currentTimeMillis();

		super.setArguments(args);
	   m_server			= (String)getArgumentData(0);
		m_database		= (String)getArgumentData(1);
		AgMetaData options = (AgMetaData)getArgumentData("f");

		if ((m_server == null) || (m_database == null) || (options == null))
			throw new AgoUsageException(m_ic, DeployerRSrc.EAR_ERR_ARGS);

		// The options must hold an earJar child. If it is missing, the whole options tree is
		// dumped before the error is thrown.
		m_deplPlanMeta = options.findChild("earJar", null, null);
		if (m_deplPlanMeta == null)
      {
      		options.DEBUGDump();
  		    throw new AgoException(m_ic, DeployerRSrc.ERR_NO_EARJAR_NODE_IN_JAR);
      }


		m_sourceEARName	= (String)getArgumentData(2);

    	URL serverURL = null;
    	try
    	{
	        serverURL = new URL(m_server + "/");
			m_webbaseURL = new URL(serverURL, m_database + '/');
    	}
    	catch (Exception e)
    	{
	       	e.printStackTrace();
      	throw new AgoUsageException(e, m_ic, DeployerRSrc.EAR_ERR_ARGS);
    	}
	    // The connection is made before the database URL is probed for existence.
	    AgRuntime.connect(serverURL);
	    if (!AgoURLHelper.existsNE(m_webbaseURL))
  			  throw new AgoUsageException(null, m_ic, DeployerRSrc.ERR_DB_NOT_FOUND, m_database, m_server);


		String earName = (String)getArgumentData("d");
		Integer verboseLevel = (Integer)getArgumentData("v");
		boolean saveJavaSource = hasSwitch("t");

      // The helper gets the display and verbosity before setupEARJarNames runs, so its messages
      // from that call already use them.
      m_helper = new EARDeplHelper(m_sourceEARName, options, m_webbaseURL);
      m_helper.setMessageDisplay(m_display);
  	  if(verboseLevel != null)
        m_helper.setVerboseLevel(verboseLevel);
      m_helper.setSaveJavaSource(saveJavaSource);

		ArrayList names = new ArrayList();
		// setupEARJarNames fills names by position: file name, archive name, source URL, deployed
		// object URL and on-disk flag. The reads below depend on that order, and the archive name
		// at index 1 replaces the positional argument. The Boolean at index 4 is unboxed, so it
		// must not be null.
		boolean foundName = m_helper.setupEARJarNames(names, earName);
      if (!foundName)
  			  throw new AgoUsageException(m_ic, DeployerRSrc.ERR_NO_EAR_FILE_NAME_IN_JAR);
		m_sourceEARFileName = (String) names.get(0);
		m_sourceEARName = (String) names.get(1);
		m_sourceEARURL = (URL) names.get(2);
		m_deployedObjectURL = (URL) names.get(3);
		m_sourceEARIsOnDisk = (Boolean) names.get(4);

		m_overwrite			= hasSwitch("o");
		m_ignoreErrors  = hasSwitch("i");
		m_overwriteTempDir  = true;

		m_remoteJarLocation = (String)getArgumentData("R");

      Vector errors = new Vector();

	  // init returns true or throws, so this returns 1 only when deploy catches a failure. Usage
	  // errors from either method reach the caller.
	  if (init(options) && !deploy(options, errors))
	     return 1;

	  // Nothing shown adds to errors, so this branch only runs if the helper fills the vector
	  // elsewhere.
	  if (errors.size() > 0)
     {
        CmdHelper.displayErrorDescriptions(errors, m_display);
		return 1;
     }
     return 0;
	}



	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#printUsage(PrintStream)
	 */
	public void printUsage(PrintStream out)
	{
		out.println(m_ic.buildMessage(DeployerRSrc.STR_EAR_USAGE, "DeployEAR12", null));
	}

	public String getCommandDescription()
	{
	    return m_ic.getString(DeployerRSrc.EAR_DEPLOYER_DESCRIPTION);
	}


	private boolean init(AgMetaData options) throws Exception
	{
	  // The compile cache is built for the database URL and later handed to the helper in deploy,
	  // so init must come first.
	  m_compileCache = new CompileCache(m_webbaseURL, null);

      if (!AgoURLHelper.existsNE(m_sourceEARURL))
			throw new AgoUsageException(null, m_ic,
			  DeployerRSrc.ERR_EAR_FILE_NOT_FOUND, m_sourceEARURL.toString(), null);

		// Without the o switch, an existing deployed object stops the run before anything is
		// unpacked or uploaded.
		if (!m_overwrite)
		{
			   boolean jarExists = AgoURLHelper.existsNE(m_deployedObjectURL);
			   if (jarExists)
				   throw new AgoUsageException(m_ic, DeployerRSrc.ERR_EAR_EXISTS);
		}
      return true;
	}

	private boolean deploy(AgMetaData options, Vector errors)
		throws AgoUsageException
	{
		try
		{
		      // The helper must be initialised with the compile cache before the archive is
		      // unpacked to a temp directory. The deployed object and utility jars are then
		      // handled before any module is deployed.
		      m_helper.init(m_errorDuringInit, m_compileCache, false, m_display, m_ic, null);
				File tempDir = m_helper.readEARJar();
				m_helper.createDeployedObject();
				m_helper.outputMessage(m_ic.getString(DeployerRSrc.STR_UPLOADING_SERVER_FILES), 1);
				m_helper.uploadUtilityJars();
				m_helper.updateUsedJarNames();



			   	MetaDataTypeEnumeration modules = m_helper.getModules();
			   	// The modules are copied into a list because findModule nulls out each entry it
			   	// returns. That lets the second loop below see only modules that were never named
			   	// in the deployment order.
			   	ArrayList modules1 = Misc.enumToArrayList(modules);
			   	int moduleCount = modules1.size();

				ArrayList dependencies = m_helper.getDeploymentOrder();
				ArrayList circularRefs = m_helper.getCircularReferences();
				ArrayList circularRefInfo;
				String currentModuleName;


     		  	int count = 0;
     		  	if (dependencies != null)
	  			  count = dependencies.size();
	  			AgMetaData moduleMeta;
    		  	// The order is walked from its last entry to its first, so with order [a, b, c], c
    		  	// deploys first. A name in the circular set gets its circular-reference info
    		  	// passed on. A name with no matching module is only reported on the console. Each
    		  	// deployed name goes into m_deployedModules, which deployModule checks when adding
    		  	// circular references.
    		  	for(int i = count - 1; i >= 0; i--)
    		  	{
    		  		circularRefInfo = null;
    		  		currentModuleName = (String)dependencies.get(i);
    		  		if (circularRefs != null && circularRefs.contains(currentModuleName))
    		  		{
    		  			circularRefInfo = m_helper.getCircularRefInfo(currentModuleName);
    		  		}

    		  		moduleMeta = findModule(currentModuleName, modules1);
    		  		if (moduleMeta == null)
    		  		{
		  			   System.out.println("AgEARDeployer could not find module "+
		  			                                            currentModuleName);
       		  	    }
    		  		else
    		  		{
    		  			deployModule(currentModuleName, moduleMeta, tempDir, circularRefInfo);
						m_deployedModules.put(currentModuleName, currentModuleName);
    		  		}
    		  	}
				// deploy the rest, the ones not in the deployment order
			    if (moduleCount > count)
     		  	{
			  	    for (int i = 0; i < moduleCount; i++)
			  	    {
			  	    	moduleMeta = (AgMetaData) modules1.get(i);
			  	    	if (moduleMeta != null)
	    		  		{
	    		  		    deployModule(null, moduleMeta, tempDir, null);
						}
			  	    }
			    }
			        // Files the helper marks for removal are added to the downloaded remote jars.
			        // Every entry in that list is then deleted from local disk before the final
			        // upload.
			        m_helper.addList(m_downloadedRemoteJars,
							m_helper.getFilesToRemove(), true);
				count = m_downloadedRemoteJars.size();
				File remote;
			    for (int i = 0; i < count; i++)
			    {
				   remote = (File)m_downloadedRemoteJars.get(i);

	               remote.delete();
			    }


		 		// The deployed object is uploaded only after every module's sub-deployer has
		 		// returned 0, because a nonzero result throws inside deployModule.
		 		m_helper.uploadDeployedObject(tempDir,
							 		          "com.syrorio.srv.resources.AgEarResource",
							 		              false,
							 		              DeployerRSrc.STR_UPLOADING_DEPLOYED_OBJ,
							 		              new Exception[1]);

                m_helper.outputMessage(m_ic.buildMessage(DeployerRSrc.STR_DEPLOYMENT_COMPLETED,
				                              "EAR", null), 0);

				return true;
		}
		catch (AgoUsageException ue)
		{
			// Usage errors propagate unchanged. Any other exception is printed and shown on the
			// display, and deploy returns false.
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
	 * Deploys one unpacked module by building an argument array and running the matching CAR, EJB
	 * or WAR deployer as a sub-command with this command's display. currentModuleName is null for
	 * modules outside the deployment order. When circularRefInfo is given, it holds a deployment
	 * plan at index 0 followed by EJB jar names. A nonzero result from the sub-command raises an
	 * error naming the module.
	 */
	private void deployModule(String currentModuleName, AgMetaData moduleMeta,
				File tempDir, ArrayList circularRefInfo)
			throws Exception
   {
       boolean addedDownloadFlag = false;
	   String remoteJarName = null;
	   ArrayList excludedJarsList = new ArrayList();

	    // get name of module and type: WAR, EJB, or CAR
		String type = m_helper.getModuleType(moduleMeta);
		String name = m_helper.getModuleName(moduleMeta);
		System.out.println(
   "\n====================================\nAgEARDepl deploying "+name);
    	timeUpdate("deployModule started ");

        if (circularRefInfo != null)
        {
			// Only jars not yet deployed are considered, and those that addJarIfNotPresent had to
			// add are passed to the sub-deployer as excluded. For example, with info [plan, x.jar,
			// y.jar] and x.jar already deployed, only y.jar is considered.
			int count = circularRefInfo.size();
			AgMetaData dpMeta =
				(AgMetaData)circularRefInfo.get(0);
            String ejbJarName;
        	for (int i = 1; i < count; i++)
        	{
        		ejbJarName = (String)circularRefInfo.get(i);
        		if (m_deployedModules.get(ejbJarName) == null)
        	    {
        			if (m_helper.addJarIfNotPresent(ejbJarName, dpMeta))
				{
						// exclude the jar if it had to be added
        		        excludedJarsList.add(ejbJarName);
				}
        		        System.out.println("AgEARDeployer.deployModule added "+
        		        		"circular ref from "+currentModuleName+" to "+ejbJarName);
        		    }
        	}
        }

        AgMetaData deplPlan;
    	// The mangled name comes from this module's type-specific plan and is passed to the
    	// sub-deployer as d.
    	String mangledName = m_helper.getMangledName(
				m_helper.getDeplPlanMetaFromType(type, name),
                name);

	    File altDeplDesc = m_helper.getModuleAltDeplDesc(moduleMeta);

	    // The module's file is taken directly from the temp directory under its module name.
	    File archive = new File(tempDir, name);

		// Jar retrievers for this module's archive are refreshed with the time check skipped.
		PvResourceRetrieverCache.setSkipTimeCheck();
			PvResourceRetrieverCache.updateJarRetrievers(AGC.buildUrlFromFile(archive));
	    // calculate the number of command line args
		int argSize = 5;

		// argSize starts at five, for server, database, archive path, d and v. Each test below
		// adds one slot for an optional argument written further down: o, a, R, r for EJB, and i
		// for WAR with ignore-errors.
		if (m_overwrite)
		  argSize++;

		if (altDeplDesc != null)
		  argSize++;

		if (m_remoteJarLocation != null)
		  argSize++;

		if ("EarEJBJar".equals(type))
		  argSize++;
		  
		if (m_ignoreErrors && "EarWARJar".equals(type))
		  argSize++;
		  
		// This slot is for f, which every branch writes. For example, an EJB module with o and R
		// set needs 5 + 1 + 1 + 1 + 1 = 9 slots.
		argSize++;

		// argCnt must end equal to argSize. An extra write overflows the array, and a missing one
		// leaves a null slot.
		int argCnt = 0;
		AgoArgument[] args = new AgoArgument[argSize];
		args[argCnt++] = new AgoArgument(0, AgoArgument.TYPE_SERVER,  m_server);
		args[argCnt++] =
			new AgoArgument(1, AgoArgument.TYPE_STRING, m_database);
		args[argCnt++] = new AgoArgument(2, AgoArgument.TYPE_STRING, archive.getAbsolutePath());
		args[argCnt++] = new AgoArgument("d", AgoArgument.TYPE_STRING,
				mangledName);
		args[argCnt++] = new AgoArgument("v", AgoArgument.TYPE_INTEGER,
				 new Integer(m_helper.getVerboseLevel()));


	    AgoCommandProcessorFactory ci;
	    		// check resource type and create processor accordingly
	    		if ("EarCARJar".equals(type))
   	        	{
	                // CAR plans are written to an XML file in tempDir and passed as a file name
	                // rather than as metadata. The file is also marked for deletion at JVM exit.
	                deplPlan = m_helper.getDeplPlanMeta("carJar",
	     			                                 "carJarName",
	     			                                  name);
   	        		File tempFile = File.createTempFile("CARDeplMeta", ".xml", tempDir);
	    	        tempFile.deleteOnExit();
	    	        String tempFileName = tempFile.getAbsolutePath();
   	        		DeplHelper.writeDeplPlanXML(deplPlan, tempFile);
   	        		FileReader reader = new FileReader(tempFile);
   	        		AgoEditBuffer buf = new AgoEditBuffer();
   	        		buf.insertFromReader(reader, 0);
				// The DOCTYPE line is inserted right after the first newline, so it follows the
				// file's first line.
				buf.insert(buf.indexOf("\n", 0)+1,
   	        		           "<!DOCTYPE carJarOptions PUBLIC" +
   				   " '-//SilverStream Software, Inc.//DTD J2EE CAR " +
   				      "Deployment Plan//EN' 'deploy_car.dtd'>\n");
				FileOutputStream fos =
   	        		              new FileOutputStream(tempFile);
   	        		// getBytes writes the edited text back in the platform default charset.
   	        		fos.write(buf.toString().getBytes());
   	        		fos.close();
					args[argCnt++] = new AgoArgument("f", AgoArgument.TYPE_STRING,
       	            tempFileName);
       	            ci = new AgCARDeployer();
       	            ((AgCARDeployer)ci).setExcludedItems(
			    m_helper.getExcludedBeanRefClasses(name, deplPlan),
       	                excludedJarsList);
       	            ((AgCARDeployer)ci).setParentName(m_sourceEARName);
       	          }
  	          	  else if ("EarEJBJar".equals(type))
  	          	  {
  	          	  	// EJB modules take the remote access jar name from the plan's remoteAccessJar
  	          	  	// value. If that is missing, the name is derived from the mangled name. The
  	          	  	// plan is wrapped in an ejbJarOptions root before being passed as f.
  	          	  	deplPlan = m_helper.getDeplPlanMeta("ejbJar",
	                                            "ejbJarName",
	                                            name);

	  				remoteJarName = deplPlan.getStringValue("remoteAccessJar", null);
	  				if (remoteJarName == null)
 	     				remoteJarName = EARDeplHelper.getRemoteName(mangledName);
	    	        args[argCnt++] = new AgoArgument("r", AgoArgument.TYPE_STRING,
	    	        	remoteJarName);
	    	        AgMetaData ejbJarOptions =
						new AgMetaData("ejbJarOptions");
	   				ejbJarOptions.addChild(deplPlan);
	    	        args[argCnt++] = new AgoArgument("f", AgoArgument.TYPE_METADATA,
	    	        	ejbJarOptions);
	    	        ci = new AgEJBDeplPlanDeployer();
	    	        ((AgEJBDeplPlanDeployer)ci).setExcludedItems(
			    m_helper.getExcludedBeanRefClasses(name, deplPlan),
	    	        	excludedJarsList, true);
	    	        ((AgEJBDeplPlanDeployer)ci).setParentName(m_sourceEARName);
	    	      }
	    		else // warJar
    	    	{
   	    	    	// WAR plans are wrapped in a warJarOptions root, so PvWARDeployer can find the
   	    	    	// warJar child it requires. The i switch is forwarded only for WAR modules.
   	    	    	deplPlan = new AgMetaData("warJarOptions");
   					AgMetaData deplPlanMeta = m_helper.getDeplPlanMeta("warJar",
			  					   "warJarName",
			  					   name);
   	    			deplPlan.addChild(deplPlanMeta);

					if (m_ignoreErrors) {
					  args[argCnt++] = new AgoArgument("i", AgoArgument.TYPE_NONE, null);
                        }
 					args[argCnt++] = new AgoArgument("f", AgoArgument.TYPE_METADATA, deplPlan);
   	    	        ci = new AgWARDeployer();
   	    	        ((AgWARDeployer)ci).setExcludedItems(
		    m_helper.getExcludedBeanRefClasses(name, deplPlanMeta),
   	    	        	excludedJarsList);
   	    	        ((AgWARDeployer)ci).setParentName(m_sourceEARName);
   	    	    }

	    		// These optional arguments are appended in exactly the cases that grew argSize
	    		// above.
	    		if (altDeplDesc != null)
	    	        args[argCnt++] = new AgoArgument("a", AgoArgument.TYPE_FILE,
	    	            altDeplDesc);

		        if (m_overwrite)
		       		 args[argCnt++] = new AgoArgument("o");

	    		if (m_remoteJarLocation != null)
	    	        args[argCnt++] = new AgoArgument("R", AgoArgument.TYPE_STRING,
	    	            m_remoteJarLocation);

		    	AgiProcessor p = ci.getCommandProcessor();
		   	    p.init(false, m_display);
				if (p.go(args) != 0)
					throw new AgoException(null, m_ic, DeployerRSrc.ERROR_WHILE_SAVING, name, null);

		        if (addedDownloadFlag)
			    {
			    	String path = m_remoteJarLocation;

			    	if (!path.endsWith(File.separator))
			    		path = path + File.separator;
		            File file = new File(path + remoteJarName);

		            m_downloadedRemoteJars.add(file);
		            m_remoteJarLocation = null;
	    	    }

 				timeUpdate("deployModule ended ");
	}


	private void timeUpdate(String msg)
	{
  	}


	/**
	 * A linear search by module name. The match is set to null in the list, so each module is
	 * returned at most once and the leftover loop in deploy skips it. Returns null when no
	 * remaining entry matches.
	 */
	private AgMetaData findModule(String currentModuleName, ArrayList modules)
	{
		int count = modules.size();
		AgMetaData moduleMeta;
		String name;
		for (int i = 0; i < count; i++)
		{
		  	moduleMeta = (AgMetaData)modules.get(i);
		  	if (moduleMeta != null)
		  	{
		  		name = m_helper.getModuleName(moduleMeta);
		  		if (name.equals(currentModuleName))
		  		{
		  			  // this one is no longer needed
		  			  modules.set(i, null);
		  			  return moduleMeta;
		  		}
		    }
        }
		return null;
	}



	/**
	 * Supplies the localised messages and error texts used throughout.
	 */
	private AgoRsrcMgr			m_ic = DeployerRSrc.getIC();
	private EARDeplHelper m_helper;
	private AgoEditBuffer		m_errorDuringInit = new AgoEditBuffer();
	private String  m_sourceEARName;
	private String  m_sourceEARFileName;
	private boolean m_sourceEARIsOnDisk;
	private URL				m_sourceEARURL;
	private URL				m_deployedObjectURL;

	private String m_server;
	private String m_database;
	private URL    m_webbaseURL;
	private CompileCache    m_compileCache;

  	private JarResourceRetriever m_jarRetriever;

	private boolean m_overwrite;
	private boolean m_overwriteTempDir;
	private boolean m_ignoreErrors;

    /**
     * Remote jar directory from the R switch, forwarded to each module deployer.
     */
    private String m_remoteJarLocation;


	/**
	 * Local files deleted once all modules have deployed.
	 */
	private ArrayList m_downloadedRemoteJars = new ArrayList();

	private AgMetaData m_descMeta;
	private AgMetaData m_deplPlanMeta;
	/**
	 * Used as a set of deployed module names (each key maps to itself), so circular references to
	 * those modules are not added again.
	 */
	private HashMap m_deployedModules = new HashMap();
	private long m_timeStart;
	private long m_timeLast, m_timeCurr;
}
