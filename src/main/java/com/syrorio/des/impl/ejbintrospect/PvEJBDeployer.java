package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.deploy.DeplPlanValidatorEJB;
import com.syrorio.des.impl.deploy.EJBDeplHelper;
import com.syrorio.des.impl.misc.CmdHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.PathHelper;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * PvEJBDeployer, not a public interface
 */
class PvEJBDeployer extends AgoProcessor {
   private boolean m_isFromEAR = false;
   
   ///////////////////////////////////////////////////////
   /// Data Members
   ///////////////////////////////////////////////////////
   private static final int FINDER_METHOD_TYPE_METHOD = 0;
   private static final int FINDER_METHOD_TYPE_EXPRESSION = 1;
   
   private AgoRsrcMgr m_strMgr = EJBDeployerRSrc.getIC();
   
   private String m_deployedJarName;
   private String m_remoteJarName;
   private String m_localRemoteJarPath;
   
   private int m_verboseLevel = 0;
   private String m_database;
   private URL m_webbaseURL;
   private URL m_serverURL;
   private String m_sourceJarName;
   private String m_sourceJarFileName;
   private URL m_sourceJarURL;
   private boolean m_overwrite;
   private boolean m_sourceJarIsOnDisk;
   
   private AgMetaData m_deplPlanMeta;
   private CompileCache m_compileCache;
   
   private File m_altDDFile;
   private ArrayList m_excludedBeanRefClasses;
   private ArrayList m_excludedJars;
   private String m_parentName;

   ///////////////////////////////////////////////////////
   /// Methods overriden/implementing AgoProcessor
   ///////////////////////////////////////////////////////
   public com.syrorio.des.cmd.AgoArgument[] getArguments() {
      AgoArgument[] args = { new AgoArgument(0, AgoArgument.TYPE_SERVER), new AgoArgument(1, AgoArgument.TYPE_STRING),
            new AgoArgument(2, AgoArgument.TYPE_STRING), new AgoArgument(3, AgoArgument.TYPE_STRING),
            new AgoArgument("f", AgoArgument.TYPE_METADATA), new AgoArgument("a", AgoArgument.TYPE_FILE),
            new AgoArgument("R", AgoArgument.TYPE_STRING), new AgoArgument("r", AgoArgument.TYPE_STRING),
            new AgoArgument("d", AgoArgument.TYPE_STRING), new AgoArgument("o"),
            new AgoArgument("v", AgoArgument.TYPE_INTEGER), new AgoArgument("h"), new AgoArgument("?")
      };
      return args;
   }

