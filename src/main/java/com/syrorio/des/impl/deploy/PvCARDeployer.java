/*
 * Deploys a client application archive to a server database over HTTP, driven by a command line.
 * go reads positional arguments and switches, parses an optional deployment plan file twice (as an
 * AgMetaData tree and as a JDOM element), then hands off to deployCar. deployCar calls
 * createDeploymentDescriptor, which reads the archive's manifest and application-client descriptor
 * (or an alternate), merges plan values into both the metadata tree and the JDOM descriptor, and
 * leaves the result in m_runtime_descriptor. addDDToJar then writes that element into the archive
 * as META-INF/runtime-descriptor.xml, and deployCar uploads a small metadata record and the
 * rewritten archive to two URLs under the database. Instance fields carry state between these
 * steps, so createDeploymentDescriptor must run before addDDToJar and getAssocJars, which read
 * m_runtime_descriptor and m_manifest.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MessageHeader;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Command processor for deploying an application client archive; m_display, used for every
 * user-facing message and error, is not declared here and comes from the AgoProcessor base class.
 */
class PvCARDeployer extends AgoProcessor{
  /**
   * Path segment placed after the database name in the URL that receives the archive bytes; the
   * leading "/" lets database + PATH_TO_JARS + name form one URL path.
   */
  protected final static String PATH_TO_JARS =
      "/" + AGC.getJarsPath();
  /**
   * Path segment for the uploaded metadata record; the same URL is probed for existence to decide
   * whether deployment would overwrite an earlier one.
   */
  protected final static String PATH_TO_META =
      "/" + AGC.getJarObjectsPath();
  protected final static String META_EJB_REF = "ejb-ref";
  protected final static String META_EJB_REF_NAME = "ejb-ref-name";
  protected final static String META_RES_REF = "resource-ref";
  protected final static String META_RES_REF_NAME = "res-ref-name";
  protected final static String ENV_ENTRY = "env-entry";
  protected final static String ENV_ENTRY_NAME = "env-entry-name";
  protected final static String ENV_ENTRY_VALUE = "env-entry-value";
  /**
   * Set by -v. dp and outputMessage print only when their level is at or below this value, and at
   * 5 or above several handlers rethrow instead of returning -1.
   */
  private int m_verboseLevel = 0;
  protected final static String META_J2EE_RI_SPEC =
      "j2ee-ri-specific-information";
  protected final static String META_APP_CLIENT = "application-client";
  protected final static String META_JNDI_NAME = "jndi-name";
  protected final static String META_CAR_DPL = "DeployCAR";
  /**
   * Resource path of the descriptor inside the archive, read when no alternate descriptor is
   * supplied.
   */
  protected final static String DD = "meta-inf/application-client.xml";
  protected final static String MAIN_CLASS_ENTRY = "Main-Class";
  /**
   * Appended after a file extension is cut from the archive name, in both the metadata and the
   * archive URL names.
   */
  protected final static String CAR_DEPLOYMENT_EXT = "";

  /**
   * The plan as an AgMetaData tree; set by go and again by deployCar, and stays null when no plan
   * file was read.
   */
  private AgMetaData m_plan = null;
  /**
   * Set through setExcludedItems; when non-null, the listed classes' resources are removed from
   * the archive before its bytes are uploaded.
   */
  private ArrayList m_excludedBeanRefClasses;
  private ArrayList m_excludedJars;
  /**
   * Written as the J2EEParentName property on the merged descriptor, but only in the mergeMeta
   * path.
   */
  private String m_parentName;
  /**
   * JDOM root of the application-client descriptor; set by createDeploymentDescriptor and edited
   * in place by mergeDPIntoDD.
   */
  private Element m_elementDD = null;
  /**
   * JDOM root of the plan file, set by go; mergeDPIntoDD accepts it being null and then adds
   * nothing from a plan.
   */
  private Element m_elementDP = null;
  /**
   * Element serialized into the archive by addDDToJar; createDeploymentDescriptor must have set it
   * first.
   */
  private Element m_runtime_descriptor = null;
  /**
   * Manifest of the archive, captured in createDeploymentDescriptor and read later by getAssocJars
   * for its class path.
   */
  private AgManifest m_manifest = null;
  /**
   * 
   * @return AgoArgument[]
   */
  public AgoArgument[] getArguments()
  {
        // Positions 0 to 2 are the server, database and archive path; go relies on these arriving
        // with a null switch and on the switches carrying the types given here, such as an Integer
        // for -v.
        AgoArgument []args={
        //PvCARDeployer [-v [1,2,3,4,5]] [-o -h] -d -f -a <Server> <Database> <carFile.jar>
        new AgoArgument(0,AgoArgument.TYPE_SERVER),  //<Server>
        new AgoArgument(1,AgoArgument.TYPE_STRING), //<Database>
        new AgoArgument(2,AgoArgument.TYPE_STRING), //<carFile.jar>
        new AgoArgument("f",AgoArgument.TYPE_STRING), //-f plan file
        new AgoArgument("o"), //-o overwrite
        new AgoArgument("v",AgoArgument.TYPE_INTEGER), //-v verbose level
        new AgoArgument("a",AgoArgument.TYPE_FILE), //-a alternate deployment descriptor
        new AgoArgument("d",AgoArgument.TYPE_STRING), //-d alternate server location
        new AgoArgument("h"),
        new AgoArgument("?")
        };
        return args;
  }
  
