package com.syrorio.srvtools.deploy.rar;

import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiUndeployInfo;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;
import com.syrorio.srvtools.deploy.DeployResources;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Deployer for RAR (Resource Adapter compressed in a jar file).
 */
public class AgoRARDeployer extends AgoDeployer
{

// Constants

  /**
   *  Name of the deployment resource handler plugged-in into system
   */
  private static final String RAR_RESOURCE_TYPE = "com.syrorio.srv.resources.AgRARResource";

// Variables

  /** 
   * The deployInfo 
   */ 
  private AgoRARDeployInfo m_deployInfo;

  /** 
   * Map of jars extracted from the RAR jar.  
   * Key is the jar deployment name and value is the jar file.
   */
  private HashMap m_jars = new HashMap();

  /**  
   * The deployed RAR meta data to be uploaded to server
   */
  private AgMetaData m_deployMeta; 

  /** 
   * Resource Adapter name from deployment plan 
   */
  private String m_rarName;

  /** 
   * Fully qualified name of rar file for deployment
   */
  protected String m_deployedObjectName;
  
   /**
    * The list of jars that are successfully deployed
    */
  private HashSet m_deployedJars = new HashSet();

   /**
    * Directory location to extract RAR contents to
    */
  private File m_extractDirectory;

   /**
    * Display-name from the Deployment Descriptor
    */
  private String m_displayName;

   /**
    * Description from the Deployment Descriptor
    */  
  private String m_description;

   /**
    * ManagedConnectionFactory class from the Deployment Descriptor
    */
  private String m_mcf;

   /**
    * Reauthorization support field from the Deployment Descriptor
    */
  private Boolean m_reauthSupport;

  /**
   * Transaction support E.g. No Transactions, Local, XA from the Deployment Descriptor
   */  
  private String m_txSupport;
  
   /**
    * ManagedConnectionFactory properties from the Deployment Descriptor
    */
  private Properties m_mcfConfigProps;

   /**
    * Connector Pool properties from the Deployment Plan.  An Entry in this list
    * is a Hashtable containing the properties for a pool.
    */
  private List m_poolsConfigProps = new ArrayList();

  /**
   * Jb Application name of this resource adapter.
   */
  private String m_application;
 
  /**
   * Jb MCF Property definitions of this resource adapter.
   */
  private AgMetaData m_propDefinitions;

// Constructor

  /**
   * The Constructor of AgoRARDeployer.  Rar deployer is typically created directly
   * by one of the major deployers, so more information are given to the constructor.
   * In this way, a deployer does not to pull the information.
   * @param display The Display where error/warning/informational messages are posted to.
   * @param parentDeployer The parent deployer of this deployer; null if this is the root deployer.
   */
  public AgoRARDeployer(AgiMessageDisplay display, AgiDeployer parentDeployer)
  {
    super(RARResources.getIC(), display, parentDeployer); 
  }
  
// Deployer Implementation

  /**
   * initializes a deployer object for deployment based on parameters in the deployInfo object
   * @param deployInfo the deployment information for this RAR
   * @throws AgoDeploymentException when configuration problem occurs
   */
  public void init(AgiDeployInfo deployInfo) throws AgoDeploymentException
  {
    m_deployInfo = (AgoRARDeployInfo) deployInfo;
    super.init(m_deployInfo); 
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Initializing RAR deployer " + getDisplayName());
    }
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
    {
        displayMessage("AgoRARDeployer.init(): Contents of the RAR " + getDisplayName() + 
                          " are extracted into directory " + m_explodeDirectory);
    }    
    
    m_rarName        = m_deployInfo.getResourceAdapterName();
    m_deployedObjectName    = getDeployInfo().getDeploymentArchive().getName();        
  
    // Read before the plan is parsed; a plan "extractDirectory" element overrides this value.
    m_extractDirectory   = m_deployInfo.getExtractDirectory();  

    // Parse deployment plan first, 
    //  so we know how many connection pools for this resource adapter, and etc.
    parseDeploymentPlan();
    
    // Set resource adapter name if it is still not set
    if(null == m_rarName)    
    {
      // Use file name without suffix
      m_rarName = PathHelper.getBaseFileName(m_deployedObjectName, true );
    }
    