   /**
    * 
    * @see com.syrorio.des.cmd.AgoProcessor#go(AgoArgument[])
    */
   public int go(AgoArgument[] args) throws com.syrorio.des.cmd.AgoUsageException, Exception {
      super.setArguments(args);
      // see if the verbose level was specified
      Integer verboseLevel = (Integer) getArgumentData("v");
      if (verboseLevel != null)
         m_verboseLevel = verboseLevel.intValue();
         
      // connection info -- all are required
      String server = (String) getArgumentData(0);
      m_database = (String) getArgumentData(1);
      m_sourceJarName = (String) getArgumentData(2);
      m_deployedJarName = (String) getArgumentData("d");
      if (m_deployedJarName == null)
         m_deployedJarName = (String) getArgumentData(3);
      
      AgMetaData options = (AgMetaData) getArgumentData("f");
      
      // Only the positional server and database arguments and the -f plan are required here. The
      // source jar and deployed name can still come from the plan.
      if (server == null || m_database == null || options == null)
         throw new AgoUsageException(m_strMgr, EJBDeployerRSrc.ERR_ARGS);
         
      m_deplPlanMeta = options;

      // this is the ejbJar meta data portion
      AgMetaData jarDeplPlanMeta = m_deplPlanMeta.findChild("ejbJar", null, null);
      if (jarDeplPlanMeta == null)
         throw new AgoUsageException(m_strMgr, EJBDeployerRSrc.ERR_NO_EJBJAR_ELEMENT);

      // figure out what our Deployed Object Name is, this is either going to be in
      // the Deployment Plan or on the command line.  If its in the Deployment Plan
      // we do _nothing_ with it here (at least not at this stage).  If its on the
      // command line, we will place it in the Deployment Plan and use this from 
      // here on out.
      if (m_deployedJarName != null) { // we have a jar name from the command line
         // put it into the Deployment Plan
         jarDeplPlanMeta.setValue("deployedObject", m_deployedJarName);

         // now, here we have to check to see if the remote-jar-name was set
         m_remoteJarName = (String) getArgumentData("r");
         // The -r switch takes precedence over the positional remote jar argument. This is only
         // read when the deployed name came from the command line.
         if (m_remoteJarName == null)
            m_remoteJarName = (String) getArgumentData(4);
         
         // add the extension if there isn't one
         m_remoteJarName = EJBDeplHelper.addJarExtension(m_remoteJarName);
      } else {   // this is coming from the Deployment Plan
         m_deployedJarName = jarDeplPlanMeta.getStringValue("deployedObject");
      }

		// Both the command line and the deployment plan paths reach this check, so a name with a
		// space is rejected no matter where it came from. A null name here, from a plan without
		// deployedObject, passes on to the unique name generated before saving.
		if (m_deployedJarName != null && m_deployedJarName.indexOf(" ") != -1)
			throw new IllegalStateException( "Deployed object shouldn't contain white space," +
						" please either specify deployedObject in Deployment Plan or modify your " +
						"archive file name to meet this requirement." );
            
      // validate the serverURL
      try {
         m_serverURL = new URL(server + "/");
         m_webbaseURL = new URL(m_serverURL, m_database + "/");
      } catch (Exception e) {
         throw new AgoUsageException(e, m_strMgr, EJBDeployerRSrc.ERR_ARGS);
      }
         
      if (!AgoURLHelper.existsNE(m_webbaseURL))
         throw new AgoUsageException(null, m_strMgr, EJBDeployerRSrc.ERR_DB_NOT_FOUND, m_database, server);
                  
      // determine where the jar file is coming from   
      if (Misc.emptyString(m_sourceJarName))
         m_sourceJarName = jarDeplPlanMeta.getStringValue("ejbJarName");
         
      if (Misc.emptyString(m_sourceJarName)) {
         jarDeplPlanMeta.DEBUGDump();
         throw new AgoUsageException(m_strMgr, EJBDeployerRSrc.ERR_NO_SOURCE_JAR);
      }

      m_altDDFile = (File) getArgumentData("a");
      
      // put the sourceJarName into the deplPlan
      jarDeplPlanMeta.setValue("ejbJarName", m_sourceJarName);
      
      // now we have to open the jar and turn it into a Jar file
      File file = new File(m_sourceJarName);
      // A source jar name that is an existing local file is read from disk, and its name is cut to
      // the base file name for later lookups. Any other name is treated as an object already
      // stored under the webbase URL.
      if (file.isFile()) {
         m_sourceJarIsOnDisk = true;
         
         // calculate some helpful values - this will make our jobs easy later on
         m_sourceJarFileName = m_sourceJarName;
         m_sourceJarName = PathHelper.getBaseFileName(m_sourceJarFileName, false);
         m_sourceJarURL = AGC.buildUrlFromFile(file); 
      } else {
         m_sourceJarURL = AgoURLHelper.getJarURL(m_webbaseURL, m_sourceJarName, false);
      }
         
      // The remote access jar name flows one way or the other. An empty value is filled from the
      // plan, and a given value is written back into it so later steps see the same name.
      if (Misc.emptyString(m_remoteJarName)) // if someone didn't specify remote-jar-name, use the one in the deplplan
         m_remoteJarName = jarDeplPlanMeta.getStringValue("remoteAccessJar", null);
      else // if someone *did* specify it, then we need to put it into the deplPlan
         jarDeplPlanMeta.setValue("remoteAccessJar", m_remoteJarName);
         
      m_localRemoteJarPath = (String) getArgumentData("R");
      
      m_overwrite = hasSwitch("o");
      
      // invoke the deployment itself
      Vector errors = new Vector();
      // The init method either returns true or throws, so deploy always runs once init completes.
      // Errors collected during deploy are shown, and a failed deploy returns 1.
      boolean deployed = false;
      if (init(options)) 
         deployed = deploy(options, errors);
		
      if (errors.size() > 0) 
         CmdHelper.displayErrorDescriptions(errors, m_display);
         
      return deployed ? 0 : 1; }
      