  /**
   * Returns 0 after both uploads succeed and -1 on any handled failure. Rethrows inside the large
   * try block land in its own catch, which prints the message and stack trace and still returns
   * -1, so only failures before that block (such as a null jarname) reach the caller as
   * exceptions.
   */
  public int deployCar(String server,
                       String database,
                       String jarname,
                       AgMetaData plan,
                       InputStream alternateDeploymentDescriptor,
                       boolean overwrite,
                       String alternatelocation)
 throws AgoUsageException,Exception
  {

      boolean shouldOverWrite = overwrite;

      // Level 3 echoes the inputs and level 5 dumps whole metadata trees, all on standard output.
      dp("will overwrite existing deployments: "+shouldOverWrite,3);
      dp("Server: "+server,3);
      dp("database: "+database, 3);
      dp("jarname: "+jarname, 3);
      String serverLoc = null;
      String clientJarName = null;
      if(serverLoc==null)
      {
        // Drops any directory part. Where File.separator is "/", "build/client.jar" gives
        // clientJarName "client.jar" and serverLoc PATH_TO_META followed by "client.jar".
        if(jarname.indexOf(File.separator)!= -1)
        {
          serverLoc = PATH_TO_META+jarname.substring(jarname.lastIndexOf(File.separator)+1,
                                                         jarname.length());
          clientJarName = jarname.substring(jarname.lastIndexOf(File.separator)+1,
                                                         jarname.length());
        }
        else
        {
          // A bare file name is used whole for both names.
          serverLoc=PATH_TO_META+jarname;
          clientJarName = jarname;
        }
      }
      
      // Cuts each name at its last dot, so "client.jar" becomes "client" followed by
      // CAR_DEPLOYMENT_EXT in both the server path and the client jar name.
      if(serverLoc.indexOf(".")!=-1)
      {
        serverLoc
          =serverLoc.substring(0,serverLoc.lastIndexOf("."))+CAR_DEPLOYMENT_EXT;
        clientJarName
          =clientJarName.substring(0,clientJarName.lastIndexOf("."))+CAR_DEPLOYMENT_EXT;
      }

      AgrServerSession sess;
      
      try
      {
      boolean metaxml = false;
      m_plan = plan;
      // Decides below which merge routine reads the plan: an AgMetaXML plan uses mergeMeta, any
      // other uses merge.
      metaxml = isMetaXML(m_plan);
      dp("metaxml: "+metaxml,5);
      dp(m_plan, 5);
      Archive jar = null;
      try
      {
        // The descriptor is built first, as the argument, so m_runtime_descriptor and m_manifest
        // are set before addDDToJar writes the descriptor into the archive.
        jar = addDDToJar(createDeploymentDescriptor(m_plan,jarname,
                         metaxml,
                         alternateDeploymentDescriptor),
        jarname);
      }
      catch(JARNotFoundException e)
      {
          // A missing archive is reported and ends deployment without contacting the server.
          m_display.displayError(e.getMessage());
          if(m_verboseLevel>=5)
          {
              throw e;
          }
          else
          {
            return -1;
          }
      }
      
      try {
    	  //If the server param includes http:// then parse and set the
    	  //new server value
    	  URL u = new URL(server);
    	  server = u.getHost();
    	  if(u.getPort()!=-1) {
    		  server =  server + ":"+u.getPort(); 
    	  }
		sess = AgRuntime.connect(u);
	} catch (MalformedURLException e1) {
		sess = AgRuntime.connect(server);
	}catch(AgoUnrecoverableSystemException e){
		// Connection failure is reported with the underlying message, then either rethrown at
		// verbose level 5 or turned into -1.
		m_display.displayError(CARResources.getString(CARResources.ERR_UNABLE_TO_CONTACT_SERVER));
		m_display.displayError(e.getMessage());
		if(m_verboseLevel>=5){
			throw(e);
		}
		 else{
		        return -1;
		    }
	}
	
      URL url = null;
      URL jarurl = null;

      // With -d, the given name replaces the archive-derived one for both the metadata URL and the
      // archive URL, and becomes the recorded client jar name.
      if(alternatelocation!=null)
      {
          if(alternatelocation.indexOf("/") != -1)
          {
              // The name must be a single path segment; this exception is caught by the catch at
              // the end of the method, which prints it and returns -1.
              throw new RuntimeException(CARResources.getString(CARResources.ERR_INVALID_ALTERNATE_LOCATION));
          }
            url=new URL("http",
                        sess.getHostName(),
                        sess.getServerPort(),
                        "/"+
                        database+PATH_TO_META+alternatelocation);

            jarurl =
                new URL("http",
                        sess.getHostName(),
                        sess.getServerPort(),
                        "/"+
                        database+PATH_TO_JARS+alternatelocation);
          clientJarName = alternatelocation;
      }
      else
      {
            // Only the metadata URL is built here; the archive URL is derived later from jarname
            // because jarurl is still null.
            url=new URL("http",
                        sess.getHostName(),
                        sess.getServerPort(),
                        "/"+database+serverLoc);
      }

      // Without -o, an existing resource at the metadata URL stops deployment with -1 before
      // anything is uploaded.
      if (shouldOverWrite == false  && AgoURLHelper.exists(url))
      {
          m_display.displayError(CARResources.getIC().buildMessage(CARResources.ERR_UNABLE_TO_OVERWRITE_JAR,jarname,null));
          return -1;
      }
      
      dp("about to send "+jarname+"'s metadata to "+url,3);
      // The deployed record carries the client jar name and, when the plan supplies one, a list of
      // associated jars as a child.
      AgMetaData carMeta = new AgMetaData("AgDeployedApplicationClient");
      carMeta.setProperty("ClientJarName",clientJarName);
      // attach associated jar meta data
	  AgMetaData assoc = getAssocJars(m_plan);
      if(assoc != null) {
		carMeta.addChild(assoc);
	  }
      try
      {
        // The metadata is sent first and the archive second; if this upload throws
        // AgoHTTPStatusException, the archive is never sent.
        MetaDataStreamer.toURL(carMeta, url, null,
                                         0, null, getMimeType(),
                                         null, false);

        m_display.displayMessage(
          CARResources.getIC().buildMessage(CARResources.STR_UPLOADING_CAR,url.toString(),null));

        if(jarurl==null)
        {
          //strip off the filename from the path to the jar
          String jarclassesloc
              = jarname.substring(jarname.lastIndexOf(File.separator)+1,
                                  jarname.length());
          if(jarclassesloc.indexOf(".")!=-1)
          {
            jarclassesloc
              =jarclassesloc.substring(0,jarclassesloc.lastIndexOf("."))+CAR_DEPLOYMENT_EXT;
          }
          jarurl =
              new URL("http",
                      sess.getHostName(),
                      sess.getServerPort(),
                      "/"+
                      database+PATH_TO_JARS+jarclassesloc);
        }

        // DeplHelper.classToResourceList turns the class list into archive resource names, which
        // are removed before the archive is serialized.
        if(m_excludedBeanRefClasses != null)
        {
          jar.remove(DeplHelper.classToResourceList(null, m_excludedBeanRefClasses));
        }

        // getBytes serializes the archive including the runtime descriptor added by addDDToJar.
        AgoURLHelper.copyToURL(jar.getBytes(),
                           jarurl ,"application/x-silver-car-dpl");
      }
      catch(AgoHTTPStatusException e)
      {
          // The same database-not-found message, naming the metadata URL, is shown whether the
          // metadata or the archive upload failed.
          m_display.displayError(CARResources.getIC().buildMessage(CARResources.ERR_DB_NOT_FOUND,url.toString(),null));
          m_display.displayError(e.getMessage());
          if(m_verboseLevel >=5)
          {
            throw e;
          }
        else
        {
            return -1;
        }
      }

      // Reports the archive URL and then success; reaching this point means both uploads returned
      // without an exception.
      m_display.displayMessage(
        CARResources.getIC().buildMessage(CARResources.STR_UPLOADING_CAR,jarurl.toString(),null));


      m_display.displayMessage(CARResources.getIC().buildMessage(CARResources.STR_CAR_UPLOAD_SUCCESS,jarurl.toString(),null));
      return 0;
      }
      catch(Exception e)
      {
      // Catches anything else from the descriptor, connection or upload steps, including the
      // rethrows above, and turns it into -1.
      System.err.println(e.getMessage());
      e.printStackTrace();
      return -1;
      }
  }

  /**
   * Content type of the metadata upload: a base type whose subtype ContentType.setSubtype sets to
   * "CAR", followed by a resource-class parameter after ";".
   */
  private String getMimeType() {
	String contentType = "text/x-silver-deployed-obj";             
	contentType= ContentType.setSubtype (contentType, "CAR" );
    //set the sub type parameter to be 
    //resource-class=com.syrorio.srv.resources.AgCarResource 
    contentType = contentType + ";"
        + "resource-class" + "=com.syrorio.srv.resources.AgCarResource";
    return contentType;
   }
  /**
   * This method is used to determine if we are using
   * an AgMetaXML plan or a MetaData plan
   * @param meta a AgMetaData object to test
   * @return boolean true if the object is an AgMetaXML plan, otherwise false
   */
  private boolean isMetaXML(AgMetaData meta)
  {
      if(meta == null)
      {
          return false;
      }
      dp("meta: "+meta, 5);
      /**
       * walk the metadata object while its nodes carry a dom type.
       */
      while((meta != null) && (meta.getIntValue("AgDomType", -1) != -1) )
      {
          dp("meta.getIntValue(XMLToMetaDataParser.META_DOM_TYPE,-1): "+meta.getIntValue("AgDomType", -1),5);
          if((short)meta.getIntValue("AgDomType", -1) == 1 )
          {
              // we have reached an element node
              break;
          }
          else if((short)meta.getIntValue("AgDomType", -1) == 9)
          {
              // document node, so step down to its first child
              meta = meta.getFirstChild();
          }
          else if((short)meta.getIntValue("AgDomType", -1) == 10)
          {
              // document type node, so keep moving to the right
              meta = meta.getNextMetaData();
          }
          else if((short)meta.getIntValue("AgDomType", -1) != 7)
          {
            //meaning we have reached an end and never found the correct node, so we must have a MetaData object
            return false;
          }
          else if((meta.getType().equals("AgMetaXML")) || meta.getType().equalsIgnoreCase("AgMetaXML"))
          {
              // This branch is only reached for a processing-instruction node (type 7). A
              // processing instruction of any other type is skipped, moving to the right.
              return true;
          }
          else
          {
              // processing instruction of another type, so keep moving to the right
              meta = meta.getNextMetaData();
          }
      }
      // Reached when the walk stops at an element node or runs off the list without finding an
      // AgMetaXML instruction.
      return false;
  }