    // Ensure no spaces in rar name.
    if (m_rarName.indexOf(" ") != -1)
    {
      throw new AgoDeploymentException(buildMessage(RARResources.RAR_WHITE_SPACE_IN_NAME /*Spaces not allowed in resource adapter top-level name*/,
                                                    m_rarName), 
                                       getDisplayName());
    }
    
    // Check that the deployment is permitted
    if(!ifPermitDeploy(getDeploymentObjectLocation()))
    {
      throw new AgoDeploymentException(
              DeployResources.getIC().buildMessage(DeployResources.ERROR_OBJECT_ALREADY_EXIST /*Deployment of %1$ is not permitted*/, getDeployedName(),null), 
        getDisplayName());
    } 
        
    if (null != m_extractDirectory)
    {
      // explode the rar jar to specified directory
      if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
        displayMessage("Extracting RAR " + getDisplayName() + " contents into directory: " + m_extractDirectory);
      }    
    
      if(!m_extractDirectory.exists())
      {
        m_extractDirectory.mkdir();
      }
      
      try
      {
        JarUtil.unzip(m_deployInfo.getDeploymentArchive(), m_extractDirectory);
      }
      catch (Exception ex)
      {
        throw new AgoDeploymentException(buildMessage(RARResources.RAR_ERROR_UNZIP /* Failed to extract files from deployment archive*/), ex, getDisplayName());
      }
    