   /**
    * 
    * @see com.syrorio.des.cmd.AgoProcessor#printUsage(PrintStream)
    */
   public void printUsage(PrintStream out) {
      out.println(m_strMgr.buildMessage(EJBDeployerRSrc.STR_USAGE, "DeployEJB11", null));
   }
   
   /**
    * 
    * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
    */
   public String getCommandDescription() {
      return m_strMgr.getString(EJBDeployerRSrc.EJB_DEPLOYER_DESCRIPTION);
   }   
   
   ///////////////////////////////////////////////////////
   /// Helper Methods, Init
   ///////////////////////////////////////////////////////
   private boolean init(AgMetaData options) throws Exception {
      m_compileCache = new CompileCache(m_webbaseURL, null);      
      
      // make sure the source jar exists
      if (!AgoURLHelper.existsNE(m_sourceJarURL))
         throw new AgoUsageException(m_strMgr.buildMessage(EJBDeployerRSrc.ERR_JAR_FILE_NOT_FOUND, m_sourceJarURL.toString(), null));
      
      return true;
   }

   ///////////////////////////////////////////////////////
   /// Helper Methods, Deploy
   ///////////////////////////////////////////////////////
   private boolean deploy(AgMetaData options, Vector errors) throws AgoUsageException {
      // Usage errors are passed up to the caller. Any other failure is printed and displayed, and
      // reported only as a false return.
      try {
         Jar jar = createNewDeployed(options, errors);
         
         if (m_localRemoteJarPath != null)
            EJBDeplHelper.saveRemoteJar(m_display, 
                                        m_webbaseURL, 
                                        jar, 
                                        m_localRemoteJarPath, 
                                        m_remoteJarName);
         
         return true;
      } catch (AgoUsageException ue) {
         throw ue;
      } catch (Exception e) {
         e.printStackTrace();
         m_display.displayError(e);
         return false;
      }
   }