  /**
   * This method is given a command line of the form
   * <pre>
   * PvCARDeployer [-v [1,2,3,4,5]] [-o] [-a <altDD.xml>] [-d <location>] <Server address> <Database> <carFile.jar>
     [-f <carFileDescriptor.xml>]
   * </pre>
   */
  public int go(AgoArgument[] args)
  throws AgoUsageException, Exception
  {
        try
        {

        // Holds exactly three positional values in command-line order; a fourth would overflow the
        // array, and that exception ends in the Throwable handler at the end of the method with
        // -1.
        String [] Args = new String[3];
        String plan = null;     //-f
        String serverLoc = null;
        String altDDLoc = null;
        boolean shouldOverWrite = false;
        int count = 0;

        /*
         * Lets look at all the arguments now and store off their values for easier
         * access while we go through the rest of the code
         */
        for(int i = 0; i < args.length; i++) {
            // A null switch marks a positional argument, matching the indexed entries in
            // getArguments.
            if(args[i].sw == null) {
              //If no switch was given, this is a positional argument
              Args[count] = (String)args[i].paramData;
              count++;
            } else {
              //Lets set plan if -f was passed in
              if(args[i].sw.equalsIgnoreCase("f")) {
                  plan = args[i].paramData.toString();
              }
              //Lets set the server location if -d was passed in
              if(args[i].sw.equalsIgnoreCase("d")) {
                  serverLoc = args[i].paramData.toString();
              }
              //Lets set the alternate deployment descriptor (-a) if it was passed in
              if(args[i].sw.equalsIgnoreCase("a")) {
                  altDDLoc = args[i].paramData.toString();
              //Lets see if the overwrite switch -o was passed (defaults to False)
              } else if(args[i].sw.equalsIgnoreCase("o")){
                  shouldOverWrite = true;
              //Lets see what kind of verbose level -v was passed in
              }  else if (args[i].sw.equalsIgnoreCase("v")) {
                  // The verbose level takes effect at once, so later dp calls in this method
                  // already use it.
                  Integer verboseLevel = (Integer) (args[i].paramData);
                  m_verboseLevel = verboseLevel.intValue();
              // If -h or -? was passed in then lets display usage and return
              } else if(args[i].sw.equalsIgnoreCase("?")||args[i].sw.equalsIgnoreCase("h")) {
			        // Help prints usage and returns 0 immediately, before the positional count is
			        // checked and before any deployment.
			        printUsage(System.out);
                    return 0 ;
              }
            }
       }

        // Fewer than three positional values raises a usage exception inside the outer try, so the
        // Throwable handler prints it and returns -1.
        if(count != 3)
        {
            throw new AgoUsageException(CARResources.getString(CARResources.ERR_WRONG_NUMBER_OF_ARGS));
        }
        
        dp("will overwrite existing deployments: "+shouldOverWrite,3);
        String server = Args[0];
        String database = Args[1];
        String jar = Args[2];
        dp("Server: "+server,3);
        dp("database: "+database, 3);
        dp("jar: "+jar, 3);
        dp("alternate deployment descriptor: "+altDDLoc, 3);
        try
         {
            boolean metaxml = false;
            try
            {
                //Check if we have a Correct XML document.
                m_plan = XMLToMetaDataParser.parse( new FileInputStream(plan));
                // A plan whose root type is application-client is read again with
                // MetaDataParser.fromFile, replacing the tree from the first parse.
                if ( m_plan.getType() == "application-client" ) {
                    m_plan = MetaDataParser.fromFile (plan);
                    metaxml=true;
                }
                dp(m_plan, 5);
                // The same file is parsed a second time into JDOM for mergeDPIntoDD; a null
                // document ends the command with -1.
                Document documentDP = DeployUtil.parseXMLFile(new File(plan), false);
                if(null == documentDP) {
                	System.out.println("Cannot open Deployment Plan " + plan );
                    return -1;
                }
                m_elementDP = documentDP.getRootElement();
            } 
            catch(NullPointerException e)
            {
                // A missing plan only produces a warning; deployment goes on without plan values.
                m_display.displayMessage(CARResources.getIC().buildMessage(CARResources.WRN_UNABLE_TO_FIND_PLAN,plan,null));
            }
            catch(FileNotFoundException e) {
                m_display.displayMessage(CARResources.getIC().buildMessage(CARResources.WRN_UNABLE_TO_FIND_PLAN,plan,null));
            }
            // -a opens the alternate descriptor here; a missing file throws FileNotFoundException,
            // which the catch below turns into -1.
            if(altDDLoc == null)
            {
              return deployCar(server,database,jar,m_plan,
                   null,shouldOverWrite,serverLoc);
            }
            else
            {
              return deployCar(server,database,jar,m_plan,
                   new FileInputStream(altDDLoc),shouldOverWrite,serverLoc);
            }
         }
         catch(Exception e)
         {
            // Catches exceptions from opening the alternate descriptor or from deployCar and
            // returns -1 instead of propagating them.
            System.err.println(e.getMessage());
            e.printStackTrace();
            return -1;
         }
        }
        catch(Throwable e)
        {
            // Also catches errors and the usage exception raised above, so go reports every
            // failure in this method as -1.
            System.err.println(e.getMessage());
            e.printStackTrace();
            return -1;
        }
  }

  /**
   * Stream-based variant of the file overload below: the archive is loaded from jarstream, then
   * the same runtime descriptor is serialized and added; it depends on m_runtime_descriptor having
   * been set by createDeploymentDescriptor.
   */
  private Archive addDDToJar(AgMetaData dd, InputStream jarstream,boolean bogus)
      throws Exception
  {
    dp("\n-------------Here is the final deployment descriptor----------\n",5);
    dp(dd, 5);
    Archive jar=new Archive();
    jar.add(jarstream, true);

    MetaDataStreamer.toByteBuffer(dd, null, 65537);

    dp("adding runtime-descriptor.xml to the jar at META-INF/",3);
    dp("XML instead of AgMetaData",3);

	// Write the runtime descriptor into the archive.  
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	XMLOutputter outputter = new XMLOutputter();
	outputter.output(m_runtime_descriptor, bos);
	
	// At verbose level 5 the descriptor is also printed to standard output for inspection.
	if(m_verboseLevel >= 5) {
	    System.out.println( "--- CAR runtime descriptor ---");
	    outputter.output(m_runtime_descriptor, System.out);
	}
	
	// Adds the serialized element as META-INF/runtime-descriptor.xml in the archive.
	jar.add(bos.toByteArray(),
               "runtime-descriptor.xml", "META-INF/",true );
    return jar;
  }

  /**
   * Loads the archive at jarname and adds m_runtime_descriptor to it as
   * META-INF/runtime-descriptor.xml. deployCar evaluates createDeploymentDescriptor first, which
   * already throws JARNotFoundException for a missing file, so the check here only fires if the
   * file vanishes between the two calls.
   */
  private Archive addDDToJar(AgMetaData dd, String jarname)
      throws Exception
  {
      dp("\n-------------Here is the final deployment descriptor----------\n",5);
      dp(dd, 5);
      
      Archive jar=new Archive();
      File f = new File(jarname);
      if ( !f.exists () ) 
      	throw new RuntimeException("Unable to find archive at: " + f);
      jar.add(f, true); 
	
	  MetaDataStreamer.toByteBuffer(dd, null, 65537);
	
	  dp("adding runtime-descriptor.xml to the jar at META-INF/",3);
	  dp("XML instead of AgMetaData",3 );
	  
	  // Write the runtime descriptor into the archive.  
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  XMLOutputter outputter = new XMLOutputter();
	  // XMLOutputter is used with its default settings, so the descriptor's whitespace follows
	  // that default format.
	  outputter.output(m_runtime_descriptor, bos);
	      
	  if(m_verboseLevel >= 5) {
	      System.out.println( "--- CAR runtime descriptor ---");
	      outputter.output(m_runtime_descriptor, System.out);
	  }
	      
	  // The descriptor lands under META-INF/ in the archive that deployCar then uploads.
	  jar.add(bos.toByteArray(),
			               "runtime-descriptor.xml", "META-INF/",true );
	  return jar;
  }
  
  
  /**
   *
   * @param plan AgMetaData
   * @param jarname path of the CAR file
   * @param ismeta true if the plan is an AgMetaXML plan
   * @param alternateDeploymentDescriptor optional replacement deployment descriptor
   * @return AgMetaData
   * @exception Exception
   */
  private AgMetaData createDeploymentDescriptor(AgMetaData plan,
                                                String jarname,
                                                boolean ismeta,
                                                InputStream
                                                alternateDeploymentDescriptor)
 throws Exception
  {

      AgMetaData meta = null;
      File f = new File(jarname);
      // A missing archive raises JARNotFoundException, which deployCar reports and turns into -1
      // without contacting the server.
      if ( !f.exists () )
          throw new JARNotFoundException(
              CARResources.getIC().buildMessage(CARResources.ERR_JAR_NOT_FOUND,f.toString(), null));
      // Updates the retriever cache with this file's URL before asking it for the retriever of the
      // same file.
      PvResourceRetrieverCache.updateJarRetrievers(AGC.buildUrlFromFile(f));
      JarResourceRetriever jar = PvResourceRetrieverCache.getJarResourceRetriever(f);
      // Stored for findMainClass here and for the class-path lookup in getAssocJars later.
      m_manifest = jar.getManifest();
      try
      {
          if(alternateDeploymentDescriptor != null)
          {
              // copy alternate DD from local file system
              ByteArrayOutputStream ddBuf = new ByteArrayOutputStream();
              byte[] chunk = new byte[4096];
              int n;
              // Copies in 4096-byte chunks until read returns -1 at end of stream.
              while((n = alternateDeploymentDescriptor.read(chunk)) != -1) {
                  ddBuf.write(chunk, 0, n);
              }
              meta = XMLToMetaDataParser.parse(new ByteArrayInputStream(ddBuf.toByteArray()));
              Document documentDD =
                  DeployUtil.parseXMLStream(new ByteArrayInputStream(ddBuf.toByteArray()), false);
              if(null == documentDD) {
                  throw new Exception("Unable to find a valid DD");
              }
              m_elementDD = documentDD.getRootElement();
          }
          else
          {
              // copy DD from within the jar
              meta = XMLToMetaDataParser.parse(
                  jar.getResourceAsInputStream(DD));
              Document documentDD =
                  DeployUtil.parseXMLStream(jar.getResourceAsInputStream(DD), false);
              if(null == documentDD) {
                  throw new Exception("Unable to find a valid DD");
              }
              m_elementDD = documentDD.getRootElement();
          }
      }
      catch(Throwable e)
      {
          // if throwable is raised attempt to create track as if it were a bogus
          // unchangeable black box CAR.
          if( alternateDeploymentDescriptor != null)
          {
            // With an alternate descriptor that failed to parse, the archive's own descriptor is
            // tried; a failure in this retry only adds a warning.
            try
            {
                meta = XMLToMetaDataParser.parse(jar.getResourceAsInputStream(DD));
            }
            catch(Throwable e2)
            {
                m_display.displayMessage(CARResources.getString(CARResources.WRN_UNABLE_TO_FIND_ALTERNATE_DD));
            }
          }

          //bogus case
          m_display.displayMessage(CARResources.getString(CARResources.WRN_UNABLE_TO_FIND_DD));
          // Fallback path: the result holds only the MainClass property, and no plan values are
          // merged into either descriptor.
          meta = new AgMetaData();
          if(!findMainClass(m_manifest, meta))
          {
              // Without a Main-Class in the manifest there is nothing to run, so the fallback
              // fails too.
              throw new Exception(CARResources.getString(CARResources.ERR_NO_MAIN_CLASS));
          }
          
          // When no DD element was parsed before the failure, an empty application-client
          // element is used as the base of the runtime descriptor.
          if(m_elementDD == null) {
              m_elementDD = new Element(META_APP_CLIENT);
          }
          if(m_elementDD != null) {
              String mainClass = getMainClass(jar.getManifest());
          	  Element mainClassElement = new Element("main-class");
          	  mainClassElement.setText(mainClass);
              // The runtime descriptor is the descriptor element as far as it was parsed, or the
              // new empty one, with main-class appended.
              m_runtime_descriptor = m_elementDD;
              m_runtime_descriptor.addContent(mainClassElement);
          }
          return meta;
      }

      // isMetaXML chose the plan layout: mergeMeta reads the carJarOptions layout and merge reads
      // the j2ee-ri-specific-information layout.
      if(ismeta)
      {
          meta = mergeMeta(plan, meta);
      }

	  else
	  {
    	meta = merge(plan,meta);
	  }
      // Both merge routines return null when there is no plan or the expected plan section is
      // missing; the parsed descriptor tree is then replaced by an empty one that carries only
      // MainClass.
      if( meta == null )
      {
          meta = new AgMetaData();
      }
      // Adds MainClass to the returned tree; a manifest without Main-Class ends deployment with an
      // error.
      if( !findMainClass(m_manifest, meta) )
      {
          throw new Exception(CARResources.getString(CARResources.ERR_NO_MAIN_CLASS));
      }
      
      // Builds the JDOM form from m_elementDD and m_elementDP, independent of the AgMetaData merge
      // above.
      m_runtime_descriptor = buildRuntimeDescriptor(jar);

      return meta;
  }