      if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
        displayMessage("Extracted RAR " + getDisplayName() + " contents successfully");
        
    }
      
    // Reads META-INF/ra.xml from m_explodeDirectory, so it runs only after any extraction above
    // has completed.
    parseDeploymentDescriptor();

    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
      displayMessage("Finished initializing RAR deployer " + getDisplayName());        
  }

  /**
   * Initializes a deployer object for undeploy based on parameters in the undeployInfo object
   * @param undeployInfo the undeployment information for this RAR
   * @throws AgoDeploymentException when configuration problem occurs
   */ 
  public void init(AgiUndeployInfo undeployInfo)throws AgoDeploymentException
  {
    super.init(undeployInfo); 
    if(null==getParentDeployer())
    {
      m_deployedObjectName = undeployInfo.getDeploymentName();
    }
    else
    {
      // For a nested RAR the deployment name is "<parent>/<rar>"; only the part after the first
      // '/' is kept, so getName() and getDeployedName() match the deploy-side value taken from the
      // archive file name.
      m_deployedObjectName = undeployInfo.getDeploymentName().substring(undeployInfo.getDeploymentName().indexOf('/')+1);
    }
  }
  
  /**
   * Create necessary deployment objects for upload to the deployment repository and the DeploymentTarget.
   * @throws AgoDeploymentException when a configuration problem occurs
   */
  public void createDeploymentObjects()throws AgoDeploymentException
  {
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Entering the 'create deployment objects' step in RAR deployer for " + getDisplayName());
    }
    
    // Build deployment meta data (will be shipped to the 'server')
    m_deployMeta = new AgMetaData();

    // Set meta data type
    m_deployMeta.setType("RarFile");
    
    // Set meta data version
    MDHelper.setMetaDataVersion(m_deployMeta, JarConverter.CURRENT_VERSION);

    // Put rar name
    m_deployMeta.setValue("Name", getDeployedName());
    
    // Put Display-name from the Deployment Descriptor
    m_deployMeta.setValue("DisplayName", m_displayName);
 
    // Put Description from the Deployment Descriptor
    m_deployMeta.setValue("Description", m_description);

    // Put ManagedConnectionFactory class from the Deployment Descriptor
    m_deployMeta.setValue("ManagedConnectionFactoryClassName", m_mcf);

    // Put Reauthorization support field from the Deployment Descriptor
    m_deployMeta.setValue("ReauthenticationSupport", m_reauthSupport);

    // Put Transaction support E.g. No Transactions, Local, XA from the Deployment Descriptor
    m_deployMeta.setValue("TransactionSupport", m_txSupport);

    // Put list of Connection Pool properties
    m_deployMeta.setValue("PoolsConfigurationProperties", m_poolsConfigProps);
    
    // Put resource adapter name
    m_deployMeta.setValue("ResourceAdapterName", m_rarName);
    
    // Likewise, set the application name.
    m_deployMeta.setValue("AppName", m_application);

    // Add m_propDefinitions
    m_deployMeta.addChild(m_propDefinitions);

    // Every *.jar found below the exploded directory becomes a separate deployed object; a RAR
    // without jars fails with message 15.
    ArrayList files = null;
    try
    {
      files = FileUtil.getFiles(m_explodeDirectory,"*.jar");
    }
    catch(IOException e)
    {
      throw new AgoDeploymentException(buildMessage(RARResources.RAR_ERROR_READING_JARS /*Failed to obtain the list of files to be deployed*/), e, getDisplayName());
    }
    
    if(null != files && files.size() != 0) // if jars exist
    {    	
      String[] jars = new String[files.size()];

      int i =0;
      String name = null;
      
      File file = null;
      for(Iterator iter = files.iterator(); iter.hasNext();)
      {
        file = (File)iter.next();      
        name = getJarDeploymentName(file); 

        // Two files that map to the same deployment name keep only the later file in m_jars, while
        // the jars array still lists the name twice.
        m_jars.put(name, file);
        jars[i++] = name;
      }
      
      m_deployMeta.setValue("ResourceAdapterJARs", jars);   
      
    }
    else
    {
      throw new AgoDeploymentException(buildMessage(RARResources.RAR_NO_JARS_IN_RAR /*Folder does not contain any jar files to be deployed*/), 
        getDisplayName());
    } 
    
    // Determine if deploying rar as part of a parent jb (ear, war, etc).
    AgiDeployer parent = getParentDeployer();
    if (parent != null)
      m_deployMeta.setValue("J2EEParentName", parent.getDeployedName());
    
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
       displayMessage("Finished the 'create deployment objects' step in CAR deployer for " + getDisplayName());
  }
  
  /**
   * returns full name for a file relative to the rar file location.
   * @param file the file for which relative name has to be returned
   * @return the relative name of the file
   * @throws AgoDeploymentException
   */
  private String getJarDeploymentName(File file) throws AgoDeploymentException
  {
    String jarName = null;
    try
    {
      jarName = FileUtil.getParentRelativePath(m_explodeDirectory, file, true );
    }
    catch(IOException e)
    {
      throw new AgoDeploymentException(e, getDisplayName());
    }
    
    // A jar directly in the extraction root has the relative path "/a.jar" and is named like the others.
    if(null != jarName)
    {
      // Builds "rar_<rar base name>-<relative path with the leading separator dropped and '/'
      // turned into '_'>"; e.g. for x.rar and "/lib/a.jar" the name is "rar_x-lib_a.jar". Nested
      // deployments prefix the parent name and a '/'.
      jarName = "rar_" + PathHelper.getBaseFileName(getName(), true) + '-' + jarName.substring(1).replace('/', '_');
      
      if(null!=getParentDeployer())
      {
        jarName = getParentDeployer().getName() + "/" + jarName;
      }             
    }
    return jarName;
  }
  
  
 /**
  * parses deployment descriptor
  * @throws AgoDeploymentException when errors occur
  */
  private void parseDeploymentDescriptor() throws AgoDeploymentException
  {
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Beginning parsing deployment descriptor for CAR " + getDisplayName());
    }
    // Open and parse deployment descriptor file (META-INF\ra.xml).
    File dd = new File(m_explodeDirectory, "META-INF/ra.xml"); 
    Document ddDoc = DeployUtil.parseXMLFile(dd, !getDeployInfo().skipXMLValidation());
    if(null==ddDoc)
    {
      throw new AgoDeploymentException(buildMessage(RARResources.RAR_ERROR_PARSING_DD /*Invalid XML in Deployment Descriptor*/));
    }
    Element resourceAdapterElement = ddDoc.getRootElement().getChild("resourceadapter");
    if(null==resourceAdapterElement)
    {
      throw new AgoDeploymentException(buildMessage(RARResources.RAR_ERROR_PARSING_DD /*Invalid XML in Deployment Descriptor*/));    
    }    
                  
    // Read Display-name from the Deployment Descriptor
    m_displayName = ddDoc.getRootElement().getChildTextTrim("display-name");
    // Read Description from the Deployment Descriptor
    m_description = ddDoc.getRootElement().getChildTextTrim("description");
    // Read ManagedConnectionFactory class from the Deployment Descriptor
    m_mcf = resourceAdapterElement.getChildTextTrim("managedconnectionfactory-class");
    // Read Reauthorization support field from the Deployment Descriptor
    m_reauthSupport = new Boolean(resourceAdapterElement.getChildTextTrim("reauthentication-support"));
    // Read Transaction support E.g. No Transactions, Local, XA from the Deployment Descriptor
    String txSupport = resourceAdapterElement.getChildTextTrim("transaction-support");
    // Matching is case-insensitive but the stored value is the canonical spelling. Any other value
    // fails the deployment, and a missing element gives a null txSupport here.
    if (txSupport.equalsIgnoreCase("NoTransaction"))
      m_txSupport = "NoTransaction";
    else if (txSupport.equalsIgnoreCase("LocalTransaction"))
      m_txSupport = "LocalTransaction";
    else if (txSupport.equalsIgnoreCase("XATransaction"))
      m_txSupport = "XATransaction";
    else
      throw new AgoDeploymentException(buildMessage(RARResources.NO_TX_SUPPORT, txSupport));
    // Read ManagedConnectionFactory properties from the Deployment Descriptor 
    List configProps = DeployUtil.getElementChildrenAsList(resourceAdapterElement, "config-property");
    if(null!= configProps)
    {
      m_mcfConfigProps = new Properties();
      
      // Create Jb MetaData to hold properties definitions
      m_propDefinitions = new AgMetaData();
      m_propDefinitions.setType("MCFProperties");
      AgMetaData propDef;
      
      Element prop = null;
      String propName = null;
      String propValue = null;
      String propType = null;
      String propDescription = null;
      for(Iterator iter = configProps.iterator(); iter.hasNext();)
      {
        prop = (Element)iter.next();
        propName = prop.getChildTextTrim("config-property-name");
        
        if(null==propName)
        {
          throw new AgoDeploymentException(buildMessage(RARResources.NO_PROP_NAME /* Missing mandatory 'config-property-name' element of mcf property*/));
        }
        
        propValue = prop.getChildTextTrim("config-property-value");
        propType = prop.getChildTextTrim("config-property-type");
        propDescription = prop.getChildTextTrim("description");

        // Properties with no value are left out of the defaults handed to pools, yet are still
        // recorded as definitions below with a null value.
        if(null!=propValue)
        {
          m_mcfConfigProps.put(propName, propValue);
        }
   
        // Add property definition for the jb MetaData
        propDef = m_propDefinitions.addChild();
        propDef.setType("MCFProperty");
        propDef.setValue("MCFPropertyName", propName);
        propDef.setValue("MCFPropertyType", propType);
        propDef.setValue("MCFPropertyValue", propValue);
        propDef.setValue("MCFPropertyDescription", propDescription);
      }
      // Pools from the plan without their own properties get the descriptor defaults.
      for(Iterator poolIter = m_poolsConfigProps.iterator(); poolIter.hasNext();)
      {
        Hashtable pool = (Hashtable)poolIter.next();
        if(!pool.containsKey("ManagedConnectionFactoryConfigurationProperties"))
        {
          pool.put("ManagedConnectionFactoryConfigurationProperties", m_mcfConfigProps);
        }
      }
    }
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
    {
      displayMessage("Finished Parsing deployment descriptor for RAR " + getDisplayName());
    }    
  }
       
  /**
   * parses deployment plan
   * @throws AgoDeploymentException when errors occur
   */
  private void parseDeploymentPlan() throws AgoDeploymentException
  {
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Beginning parsing deployment plan for RAR " + getDisplayName());
    }
    // Open and parse deployment plan if it exists.
    Document dpDoc = null;
    File dp = m_deployInfo.getDeploymentPlanFile();
    if(null!=dp)
    {
      dpDoc = DeployUtil.parseXMLFile(dp, !getDeployInfo().skipXMLValidation());
      if(null==dpDoc)
      {
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
        {
            displayError("Failure to parse deployment plan, XML parser returned null");
        }
        throw new AgoDeploymentException(buildMessage(RARResources.RAR_ERROR_PARSING_DP /*Invalid XML in Deployment Plan*/), 
          getDisplayName());    
      }
    }
    else
    {
      // Read deployment plan from input stream.
      dpDoc = m_deployInfo.getDeploymentPlanDocument();
      // Lookup order is the plan file, then a plan document supplied in deployInfo, then
      // META-INF/appserver.xml inside the archive. Only an unparsable explicit file is an error;
      // the other sources may be absent.
      if (null == dpDoc)
      {
        // Look for plan in RAR file (META-INF\appserver.xml).
        dp = new File(getExplodedDir(), "META-INF/appserver.xml");
        dpDoc = DeployUtil.parseXMLFile(dp, !getDeployInfo().skipXMLValidation());
      }
    }
     
    if(null!=dpDoc)
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
      {
        displayMessage("Reading deployment plan for RAR " + getDisplayName());
      }
      
      Element rarJarOptionsElement = dpDoc.getRootElement();
      if(null!= rarJarOptionsElement)
      {
        Element rarJarElement = rarJarOptionsElement.getChild("rarJar");
        if(null!= rarJarElement)
        {
          // Set application, if needed.
          if (null != getParentDeployer())
            m_application = getParentDeployer().getDeployedName();
          
          // Set resource adapter name from deployment plan.
          String name = rarJarElement.getChildTextTrim("resourceAdapterName");
          if (name != null)
          {
            if (null == m_rarName)
              m_rarName = name;
          } 
          
            // Set resource adapter name if it is still not set
          if(null == m_rarName)    
          {
            // Use file name without suffix
            m_rarName = PathHelper.getBaseFileName(m_deployedObjectName, true );
          }
          
          // Set extract directory from deployment plan.
          String dir = rarJarElement.getChildTextTrim("extractDirectory");
          // Only affects init when this plan is parsed before the extraction step there.
          if (null != dir)
            m_extractDirectory = new File(dir);

          // Get connection pool list
          Element connectionPoolListElement = rarJarElement.getChild("connectionPoolList");
          if(null!= connectionPoolListElement)
	    {
             List connectionPoolElements = DeployUtil.getElementChildrenAsList(connectionPoolListElement, "connectionPool");
            
                Element connectionPoolElement = null; 
                String poolName = null;
                String user = null;
                String password = null;
                Boolean isXA = null;
                Integer minPoolSize = null;
                Integer maxPoolSize = null;
                Integer waitTimeout = null;
                Integer idleTimeout = null; 
                Integer logLevel = null;
                Properties mcfConfigProps;
                
                // Hold 'poolName', 'user', 'password', 'isXA', ... in Hashtable with above property names as keys.
                //  And then should be added into List m_poolsConfigProps. 
                Hashtable poolProps;

	       for(Iterator iter = connectionPoolElements.iterator(); iter.hasNext();)
	       {
                  connectionPoolElement = (Element)iter.next();
                  poolName = connectionPoolElement.getChildTextTrim("poolName");
                  user = connectionPoolElement.getChildTextTrim("user");
                  password = connectionPoolElement.getChildTextTrim("password");
                  // Each optional field is reset per pool so that a value from the previous pool
                  // never carries over to this one.
                  isXA = null;
                  if(null!=connectionPoolElement.getChildTextTrim("xa"))
                  {
                    isXA = new Boolean(connectionPoolElement.getChildTextTrim("xa"));
                  }
                  minPoolSize = null;
                  if(null!=connectionPoolElement.getChildTextTrim("initialPoolSize"))
                  {
                    // Non-numeric text throws NumberFormatException, which is not an
                    // AgoDeploymentException and passes straight out of init.
                    minPoolSize = new Integer(connectionPoolElement.getChildTextTrim("initialPoolSize"));
                  }
                  maxPoolSize = null;
                  if(null!=connectionPoolElement.getChildTextTrim("maxPoolSize"))
                  {
                    maxPoolSize = new Integer(connectionPoolElement.getChildTextTrim("maxPoolSize"));
                  }
                  waitTimeout = null;
                  if(null!=connectionPoolElement.getChildTextTrim("waitTimeout"))
                  {
                    waitTimeout = new Integer(connectionPoolElement.getChildTextTrim("waitTimeout"));
                  }
                  idleTimeout = null;
                  if(null!=connectionPoolElement.getChildTextTrim("idleTimeout"))
                  {
                    idleTimeout = new Integer(connectionPoolElement.getChildTextTrim("idleTimeout"));
                  }
                  logLevel = null;
                  if(null!=connectionPoolElement.getChildTextTrim("logLevel"))
                  {
                    logLevel = new Integer(connectionPoolElement.getChildTextTrim("logLevel"));
                  }

                  // Returns the pool's own configPropertyList if present, otherwise the descriptor
                  // defaults. The plan is parsed before the descriptor, so at this point those
                  // defaults are still unset; parseDeploymentDescriptor adds them later.
                  mcfConfigProps = getMCFConfigProps(connectionPoolElement);
    
                  poolProps = new Hashtable();
                  poolProps.put("ConnectionPoolName", poolName);
                  poolProps.put("ResourceAdapterName", m_rarName);
                  // Keys whose value is null are left out, since Hashtable does not accept null
                  // values.
                  if(null!=mcfConfigProps)
                  {
                    poolProps.put("ManagedConnectionFactoryConfigurationProperties", mcfConfigProps);
                  }
                  if(null!=user)
                  {
                    poolProps.put("User", user);
                  }
                  if(null!=password)
                  {
                    poolProps.put("Passwd", password);
                  }
                  if(null!=isXA)
                  {
                    poolProps.put("IsXA", isXA);
                  }
                  if(null!=minPoolSize)
                  {
                    poolProps.put("MinConns", minPoolSize);
                  }
                  if(null!=maxPoolSize)
                  {
                    poolProps.put("MaxConns", maxPoolSize);
                  }
                  if(null!=waitTimeout)
                  {
                    poolProps.put("ConnWaitTimeout", waitTimeout);
                  }
                  if(null!=idleTimeout)
                  {
                    poolProps.put("IdleConnTimeout", idleTimeout);
                  }
                  if(null!=logLevel)
                  {
                    poolProps.put("LoggingLevel", logLevel);
                  }
                            
                  m_poolsConfigProps.add(poolProps);
                }//for(Iterator iter
            }//if(null!= connectionPoolListElement)
          }//if(null!= rarJarElement)
        }//if(null!= rarJarOptionsElement)
        if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        {
          displayMessage("Finished reading deployment plan for RAR " + getDisplayName());
        }              
     }
     else
     {
       if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
       {
         displayWarning("Deployment plan is not found for RAR " +  getDisplayName());
       }
     }
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Finished parsing deployment plan for RAR " + getDisplayName());
    } 
  } 

  /**
   * gets Mcf Config properties
   * @param connectionPoolElement
   * @return Mcf config properties in deployment plan
   * @throws AgoDeploymentException when errors occur
   */
  private Properties getMCFConfigProps(Element connectionPoolElement) throws AgoDeploymentException
  {
    Properties mcfConfigProps = null;    
    Element configPropertyListElement = connectionPoolElement.getChild("configPropertyList");
    List configProps = null;
    if(null!=configPropertyListElement)
    {
      configProps = DeployUtil.getElementChildrenAsList(configPropertyListElement, "configProperty");
    }
     
    // A present list replaces the descriptor defaults entirely rather than merging with them.
    if(null!= configProps)
    {
      mcfConfigProps = new Properties();    
      Element prop = null;
      String propName = null;
      String propValue = null;      
      for(Iterator iter = configProps.iterator(); iter.hasNext();)
      {
        prop = (Element)iter.next();      
        propName = prop.getChildTextTrim("name");
        propValue = prop.getChildTextTrim("value");        
        mcfConfigProps.put(propName, propValue);
      }
    }
    else if(null!= m_mcfConfigProps)
    {
      // This is the shared instance, not a copy, so several pools may reference the same
      // Properties.
      mcfConfigProps = m_mcfConfigProps;
    }
    return mcfConfigProps;
  }

  /**
   * Deploys the RAR to the DeploymentTarget.  This operation must have already been initialized by -
   * calling init with an AgiDeployInfo object and creating necessary deployment objects.
   * @throws AgoDeploymentException when a deployment or configuration problem occurs
   * @see com.syrorio.srvtools.deploy.AgiDeployer#createDeploymentObjects()
   */
  public void deploy() throws AgoDeploymentException
  {
    if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
    {
      displayMessage("Beginning deployment to the server for the RAR " + getDisplayName());
    }
    
    // Cleanup previous deployment, if any
    if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
    {
      displayMessage("Cleaning up previously deployed RAR " + getDisplayName());
    }      
    // Removes whatever an earlier attempt left on the server before new jars are uploaded.
    // m_deployedJars still holds jars from the failed attempt, so they can be removed as well.
    cleanup();
    
    // upload the jars as deployed objects
    if(deployDebug(AgiDeployInfo.VERBOSE_MEDIUM))
    {
      displayMessage("Uploading the following deployment files to the server for the RAR " + getDisplayName() + ":");
    }
    else if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      displayMessage("Uploading deployment files to the server for the RAR " + getDisplayName());
      
    String jarName = null;
    try
    {
      // Deploy all jars inserted into the HashMap m_jars earlier as 
      //  deployed objects
      for(Iterator iter = m_jars.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry)iter.next();    
        Archive jar = new Archive((File)entry.getValue());      
        jarName = (String)entry.getKey();
        String jarLocation = getJarsPath() + jarName;
        if(deployDebug(AgiDeployInfo.VERBOSE_MEDIUM))
        {
           displayMessage("Deploying Jar to URL: " + jarLocation + " for RAR " + getDisplayName());
        }
        m_deploymentTarget.deploy(jarLocation, new ByteArrayInputStream(jar.getBytes()), "application/x-jar-file");
        // The upload is recorded only after it returns, so cleanup's partial-removal branch covers
        // exactly the jars that reached the target.
        m_deployedJars.add(jarName);         

        // if uploading failed exception is thrown and we need to roll back 
        // this part will be executed only in the client and for those deployment 
        // targets that are not transactionally enabled 

        if (standalone())
        {
          Exception ex = m_deploymentTarget.getDeploymentException();
          if (ex != null)
          {
            throw new AgoDeploymentException("Upload of JAR files to the server failed" , ex, getDisplayName());
          }
        }
      }
    }
    catch(Exception e)
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
        displayError("Failure to deploy components of RAR " + getDisplayName() + " Reason: " + e.getMessage());
      }
      if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        e.printStackTrace();

      // Report the failure and stop the deployment process.
      throw new AgoDeploymentException(buildMessage(RARResources.JAR_DEPLOY_FAILURE /*Failed to upload JAR file: %1$s*/, jarName), e, 
        getDisplayName());
    }  
    
    if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
    {
      displayMessage("Uploading RAR " + getDisplayName() + " deployment data to " +
                       "server URL: " + getDeploymentObjectLocation());
    }
    try
    {
      // Build MIME type for resource-class parameter
      String mimeType = 
        ContentType.setSubtype("text/x-silver-deployed-obj", "RAR") + ";" +
        "resource-class" + "=" + RAR_RESOURCE_TYPE;
    
      // Call raw deploy() in order to pass the MIME type as an argument as well.
      m_deploymentTarget.deploy(getDeploymentObjectLocation(), m_deployMeta, mimeType);
      
      // if server sets exception for given deployed object it will be thrown only
      // in the client and for those deployment 
      // targets that are not transactionally enabled

      if (standalone())
      {
        Exception ex = m_deploymentTarget.getDeploymentException();
        if (ex != null)
        {
          throw new AgoDeploymentException("Upload of deployment data to the server failed." , ex, getDisplayName());
        }
      }
    }
    catch(AgoDeploymentException e)
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
        displayError("Failure to upload deployment data of RAR " + getDisplayName() + " Reason: " + e.getMessage());
      }
      throw e;
    }
    if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
      displayMessage("Completed deployment to the server for the RAR " + getDisplayName());
  }

  /**
   * Cleans-up any named objects, files, or entities, that could have been deployed containing the - 
   *   same name.
   * @see com.syrorio.srvtools.deploy.AgiDeployer#cleanup()
   */
  public void cleanup()
  {
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Beginning deployment removal for the RAR " + getDisplayName());
    }    
    AgoRARUndeployer undeployer = new AgoRARUndeployer(m_display, getParentDeployer());
    try
    {
      AgoUndeployInfo undeployInfo = 
        new AgoUndeployInfo(m_deploymentTarget, getDeployedName(),m_deployInfo.getVerboseLevel(), true);
      undeployer.init(undeployInfo);
    }
    catch(AgoDeploymentException e)
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
        displayError("Having exception when initializing undeployer for RAR " + getDisplayName());
      }
      if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        e.printStackTrace();
        
      // If the undeployer cannot be initialised, cleanup is skipped silently and deployment
      // carries on.
      return;
    }
      
    // check to prevent overwriting non-RAR object from the server
    AgMetaData deployMeta;
    try
    {
      deployMeta = (AgMetaData)m_deploymentTarget.getDeployedObject(getDeploymentObjectLocation());
    }
    catch(Exception e)
    {
      // An unreadable existing object is treated as no object, so the type check is skipped.
      deployMeta = null;
    }
    if(null != deployMeta) // we need to overwrite existing object, but may be it is not RAR?
    {
      String strType = deployMeta.getType();
      if(!"RarFile".equals(strType))
      {
        displayError("The object on server that you are trying to overwrite is not a RAR!\nStop deployment.");
        // This is the only failure cleanup lets escape. It is unchecked, so deploy aborts before
        // anything is uploaded over a non-RAR object.
        throw new IllegalStateException();
      }
    }
    
    boolean isDeployed = false;
    try
    {
      isDeployed = m_deploymentTarget.isDeployed(getDeploymentObjectLocation());
    }
    catch(AgoDeploymentException e)
    {
      // NOP
    }
    // A failure of isDeployed counts as not deployed, and only the jars recorded by this deployer
    // are removed.
    if(isDeployed) // implies successful deployment.
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
      {
        displayMessage("Trying deployment removal for deployed RAR " + getDisplayName());
      }
      try
      {
        undeployer.undeploy();
      }
      catch(AgoDeploymentException e)
      {
        if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
        {
          displayError("Having exception thrown by undeployer in the forced mode for RAR " + getDisplayName());
        }
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
          e.printStackTrace();
      }
    }
    else // try force undeployment of what was partially deployed
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
        displayMessage("Trying deployment removal for unsuccessfully deployed RAR " + getDisplayName());
      }
      try
      {
        if(!m_deployedJars.isEmpty())
        {
          String[] jars = new String[m_deployedJars.size()];
          jars = (String[]) m_deployedJars.toArray(jars);
          // The true flag requests forced removal; errors from it are logged and ignored so that
          // deployment can continue.
          undeployer.undeployJars(jars, true);
        }          
      }
      catch(AgoDeploymentException e)
      {
        if(deployDebug(AgiDeployInfo.VERBOSE_LOW))
        {
          displayError("Having Exception thrown by undeployer in the forced mode for RAR " + getDisplayName());
        }
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
          e.printStackTrace();
      }
    }
    if(deployDebug(AgiDeployInfo.VERBOSE_HIGH))
    {
      displayMessage("Finished deployment removal for the RAR " + getDisplayName());
    }
  }
  
  /**
   * Undeploying a RAR through this deployer is not supported; always throws IllegalStateException.
   * @throws AgoDeploymentException never
   * @see com.syrorio.srvtools.deploy.AgiDeployer#undeploy()
   */
  public void undeploy() throws AgoDeploymentException
  {
    // Always throws the unchecked exception, never the declared one. Undeployment goes through
    // AgoRARUndeployer.
    throw new IllegalStateException(buildMessage(RARResources.UNDEPLOY_MODE_MISMATCH));
  }
  
 /**
  * get method to retrieve the value of the property: Name.
  * returns the name of the deployed object
  * returns null if object is not named 
  */
  public String getName()
  {
    return m_deployedObjectName;
  }
  
  /**
   * returns specific type of deployer
   * @see com.syrorio.srvtools.deploy.AgiDeployer#getDeployerType()
   */
  public int getDeployerType()
  {
    // Deployer type code returned for RARs.
    return 4;
  }

  /**
   * Get the full name of the rar to be deployed
   * @see com.syrorio.srvtools.deploy.AgiDeployer#getDeployedName()
   */
  public String getDeployedName()
  {
    return m_deployedObjectName;
  }
  
  /**
   * returns the location of deployment object depending on parent deployer.
   * @return the location of deployment object depending on parent deployer.
   */
  public String getDeploymentObjectLocation()
  {
    String location = null;
    if(null != getParentDeployer())
    {
      // Nested RARs are stored under the parent's name, so the same RAR name can exist under
      // different parents without a clash.
      location = getJarObjectsPath() + getParentDeployer().getName() + "/" + getDeployedName();
    }
    else
    {
      location = getJarObjectsPath() + getDeployedName();
    }
    return location; 
  }
  /**
  * returns depolyed version of application name
  */
  protected String getDisplayName()
  {
    return getDeployedName();
  }
}