   private Jar createNewDeployed(AgMetaData options, Vector errors) 
                                 throws Exception {
      Jar jar = null;      
      // first, create the jar (if its on disk)      
      AgMetaData xmlMeta = m_deplPlanMeta.findChild("ejbJar", null, null);      
      String[] additionalJarNames = xmlMeta.getStringArrayValue("usesJars");
      
      // If the source is neither on disk nor at a URL, the jar stays null and the metadata call
      // below throws.
      if (m_sourceJarIsOnDisk)
         jar = Jar.fromFile(m_sourceJarFileName, m_webbaseURL, additionalJarNames, errors);
      else if (m_sourceJarURL != null) {
         // This resolves the jar's metadata object rather than the jar itself. The jar is then
         // rebuilt from that metadata with literal elements processed.
         URL jarMetaURL = AgoURLHelper.getJarURL(m_webbaseURL, m_sourceJarName, true);
         // we do want to process literal elements
         jar = Jar.fromMetaData(jarMetaURL, additionalJarNames, true, errors);
      }

      AgMetaData jarMeta = jar.getMetaData();
      jarMeta.setValue("EJBRemoteJarName", m_remoteJarName);
      jarMeta.setValue("DeplPlanUsesJars", additionalJarNames);
      
      AgoEditBuffer errBuf = new AgoEditBuffer();
      
      EJBDeplHelper helper = new EJBDeplHelper();
      
      AgiMessageDisplay messageDisplay = m_display;
      
      // The deployment plan is validated while the helper runs, and its problems are displayed;
      // a plan with errors is refused below. The message display is captured once, so a null
      // display silences the validation output.
      final boolean[] planValid = { true };
      EJBDeplHelper.PreProcessor
         dpValidator = new EJBDeplHelper.PreProcessor()
            {
               
               public void processDeplPlan(AgMetaData deplPlan,
                     EJBJarDesc ejbJarDesc)
               {
                  AgMetaData dp = EJBDeplHelper.getMetaData( deplPlan, "ejbJar" );
                  DeplPlanValidatorEJB validator = new DeplPlanValidatorEJB( dp );
                  AgoEditBuffer buf = new AgoEditBuffer();
                  planValid[0] = validator.validate( ejbJarDesc, buf );
                  if ( buf.length() > 0 && messageDisplay != null )
                  {
                     messageDisplay.displayError( null, buf.toString() );
                  }
               }
            };
      
      helper.init(jar, 
                  m_deplPlanMeta, 
                  m_altDDFile, 
                  errBuf, 
                  m_compileCache, 
                  m_webbaseURL, 
                  jar.getClassCache().getClassLoader(), 
                  false, 
                  false, 
                  m_display,
                  null,
                  dpValidator);

      // Nothing is deployed with a plan the validator refused, e.g. one naming a bean the jar
      // lacks.
      if (!planValid[0])
         throw new AgoUsageException(m_strMgr.getString(EJBDeployerRSrc.STR_SAVE_FAILED));
                  
      EJBDeplHelper.addJarToMeta(jarMeta, m_sourceJarURL, m_sourceJarName);
      
      // okay, time to save the deployed jar
      String[] uniqueNames = EJBDeplHelper.getUniqueNames(m_sourceJarName, true,
                                                          m_webbaseURL, 
                                                          m_strMgr.getString(EJBDeployerRSrc.STR_DEPLOYED), 
                                                          m_strMgr.getString(EJBDeployerRSrc.STR_REMOTE), 
                                                          null);
                                                 
      if (Misc.emptyString(m_deployedJarName))
         m_deployedJarName = uniqueNames[0];
                                          
      URL deployedJarURL = new URL(m_webbaseURL, AGC.getJarObjectsPath() + m_deployedJarName);         
      boolean jarExists = AgoURLHelper.existsNE(deployedJarURL);
         
      // Saving is refused when a deployed jar with this name already exists, unless the -o switch
      // was set. This check runs after the helper has been initialised but before anything is
      // saved.
      if (!m_overwrite && jarExists)
         throw new AgoUsageException(m_strMgr, EJBDeployerRSrc.ERR_JAR_EXISTS);

      // Exclusions, the parent name and the EAR flag are passed on just before saving. They stay
      // null or false unless the setters were called before go.
      helper.setExcludedItems(m_excludedBeanRefClasses, m_excludedJars, m_isFromEAR);
      helper.setParentName(m_parentName);
      helper.save(m_deployedJarName);
      
      return jar;
   }

      
   
   /**
    * This method set the excluded bean ref classes
    * and the excluded jar names. Only complete jar names
    * should be specified in the excluded jars collection.
    * @param excludedBeanRefClasses excluded bean ref classes
    * @param excludedJars excluded jars
    */
   void setExcludedItems(ArrayList excludedBeanRefClasses, ArrayList excludedJars, boolean isFromEAR) {
      m_excludedBeanRefClasses = excludedBeanRefClasses;
      m_excludedJars = excludedJars;
      m_isFromEAR = isFromEAR;
   }
   
   /**
    * This method set the parent name.
    * @param parentName name of the parent jar, or null if no parent
    */
   void setParentName(String parentName) {
      m_parentName = parentName;
   }

   
}