  /**
   * This method will merge the deployment descriptor
   * and the deployment plan into one document to be used
   * at Runtime.
   */
  private Element buildRuntimeDescriptor(JarResourceRetriever jar)
      throws Exception
  {

	  // Merge the DD and the DP.
	  Element updatedDD = mergeDPIntoDD(m_elementDD, m_elementDP);

	  // Add main class element to the DD tag.  
	  String mainClass = getMainClass(jar.getManifest());
	  Element mainClassElement = new Element("main-class");
	  mainClassElement.setText(mainClass);

	  updatedDD.addContent(mainClassElement);
	  
	  return updatedDD;
  }

  /**
   * Scans every manifest section and keeps the last Main-Class value found, since the break leaves
   * only the inner loop. A trailing ".class" is removed: "app.Main.class" becomes "app.Main".
   * Returns null when no section has the key, and wraps any failure in one generic exception.
   */
  private String getMainClass( AgManifest agManifest ) throws Exception {
	   String	mainClass;
	   Iterator iter;
	   MessageHeader	mh;
       int     index;

	   if ( agManifest == null ) 
	   	  throw new Exception("No valid manifest.");
	   
	   try {
      	  // Get the main class
      	  mainClass = null;
      	   
          //	Iterate through mh's to find main class
          iter = agManifest.entries(); 
          while ( iter.hasNext() ) {
        	mh = (MessageHeader)iter.next();
        	//	search for Main-Class key
        	for (int i=0; i < mh.getKeyValuePairCount(); i++)
        		if ( mh.getKey(i).equalsIgnoreCase(MAIN_CLASS_ENTRY) ) {
        			mainClass = mh.getValue(i);
        			break;
        		}
          }
          if ( mainClass == null)
		    return null;
          //Main-Class: class name is valid format, must strip off .class
          int n = ".class".length();
          // Searches only from six characters before the end, so ".class" is matched only as a
          // suffix.
          index = mainClass.indexOf(".class", mainClass.length() - n);
          if (index != -1)
              mainClass = mainClass.substring(0, index);
	    } catch ( Exception ex) {
		  throw new Exception("Unable to get Main-Class entry from manifest.");
	    }    
	    
	    return mainClass;
	}

  /**
   * Merge deployment plan into deployment descriptor and return the updated DD.
   */
  private Element mergeDPIntoDD( Element dd, Element dp )
      throws Exception {

	  if ( dd == null ) {
	  	  throw new IllegalArgumentException();
	  }
	  Element		dpEnvEntryList;
	  List			dpEnvEntrys;
	  int			count;
 	  List			ddEJBRefs;
	  Element		dpResRefList;
	  List			dpResRefs;
	  Element		dpResEnvRefList;
	  List			dpResEnvRefs;
      int           i;
      
	  // Setup environment variables
	  dpEnvEntryList = (dp == null) ? null : dp.getChild("environmentList");
	  // Each child of the plan's environmentList is matched against the descriptor's env-entry
	  // elements.
	  if ( dpEnvEntryList != null ) {
		  dpEnvEntrys = dpEnvEntryList.getChildren();
		  for ( i = 0, count = dpEnvEntrys.size(); i < count ; i++) {
			  addEnvEntry(dd, (Element)dpEnvEntrys.get(i));
		  }
	  }

	  // Bind the EJB reference
	  ddEJBRefs = JDOMUtil.findChildren(dd, META_EJB_REF, false);
	  if  ( ddEJBRefs != null )	 {
		  for ( i = 0, count = ddEJBRefs.size(); i < count; i++) {
			  addEJBRef(dp, (Element)ddEJBRefs.get(i));
		  }
	  }

	  // resource references
	  dpResRefList = (dp == null) ? null : dp.getChild("resourceReferenceList");
	  if ( dpResRefList != null ) {
	  	  dpResRefs = dpResRefList.getChildren();
	  	  for ( i=0, count = dpResRefs.size(); i<count; i++ ) {
	  	  	  addResRef(dd, (Element) dpResRefs.get(i));
	  	  }
	  }

	  //resource environment references
	  dpResEnvRefList = (dp == null) ? null : dp.getChild("resourceEnvReferenceList");
	  if ( dpResEnvRefList != null ) {
	  	  dpResEnvRefs = dpResEnvRefList.getChildren();
	  	  for ( i=0, count = dpResEnvRefs.size(); i<count; i++ ) {
	  	  	  addResEnvRef(dd, (Element) dpResEnvRefs.get(i));
	  	  }
	  }

	  return dd;
  }

  /**
   * Finds the first env-entry whose env-entry-name equals the plan entry's "name" text exactly and
   * appends an env-entry-value holding the plan's trimmed "value". For a plan entry name "timeout"
   * with value " 30 ", the matching env-entry gains env-entry-value "30". An existing value
   * element is not removed. A descriptor entry without a name throws before any later entry is
   * checked; no match only prints a warning.
   */
  private void addEnvEntry(Element dd, Element dpEnvEntry ) throws Exception {
	  if ( dd == null || dpEnvEntry == null ) {
	 	 throw new IllegalArgumentException();
	  }
	  List          ddEnvEntrys;
	  int           count;
	  String        name;
	  Element       envValue;
	  Element       envEntry;
      int           i;
	  
	  ddEnvEntrys = JDOMUtil.findChildren(dd,  ENV_ENTRY, false);
	  
	  if ( ddEnvEntrys != null  &&  ddEnvEntrys.size() != 0 ) {
		  for ( i = 0, count = ddEnvEntrys.size(); i < count ; i++ )  {
			  envEntry = (Element)ddEnvEntrys.get(i);
			  name = envEntry.getChildText(ENV_ENTRY_NAME);
			  
			  if ( name == null ) {
			 	  throw new Exception("No name found for environment entry in "+
			                          "deployment descriptor.");                    
			  }
			  // The comparison is case-sensitive and the plan name is not trimmed.
			  if ( name.equals(dpEnvEntry.getChildText("name")) ) {
				  envValue = new Element(ENV_ENTRY_VALUE);
				  envValue.setText(dpEnvEntry.getChildTextTrim("value"));
				  envEntry.addContent(envValue);
  				  return;
			  }
		  }
		  System.out.println( "Warning: The deployment plan environment entry, "+
		    dpEnvEntry.getChildText("name")+", does not match any entry in the deployment descriptor.");
  	  }
      else
      {
		System.out.println( "Warning: The deployment plan environment entry, "+
		    dpEnvEntry.getChildText("name")+", does not match any entry in the deployment descriptor.");
      }
  }

  /**
   * Resolves one descriptor ejb-ref against the plan's beanReferenceList. The first plan entry
   * whose "name" equals the descriptor's ejb-ref-name is used, and its trimmed beanLink becomes
   * the text of the descriptor's ejb-link, created if absent and replacing any existing text. With
   * no matching plan entry, or one without a beanLink, the method throws.
   */
  private void addEJBRef(Element dp, Element ddEJBRef) throws Exception
  {
      // null check on "dp" so that the next block is skipped
      // if "dp" is null.
	  if ( null==ddEJBRef )
	  {
	 	  throw new IllegalArgumentException();
      }
	  String		dpName;
	  Element		dpEjbRef;
      String        dpEjbLink;
	  String		ddEjbLink;
  	  int			i, count;
  	  
  	  // Starts empty so that a missing plan or list leaves the loop below with nothing to do.
  	  List  dpEJBRefs = new ArrayList();
      
      // If "dp" is not NULL. Lets get the reference, Else EJBref list is empty.
      if ( dp != null )
      {
  	      Element  dpEJBRefList = dp.getChild ( "beanReferenceList" );
  	  
  	      if ( dpEJBRefList != null ) {
  	          dpEJBRefs = dpEJBRefList.getChildren ();
  	      }
      } else
          dpEJBRefs = new ArrayList();

      boolean ifFoundJNDIFromDP = false;
      String jndiName = null;

      String ddName = ddEJBRef.getChildText( META_EJB_REF_NAME );

      ddEjbLink = ddEJBRef.getChildTextTrim("ejb-link");

      for( i=0, count=dpEJBRefs.size(); i<count ; i++ ) {
          dpEjbRef = (Element)dpEJBRefs.get(i);
          dpName = dpEjbRef.getChildText("name");
          // Plan entries without a name, or with another name, are skipped; the comparison is
          // exact.
          if ( dpName==null || !dpName.equals(ddName) ) continue;

          dpEjbLink = dpEjbRef.getChildTextTrim("beanLink");

          // Both links empty means no link exists at all, which has its own message.
          if ( Misc.emptyString( ddEjbLink ) &&
               Misc.emptyString( dpEjbLink ))
              throw new Exception( "No valid EJB link found for EJB reference, "+
                                    dpName );

          // If the DP has a valid <beanLink>, use it as the JNDI name.
          if(!Misc.emptyString( dpEjbLink ))
          {
              jndiName = dpEjbLink;
              ifFoundJNDIFromDP = true;
          }
          // Only the first plan entry with a matching name is considered, even when it gives no
          // link.
          break;
      }
      
      if( !ifFoundJNDIFromDP )
      {
          // Also thrown when the descriptor has its own link but the plan gives none, since only
          // the plan value is written.
          throw new Exception( "No valid JNDI name found for EJB reference, "+ddName );
      }

      //Always use the DP jndi-name
      Element ddEjbLinkElement = ddEJBRef.getChild("ejb-link");
      if(ddEjbLinkElement == null)
      {
        ddEjbLinkElement = new Element( "ejb-link");
        ddEJBRef.addContent(ddEjbLinkElement);
      }

      ddEjbLinkElement.setText(jndiName);
  }

  /**
   * Finds the first descriptor resource-ref whose res-ref-name equals the plan's "name" and
   * appends one element chosen by priority: clientDataSource gives client-data-source with four
   * jdbc children, then resourceURL gives resource-url, then resourceJNDIName gives
   * resource-jndi-name, then mailRefProperties gives mail-ref-properties. When a name matches but
   * the plan has none of these four, the loop goes on and can end in the warning.
   */
  private void addResRef(Element dd, Element dpResRef) throws Exception {

	  if ( dd == null || dpResRef == null ) {
	  	  throw new IllegalArgumentException();
	  }
	  List          ddResRefs;
	  int           count;
	  String        name;
	  Element		resRef;
      int           i;

	  ddResRefs = JDOMUtil.findChildren(dd,  META_RES_REF, false);

	  if ( ddResRefs != null  &&  ddResRefs.size() != 0 ) {
		  for ( i = 0, count = ddResRefs.size(); i < count ; i++ ) {
			  resRef = (Element)ddResRefs.get(i);
			  name = resRef.getChildText(META_RES_REF_NAME);

			  if ( name == null ) {
			 	  throw new Exception("No name found for resource reference in "+
			                          "deployment descriptor.");
			  }
			  if ( name.equals(dpResRef.getChildText("name")) ) {
                  Element clientDataSource = dpResRef.getChild("clientDataSource");
  				  if (clientDataSource != null) {
                      // The four plan values are copied as text into jdbc-url, jdbc-driver,
                      // jdbc-username and jdbc-password children in that order.
                      Element ddCDS = new Element("client-data-source");
                      Element jdbcUrl = new Element("jdbc-url");
                      jdbcUrl.setText(clientDataSource.getChildText("jdbcURL"));
                      ddCDS.addContent(jdbcUrl);
                      Element jdbcDriver = new Element("jdbc-driver");
                      jdbcDriver.setText(clientDataSource.getChildText("jdbcDriver"));
                      ddCDS.addContent(jdbcDriver);
                      Element jdbcUsername = new Element("jdbc-username");
                      jdbcUsername.setText(clientDataSource.getChildText("jdbcUsername"));
                      ddCDS.addContent(jdbcUsername);
                      Element jdbcPassword = new Element("jdbc-password");
                      jdbcPassword.setText(clientDataSource.getChildText("jdbcPassword"));
                      ddCDS.addContent(jdbcPassword);

                      resRef.addContent(ddCDS);
                      return;
  				  } else {
                      Element resourceURL = dpResRef.getChild("resourceURL");
  					  //resource URL?
  					  if (resourceURL != null) {
                          Element ddResUrl = new Element ( "resource-url" );
                          // The URL is trimmed, while the JNDI name below is copied untrimmed.
                          ddResUrl.setText( resourceURL.getTextTrim() );
                          resRef.addContent(ddResUrl);
                          return;
  					  } else {
  					 	  //resource JNDI name
                          Element resourceJNDIName = dpResRef.getChild("resourceJNDIName");
  						  if (resourceJNDIName != null) {
                              Element ddResJNDIName = new Element ( "resource-jndi-name" );
                              ddResJNDIName.setText( resourceJNDIName.getText() );
                              resRef.addContent(ddResJNDIName);
                              return;
  						  } else {
  						 	  //mail reference properties?
                              Element mailRefProps = dpResRef.getChild("mailRefProperties");
  							  if ( mailRefProps != null ) {
                                Element		ddMailRefProps;
                                List        mailProps;
                                
  							  	ddMailRefProps = new Element( "mail-ref-properties" );
  							  	mailProps = mailRefProps.getChildren("el");
  							  	// The mail-ref-properties element is added only when the plan has
  							  	// at least one "el" child, but the method returns either way.
  							  	if ( mailProps != null && mailProps.size() > 0 ) {
  							  		for ( int j=0; j<mailProps.size(); j++ ) {
  							  			//add key value pairs as "el" elements
                                          ddMailRefProps.addContent( (Element)((Element)mailProps.get(j)).clone() );
  							  		}
                                  	resRef.addContent(ddMailRefProps);
  							  	}
  							  	return;
  							  }
  						  }
  					  }
  				  }
  			  }
  		  }
  		  // The descriptor has resource references, but none matched this plan entry.
  		  System.out.println( "Warning: The deployment plan resource reference, "+
  		    dpResRef.getChildText("name")+", does not match any reference in the deployment descriptor.");
  	  } else {
  		  // The descriptor has no resource-ref entries at all.
  		  System.out.println( "XXX - Warning: The deployment plan resource reference, "+
  		    dpResRef.getChildText("name")+", does not match any reference in the deployment descriptor.");
  	  }

  }

  /**
   * Finds the first descriptor resource-env-ref whose resource-env-ref-name equals the plan's
   * "name" and appends a resource-jndi-name holding the plan's trimmed resourceJNDIName; a
   * descriptor entry without a name throws, and no match prints a warning.
   */
  private void addResEnvRef(Element dd, Element dpResEnvRef)  throws Exception {
	  if ( dd == null || dpResEnvRef == null ) {
	  	  throw new IllegalArgumentException();
	  }
	  List          ddResEnvRefs;
	  int           count;
	  String        name;
	  Element		resEnvRef;
      int           i;

	  ddResEnvRefs = JDOMUtil.findChildren(dd,  "resource-env-ref", false);

	  if ( ddResEnvRefs != null  &&  ddResEnvRefs.size() != 0 ) {

		  for ( i = 0, count = ddResEnvRefs.size(); i < count ; i++ ) {
			  resEnvRef = (Element)ddResEnvRefs.get(i);
			  name = resEnvRef.getChildText("resource-env-ref-name");

			  if ( name == null ) {
			        throw new Exception( "No name found for resource environment reference in "+
			        	"deployment descriptor.");
			  }
			  if ( name.equals(dpResEnvRef.getChildText("name")) ) {
                  Element jndiName = new Element( "resource-jndi-name");
                  jndiName.setText( dpResEnvRef.getChildTextTrim("resourceJNDIName"));
                  resEnvRef.addContent(jndiName);
  				  return;
  			  }
  		  }
  		  System.out.println( "Warning: The deployment plan resource environment reference, "+
  		    dpResEnvRef.getChildText("name")+", does not match any reference in the deployment descriptor.");
  	  } else {
  		  System.out.println(
  		  	  "Warning: The deployment plan resource environment reference, "+
  		      dpResEnvRef.getChildText("name")+
  		      ", does not match any reference in the deployment descriptor.");
  	  }

  }

  /**
   * This method will insert the name of the Main-Class in the assembly descriptor
   * @param manifest an AgManifest object that was retrieved from the jar
   * @param plan an AgMetaData plan
   * @return boolean value true if found and available, else false
   */
  private boolean findMainClass(AgManifest manifest, AgMetaData plan)
  {
      if(manifest == null)
      {
          return false;
      }
	  String	mainClass;
	  Iterator iter;
	  MessageHeader	mh;

	  // Get the main class
      mainClass = null;

      //Iterate through mh's to find main class
      iter = manifest.entries();
      while( iter.hasNext() )
      {
          mh = (MessageHeader)iter.next();
          //search for Main-Class key
          for (int i=0; i < mh.getKeyValuePairCount(); i++)
          {
              if(mh.getKey(i).equalsIgnoreCase( MAIN_CLASS_ENTRY ))
              {
                  mainClass = mh.getValue(i);
                  break;
              }
          }
      }
      if ( mainClass == null)
      {
         return false;
      }
      //Main-Class: class name is valid format, must strip off .class
      if(mainClass.indexOf(".class") != -1)
      {
          mainClass = mainClass.substring(0, mainClass.indexOf(".class") );
      }
      // The property is written into the tree returned by createDeploymentDescriptor.
      plan.setProperty("MainClass", mainClass);
      return true;
  }




  /**
   * Print the commands usage message to the output stream.
   *
   */
  public void printUsage( PrintStream out )
  {
      outputMessage(CARResources.getString(CARResources.STR_DEPLOYCAR_USAGE),0);
  }
  
  public String getCommandDescription()
  {
      // Get the description from resource file.
      return CARResources.getString( CARResources.DEPLOY_CAR_DESCRIPTION );
  }

  /**
   * Merges an AgMetaXML plan into the descriptor tree. It finds carJarOptions, moves to its first
   * element node and into carJar when present, then positions dd on the first child of the
   * application-client element. Plan environment entries, bean references and resource references
   * are applied by the recursive add methods, each miss giving a warning. Returns the
   * application-client node, or null when there is no plan or no carJarOptions.
   */
  private AgMetaData mergeMeta(AgMetaData plan, AgMetaData dd)
  {
      if(plan == null ) { return plan; }
      dp("We found a plan and a deployment descriptor so we are now going to merge them.",3);
      dp("\n\nHere is the deployment descriptor",5);
      dp(dd,5);
      dp("\n\nHere is the plan",5);
      dp(plan,5);

	  AgMetaData	current;

      plan = plan.getTypedMetaData("carJarOptions", false);

      if(plan == null) {
          //The full deploy was called with a plan that did not
          //have carJar options.  Thus there is nothing to merge.
          m_display.displayMessage(
              CARResources.getIC().buildMessage(CARResources.WRN_NO_MDTYPE_CAR_JAR_OPTS,
                                                        "carJarOptions", null));
          return null;
      }

      // Skips non-element siblings; the cast expects AgDomType to be stored as a Short.
      while(((Short)plan.getProperty("AgDomType")).shortValue() != 1) {
          plan = plan.getNextMetaData();
      }

      if(plan.getTypedMetaData("carJar",false) != null) {
          plan = plan.getTypedMetaData("carJar",false);
      }

      // DD must be an ELEMENT since we have original args.
      dd = dd.getTypedMetaData("application-client", false);
      while(((Short)dd.getProperty("AgDomType")).shortValue() != 1) {
          dd = dd.getNextMetaData();
      }

      // The add methods search from here through this child, its descendants and its following
      // siblings.
      dd = dd.getFirstChild();

      AgMetaData		envrefs;
      AgMetaData		clientjdbc;
      envrefs = plan.getTypedMetaData("environmentList",false);
      if(envrefs != null) {
          dp("Found a environmentListnode",5);
          envrefs = envrefs.getTypedMetaData("environmentEntry", false);
          if(envrefs == null) {
              dp("Never found a environmentEntry node",5);
          }
          // Walks the first environmentEntry and all of its following siblings.
          for(current = envrefs; current != null; current = current.getNextMetaData()) {
              dp("Found a environmentEntry node",5);
              // The name and value come from the AgXMLValue of the entry's "name" and "value"
              // children; addEnvEntryValue matches the name case-insensitively.
              if( ! addEnvEntryValue(dd, (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"), (String)current.getTypedMetaData("value",false).getProperty("AgXMLValue") ) ) {
                  m_display.displayMessage(CARResources.getIC().buildMessage(
                              CARResources.WRN_UNMATCHED_ENV_VALUE,
                              (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"),
                              (String)current.getTypedMetaData("value",false).getProperty("AgXMLValue")
                              ));

              }
          }
      }

      AgMetaData		ejbrefs;
      ejbrefs = plan.getTypedMetaData("beanReferenceList",false);
      if(ejbrefs != null) {
          dp("Found a beanReferenceList node",5);
          ejbrefs = ejbrefs.getTypedMetaData("beanReference", false);
          for(current = ejbrefs; current != null; current = current.getNextMetaData()) {
              dp("Found a beanReference node",5);
              // The plan's beanLink is stored as the jndi-name property on the matched descriptor
              // node.
              if( ! addJNDIName(dd, (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"), (String)current.getTypedMetaData("beanLink",false).getProperty("AgXMLValue") ) ) {
                  m_display.displayMessage(CARResources.getIC().buildMessage(
                                  CARResources.WRN_UNMATCHED_JNDI_NAME,
                                  (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"),
                                  (String)current.getTypedMetaData("beanLink",false).getProperty("AgXMLValue")));
              }
          }
      }

      AgMetaData		resrefs;
      resrefs = plan.getTypedMetaData("resourceReferenceList",false);
      if(resrefs != null) {
          dp("Found a resourceReferenceList node",5);
          resrefs = resrefs.getTypedMetaData("resourceReference", false);
          for(current = resrefs; current != null; current = current.getNextMetaData()) {
              dp("Found a resourceReference node",5);
              // The data-source values are read from clientDataSource, while the name and JNDI
              // name come from the resourceReference itself.
              clientjdbc = current.getTypedMetaData("clientDataSource",true);
              if( ! addJDBCRefName(
                        dd,
                        (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"),
                        (String)current.getTypedMetaData("resourceJNDIName",true).getProperty("AgXMLValue"),
                        (String)clientjdbc.getTypedMetaData("jdbcURL",true).getProperty("AgXMLValue"),
                        (String)clientjdbc.getTypedMetaData("jdbcDriver",true).getProperty("AgXMLValue"),
                        (String)clientjdbc.getTypedMetaData("jdbcUsername", true).getProperty("AgXMLValue"),
                        (String)clientjdbc.getTypedMetaData("jdbcPassword",true).getProperty("AgXMLValue"),
                        current)
                ) {
                  m_display.displayMessage(CARResources.getIC().buildMessage(
                              CARResources.WRN_UNMATCHED_JNDI_NAME,
                              (String)current.getTypedMetaData("name",false).getProperty("AgXMLValue"),
                              (String)current.getTypedMetaData("resourceJNDIName",true).getProperty("AgXMLValue")));

              }
          }
      }

      // if the application had a parent name then record it on the DD
      if(m_parentName != null) {
          // Only this merge routine records the parent name.
          dd.setProperty("J2EEParentName", m_parentName);
      }

      // get rid of the application-client node to be consistent with
      // going in.
      return dd.getParentMetaData();
  }
  
  /**
   * Builds the list of jars the client uses: the plan's usesJars node under carJarOptions (and
   * carJar when present), extended with an "el" child for each manifest class-path string. If
   * getManifestClasspath returns "a.jar" and "b.jar", two el children with those AgXMLValues are
   * added. Returns null without a plan or carJarOptions, even when the manifest has a class path;
   * m_manifest must already be set by createDeploymentDescriptor.
   */
  private AgMetaData getAssocJars(AgMetaData plan)
  {
      if(plan == null ) { return plan; }
      dp("We found a plan and a deployment plan so we are now going to get the assoc jars.",3);
      dp("\n\nHere is the plan",5);
      dp(plan,5);

      plan = plan.getTypedMetaData("carJarOptions", false);

      if(plan == null) {
          //The full deploy was called with a plan that did not
          //have carJar options.  Thus there is nothing to collect.
          m_display.displayMessage(
              CARResources.getIC().buildMessage(CARResources.WRN_NO_MDTYPE_CAR_JAR_OPTS,
                                                        "carJarOptions", null));
          return null;
      }

      while(((Short)plan.getProperty("AgDomType")).shortValue() != 1) {
          plan = plan.getNextMetaData();
      }

      if(plan.getTypedMetaData("carJar",false) != null) {
          plan = plan.getTypedMetaData("carJar",false);
      }

	  AgMetaData md =  plan.getTypedMetaData("usesJars",true);
      if(m_manifest != null) {
          String [] strsClassPath = JarResourceRetriever.getManifestClasspath(m_manifest);
		  if(strsClassPath != null) {
			if(null == md) {
				// Creates the node only when the plan has none and the manifest gives a class
				// path, so the manifest entries have somewhere to go.
				md = new AgMetaData("UsesJars");
				md.setProperty("AgXMLName", "UsesJars");
				md.setProperty("AgDomType", new Integer(1));
				md.setProperty("Type", "StringArray");
				md.setValue("AgXMLValue", "");
			}
			
			for(int i=0; i< strsClassPath.length; i++) {
	          	AgMetaData cp= new AgMetaData("el");
				cp.setProperty("AgXMLName", "el");
				cp.setProperty("AgDomType", new Integer(1));
				cp.setProperty("AgXMLValue",strsClassPath[i]);
				md.addChild(cp);
			}
		}
      }

      return md;
  }
  
  /**
   * Merges a plan in the j2ee-ri-specific-information layout into the descriptor tree. After
   * locating the plan's application-client element and the descriptor's first child, it applies
   * ejb-ref, resource-ref and env-entry nodes in turn: the first found of each type, then its
   * following siblings of the same type, with a warning for each miss. Returns the
   * application-client node, or null when the plan or its j2ee-ri-specific-information section is
   * missing.
   */
  private AgMetaData merge( AgMetaData plan,
                            AgMetaData dd)
  {
      if(plan == null ) { return plan; }
      dp("We found a plan and a deployment descriptor so we are now going to merge them.",3);
      dp("\n\nHere is the deployment descriptor",5);
      dp(dd,5);
      dp("\n\nHere is the plan",5);
      dp(plan,5);

	  AgMetaData	refMeta;
	  AgMetaData	current;
	  
	  plan = plan.getTypedMetaData( META_J2EE_RI_SPEC, false );
	  if(plan == null) {
	      return plan;
	  }
	  plan = plan.getTypedMetaData(
	                     META_APP_CLIENT, false );

      // A plan with the specific-information section must also contain application-client.
      Assert.isNonNull(plan, CARResources.getString( CARResources.DEPLOY_CAR_APPLICATION_CLIENT_NOT_FOUND ) );

      while(((Short)plan.getProperty("AgDomType")).shortValue() != 1) {
              plan = plan.getNextMetaData();
      }

      // DD must be an ELEMENT since we have original args.
      dd = dd.getTypedMetaData("application-client", false);
      while(((Short)dd.getProperty("AgDomType")).shortValue() != 1) {
              dd = dd.getNextMetaData();
      }
      dd = dd.getFirstChild();

      // Bind the EJB reference
      refMeta = plan.getTypedMetaData(META_EJB_REF, false);
      // The first ejb-ref is handled here and the loop below handles its later siblings; each
      // binds ejb-ref-name to jndi-name.
      current = refMeta;
      if(current != null) {
          if( ! addJNDIName(dd,
                       (String)current.getTypedMetaData( META_EJB_REF_NAME,
                                                         false).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData(META_JNDI_NAME,
                                                        false).getProperty(
                               "AgXMLValue"))) {
              m_display.displayMessage(CARResources.getIC().buildMessage(
                              CARResources.WRN_UNMATCHED_JNDI_NAME,
                              (String)current.getTypedMetaData( META_EJB_REF_NAME,
                                  false).
                              getProperty("AgXMLValue"),
                              (String)current.getTypedMetaData(META_JNDI_NAME,
                                  false).getProperty(
                                      "AgXMLValue")));
          }

          // Siblings are checked by type, so nodes of other types between references are skipped.
          while((current = current.getNextMetaData()) != null) {
                if(current.getType().equals(META_EJB_REF)) {
                      if( ! addJNDIName(dd,
                               (String)current.getTypedMetaData(
                                   META_EJB_REF_NAME,
                                   false).getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                  META_JNDI_NAME,
                                  false).getProperty("AgXMLValue"))) {
                                        m_display.displayMessage(CARResources.getIC().buildMessage(
                                            CARResources.WRN_UNMATCHED_JNDI_NAME,
                                            (String)current.getTypedMetaData(
                                                META_EJB_REF_NAME,
                                                false).
                                            getProperty("AgXMLValue"),
                                            (String)current.getTypedMetaData(
                                                META_JNDI_NAME,
                                                false).getProperty(
                                                    "AgXMLValue")));
                      }
                }
          }
      }

      // JDBC and Resource References
      refMeta = plan.getTypedMetaData(META_RES_REF, false);
      current = refMeta;
      if(current != null) {
          // Passes the reference node itself as the plan argument, which addJDBCRefName reads for
          // a URL when the JNDI name is null.
          if( ! addJDBCRefName(dd,
                       (String)current.getTypedMetaData( META_RES_REF_NAME,
                                                         false).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData(META_JNDI_NAME,
                                                        true).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData("jdbcURL",
                                                        true).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData("jdbcDriver",
                                                        true).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData("jdbcUsername",
                                                        true).
                       getProperty("AgXMLValue"),
                       (String)current.getTypedMetaData("jdbcPassword",
                                                        true).
                       getProperty("AgXMLValue"),
                       current)) {
              m_display.displayMessage(CARResources.getIC().buildMessage(
                              CARResources.WRN_UNMATCHED_JNDI_NAME,
                              (String)current.getTypedMetaData( META_RES_REF_NAME,
                                  false).
                              getProperty("AgXMLValue"),
                              (String)current.getTypedMetaData(META_JNDI_NAME,
                                  true).
                              getProperty("AgXMLValue")));
          }
          while((current = current.getNextMetaData()) != null) {
                if(current.getType().equals(META_RES_REF)) {
                      if( ! addJDBCRefName(dd,
                              (String)current.getTypedMetaData(
                                  META_RES_REF_NAME,
                                  false).
                               getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                   META_JNDI_NAME,
                                   true).
                               getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                   "jdbcURL",
                                   false).
                               getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                   "jdbcDriver",
                                   false).
                               getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                   "jdbcUsername",
                                   true).
                               getProperty("AgXMLValue"),
                               (String)current.getTypedMetaData(
                                   "jdbcPassword",
                                   true).
                               getProperty("AgXMLValue"),
                               current)) {
                                        m_display.displayMessage(CARResources.getIC().buildMessage(
                                            CARResources.WRN_UNMATCHED_JNDI_NAME,
                                            (String)current.getTypedMetaData(
                                                META_RES_REF_NAME,
                                                false).
                                            getProperty("AgXMLValue"),
                                            (String)current.getTypedMetaData(
                                                META_JNDI_NAME,
                                                true).
                                            getProperty("AgXMLValue")));
                      }
                }
          }
      }

      // Setup environment variables
      refMeta = plan.getTypedMetaData(ENV_ENTRY, false);
      current = refMeta;
      if(current != null) {
          // Each env-entry-value in the plan replaces any existing value on the matching
          // descriptor entry.
          if( ! addEnvEntryValue( dd,
                        (String)current.getTypedMetaData(ENV_ENTRY_NAME,
                                                         false).
                        getProperty("AgXMLValue"),
                        (String)current.getTypedMetaData(
                        ENV_ENTRY_VALUE,false).getProperty(
                                                     "AgXMLValue"))) {
              m_display.displayMessage(CARResources.getIC().buildMessage(
                      CARResources.WRN_UNMATCHED_ENV_VALUE,
                      (String)current.getTypedMetaData(ENV_ENTRY_NAME,
                                                       false).
                      getProperty("AgXMLValue"),
                      (String)current.getTypedMetaData(
                      ENV_ENTRY_VALUE,false).getProperty(
                                                   "AgXMLValue")));
          }
          while((current = current.getNextMetaData()) != null) {
                if(current.getType().equals(ENV_ENTRY)) {
                      if( ! addEnvEntryValue(
                             dd,
                             (String)current.getTypedMetaData(ENV_ENTRY_NAME,
                                                              false).
                             getProperty("AgXMLValue"),
                             (String)current.getTypedMetaData(ENV_ENTRY_VALUE,
                                                              false).
                             getProperty("AgXMLValue"))) {
                            m_display.displayMessage(CARResources.getIC().buildMessage(
                                                              CARResources.WRN_UNMATCHED_ENV_VALUE,
                                (String)current.getTypedMetaData(
                                    ENV_ENTRY_NAME,
                                    false).getProperty("AgXMLValue"),
                                (String)current.getTypedMetaData(
                                    ENV_ENTRY_VALUE,
                                    false).getProperty("AgXMLValue")));
                      }
                }
          }
      }

      // get rid of the application-client node to be consistent with
      // going in.
      return dd.getParentMetaData();
  }

    /**
     * This method will locate the name attribute in the meta data object
     * and replace its corresponding value.
     * @param meta the meta data object
     * @param envname the name we want to locate
     * @param value the value to replace with
     * @return boolean, if the value was located and replaced then return true
     */
	private boolean addEnvEntryValue(AgMetaData meta, String envname, String value) {
	  if ( meta == null ) return false;
	  
	  AgMetaData current, env, ddchild, envval;
	      
      if((meta.getProperty("AgXMLValue") != null) && (meta.getStringValue("AgXMLValue").equalsIgnoreCase(envname))) {
		  env = meta.getParentMetaData();
		  ddchild = env.getTypedMetaData("env-entry-value",false);
		  if (ddchild != null) ddchild.remove();
		  envval = new AgMetaData();
		  envval.setType("env-entry-value");
		  envval.setProperty("AgXMLName","env-entry-value");
		  envval.setProperty("AgXMLValue",value);
		  // Stored as a Short, matching the Short casts used when the merge routines read
		  // AgDomType.
		  envval.setProperty("AgDomType",new Short((short)1));
          env.addChildIfNotPresent(envval);
		  
		  dp("Setting value of "+envname + " to " + value,5);
	      return true;
	    }
	  current = meta;
      // A sibling's recursive call also walks that sibling's own later siblings, so the first true
      // result ends the whole search.
      if((current.getFirstChild() != null) && addEnvEntryValue(current.getFirstChild(), envname, value))
      {
          return true;
      }
      while((current = current.getNextMetaData()) != null)
      {
         if(addEnvEntryValue(current, envname, value))
         {
            return true;
         }
      }

	  return false;
	}

	/**
     * This method will locate the name attribute in the meta data object
     * and replace its corresponding jndiname.
     * @param meta the meta data object
     * @param rsrcname the name we want to locate
     * @param jndiname the jndiname to replace with
	 */
    private boolean addJNDIName(AgMetaData meta, String rsrcname,
                             String jndiname)
    {
        if(meta == null ) { return false; }
        AgMetaData current;
      	if(((String)meta.getProperty("AgXMLValue")).equalsIgnoreCase(rsrcname)) {
      	  dp("Resolving "+ rsrcname + " to "+ jndiname,5);
          meta.setProperty("jndi-name", jndiname);
      	  return true;
      	}

      	current = meta;

      	if(current.getFirstChild() != null && addJNDIName(current.getFirstChild(), rsrcname, jndiname) ) {
      	  return true;
      	}

	    while((current = current.getNextMetaData()) != null) {
            if(addJNDIName(current, rsrcname, jndiname) ) {
                return true;
            }
	    }
      	return false;
    }

    /**
     * This method will locate the name attribute in the meta data object
     * and replace its corresponding URL.
     * @param meta the meta data object
     * @param rsrcname the name we want to locate
     * @param jndiname the URL to replace with
	 */
    private boolean addJNDIURL(AgMetaData meta, String rsrcname,
                             String jndiname)
    {
        if(meta == null ) { return false; }
        AgMetaData current;
      	if(((String)meta.getProperty("AgXMLValue")).equalsIgnoreCase(rsrcname)) {
      	  dp("Resolving "+ rsrcname + " to "+ jndiname,5);
          meta.setProperty("URL", jndiname);
      	  return true;
      	}

      	current = meta;

      	if(current.getFirstChild() != null && addJNDIURL(current.getFirstChild(), rsrcname, jndiname) ) {
      	  return true;
      	}

	    while((current = current.getNextMetaData()) != null) {
            if(addJNDIURL(current, rsrcname, jndiname) ) {
                return true;
            }
	    }
      	return false;
    }
	/**
	 * Records resource binding data on the descriptor node whose value matches rsrcname
	 * case-insensitively. With a JNDI name, the name and four jdbc values are set as properties.
	 * With a null JNDI name, a resourceURL or URL child of the plan node is handed to addJNDIURL
	 * and the method returns true whether or not that search matched; without either child, a
	 * match copies the plan node's data into the descriptor node.
	 */
	private boolean addJDBCRefName(AgMetaData meta, String rsrcname,
                                   String jndiname,
                                   String jdbcurl,
                                   String jdbcdriver,
                                   String usr, String pwd,
                                   AgMetaData plan)
    {
        if(meta == null ) { return false; }
        if(jndiname == null) {
            dp("We have a null JNDI name for rsrc: "+rsrcname,5);
            AgMetaData node = plan.getTypedMetaData("resourceURL", false);
            if(node == null) {
                node = plan.getTypedMetaData("URL", false);
            }
            if(node != null) {
                addJNDIURL(meta, rsrcname, (String)node.getProperty(
                    "AgXMLValue"));
                // Returning true here means the caller shows no unmatched-reference warning for
                // this entry.
                return true;
            }
        }

        AgMetaData current;
      	dp("addJDBCRefName for rsrc: "+rsrcname +" jndiname: "+jndiname,5);
      	if(((String)meta.getProperty("AgXMLValue")).equalsIgnoreCase(rsrcname)) {
	          dp("Resolving "+ rsrcname + " to "+ jndiname,5);
              if(jndiname != null) {
                  meta.setProperty("jndi-name", jndiname);
                  meta.setProperty("jdbcURL", jdbcurl);
                  meta.setProperty("jdbcDriver", jdbcdriver);
                  meta.setProperty("jdbcUsername", usr);
                  meta.setProperty("jdbcPassword", pwd);
              } else {
                  // Reached only when jndiname is null and the plan node has neither a resourceURL
                  // nor a URL child.
                  plan.copyInto(meta);
              }
              return true;
        }

      	current = meta;

      	// The same plan node and values are passed down, so the null-JNDI URL check repeats at
      	// each level.
      	if(current.getFirstChild() != null && addJDBCRefName(current.getFirstChild(), rsrcname, jndiname, jdbcurl, jdbcdriver, usr, pwd, plan) ) {
      	  return true;
      	}

	    while((current = current.getNextMetaData()) != null) {
            if(addJDBCRefName(current, rsrcname, jndiname, jdbcurl, jdbcdriver, usr, pwd, plan) ) {
                return true;
            }
	    }
      	return false;
    }

    /**
     * Sets the bean reference classes and jars to exclude from the archive.
     */
    void setExcludedItems(ArrayList excludedBeanRefClasses, ArrayList excludedJars) {
        m_excludedBeanRefClasses = excludedBeanRefClasses;
        m_excludedJars = excludedJars;
    }

    /**
     * Read only by mergeMeta, so it affects AgMetaXML plans.
     */
    void setParentName(String parentName) {
        m_parentName = parentName;
    }
     
  /**
   * Sends text to m_display rather than standard output, filtered by the same verbose level as dp.
   */
  private void outputMessage( String s, int verboseLevel )
   {
        if ( verboseLevel <= m_verboseLevel )
        {
            m_display.displayMessage( s );
        }
   }
  
    /**
     * Debug lines go to standard output with a "...." prefix.
     */
    private void dp(String s, int verboseLevel)
    {
        if(verboseLevel <= m_verboseLevel)
        {
            System.out.println("...." + s);
        }
    }
  
    /**
     * Dumps a metadata tree through DEBUGDump, skipping null trees so callers can pass an unset
     * plan.
     */
    private void dp(AgMetaData meta, int verboseLevel)
    {
        if((verboseLevel <= m_verboseLevel) && (meta!=null) )
        {
            meta.DEBUGDump();
        }
    }

}
