package com.syrorio.srvtools.deploy.ear;

import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiUndeployInfo;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployResources;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
   This class handles deployment of an EAR file.
*/

public class AgoEARDeployer extends AgoDeployer 
{

   private static final String EAR_RESOURCE_TYPE = "com.syrorio.srv.resources.AgEarResource";   
  
   protected boolean m_ifEAR12 = false;
   
   protected boolean m_ifAlreadySetupVersion = false;
      
   public boolean ifParentEAR12()
   {
      return (m_ifEAR12);
   }
         
   /** The Silverstream application name */
   protected String m_deployedObjectName;
   
   // new metadata needed for this deployment
   private AgMetaData m_deployMeta;
   
   private Map /*<String,String[]>*/ m_roleMap = new HashMap();

   private Map /* <String,File> */  m_usesJarsFiles = new HashMap();
   
   private List /*<ModuleDeploymentPlan>*/ m_moduleDPs = new ArrayList();
   
   protected List /*<EARModuleDeployer>*/ m_moduleDeployers = new ArrayList();

   private Element m_dpRootElement = null;
	
   protected String m_classpath = null;
			
   private ArrayList m_ejbClientJarList = new ArrayList();
       
	private List /* <EARModuleDeployer> */ m_deployedModules = new ArrayList();
   
	// A list of modules within this ear that are to be deployed
  	// .. this list may be an empty list to suppress deployment of
   // .. any of the modules within this ear
  	protected List /*<String>*/ m_partialDeployModules = null;
	       	
   /** Creates new AgoEARDeployer */
   public AgoEARDeployer (AgiMessageDisplay display)
   {
      super(EARResources.getIC(), display, null);
   }
   
   /**
      This method completes initialization of the deployer.
   */
   public void init (AgoEARDeployInfo deployInfo) throws AgoDeploymentException
   {
		super.init(deployInfo);
		
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("init(): Entering");
      }  
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Initializing EAR and EAR module deployers");
      }            

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("AgoEARDeployer.init():the contents of the EAR are extracted into directory " + m_explodeDirectory);
      }

		// Determine which modules to deploy.  If a modulelist is specified, that only
		// those modules will be deployed.  A length of zero in the list means that no 
		// modules in this EAR will be deployed
		String moduleList = deployInfo.getModuleList();
		// A null module list means every module is deployed. A list given as "" produces an empty
		// list, which suppresses all modules. Tokens are not trimmed, so "a, b" keeps the leading
		// space in " b".
		if (moduleList != null)
		{
			m_partialDeployModules = getModuleList(moduleList);						
		}
		
      // locate EAR deployment plan descriptor within the extracted archive
      // if -deploy file is not specified, then look in the archive 
		File dp = m_deployInfo.getDeploymentPlanFile();
		if(dp == null)	
		{ 
			dp = new File(m_explodeDirectory, "META-INF/appserver.xml");
		}
      // The plan is read from the given -deploy file, or else from META-INF/appserver.xml inside
      // the extracted EAR. A null result from parsing is treated as a missing or invalid plan.
      Document dpDocument = DeployUtil.parseXMLFile(dp, !getDeployInfo().skipXMLValidation());

      if (dpDocument == null)
      {
         throw new AgoDeploymentException("Invalid or missing deployment plan.");
      }
      
      m_dpRootElement = dpDocument.getRootElement();
      
      // earjar is the parent of everything else in the deployment plan.
      Element earJarElement = m_dpRootElement.getChild("earJar");
      
      if (null == earJarElement)
      {
         throw new AgoDeploymentException("Invalid EAR deployment plan.");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("init(): Initializing deployed EAR name");
      }  
      
      m_deployedObjectName = earJarElement.getChildTextTrim("deployedObject");
      // With no deployedObject in the plan, the archive file name with dots replaced is used;
      // "shop.ear" becomes "shop_ear". An explicit but empty value is rejected. Names containing a
      // space, '/' or '\\' are rejected below, whatever their source.
      if (null == m_deployedObjectName)
      {
         // derive the deployed name from the archive file name
         String archiveName = deployInfo.getDeploymentArchive().getName();
         // A derived name has no dot, so getName() keeps the whole name as the base name.
         m_deployedObjectName = archiveName.replace('.', '_');
      } // if <deployedObject> was not explicitly specified
      else if (m_deployedObjectName.equals(""))
      {
         throw new AgoDeploymentException("deployedOjbect in Deployment Plan shouldn't be an empty string.");
       }
         
      // this one is a no-no
      if ( m_deployedObjectName.indexOf(" ") != -1  || m_deployedObjectName.indexOf("/") != -1 || 
            m_deployedObjectName.indexOf("\\") != -1 )
      {
         throw new AgoDeploymentException("The deployed name should not contain white space or a filesystem path. Specify a name without spaces or slashes from command line, earJarName in the deployment plan or archive name.");
      } // if            

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("EAR will be deployed to the server under the name " + getDeployedName());
      }
      
      if (!ifPermitDeploy(getDeploymentObjectLocation()))
      {
      	throw new AgoDeploymentException(DeployResources.getIC().buildMessage(DeployResources.ERROR_OBJECT_ALREADY_EXIST, getDeployedName(), null));
      }

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
          displayMessage("init():initializing uses JARs list");
      }                     
      // Note if user does not specify a JAR, assume all JARs in the ear are dependent jars.
      String[] usesJarsNames = null;      
      List usesJarsElements = DeployUtil.getElementChildrenAsList(earJarElement, "usesJars");      
      if (usesJarsElements != null && usesJarsElements.size() > 0)
      {
        usesJarsNames = new String[usesJarsElements.size()]; 
        int count = usesJarsElements.size();
        for (int i = 0; i < count; i++)
        {
          // An element without an "el" child leaves a null entry, which the loop below skips.
          // Listed JARs that do not exist on disk are dropped without any message.
          usesJarsNames[i] = ((Element)usesJarsElements.get(i)).getChildTextTrim("el");
        } // for        
      } // if      
      
      if (null != usesJarsNames)
      {
        String jarName = null;
        File jarFile = null;
        String jarDeploymentName = null;
        for (int i = 0; i < usesJarsNames.length; i++)
        {
          jarName = usesJarsNames[i];
          if (null != jarName)
          {
            jarFile = new File(m_explodeDirectory, jarName);
            if (jarFile.exists())
            {
              jarDeploymentName = getJarDeploymentName(jarFile);            
              m_usesJarsFiles.put(jarDeploymentName, jarFile);
            } // if
          } // if 
        } // for
      } // if

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
          displayMessage("init(): Initializing role map");
      }                        
      Element roleMapElement = earJarElement.getChild("roleMap");
      if (roleMapElement != null)
      {
         // For each roleMapping element, add to our role map
         List roleMappings = roleMapElement.getChildren("roleMapping");
         Element roleMapping;
         String role;
         String principals[];
         String principal;

         int count = roleMappings.size();
         for (int i = 0; i < count; i++)
         {
            roleMapping = (Element)roleMappings.get(i);
            role = roleMapping.getChildTextTrim("name"); 
            // A single userOrGroupName takes precedence over principalList. The role name is
            // trimmed but the principal is not. A repeated role name replaces the earlier mapping.
            principal = roleMapping.getChildText("userOrGroupName");
            if (null != principal)
            {
                  principals = new String[]{principal};
                  m_roleMap.put(role, principals);
            }
            else 
            {
                principals = DeployUtil.getElementChildrenTextAsStringArray(roleMapping.getChild("principalList"),
                                                            "el");
               m_roleMap.put(role, principals);
            }
            
         } // for
      } //if

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
          displayMessage("Reading EAR deployment plan");
      }                  
      // getChild is not null-checked here because earJar was already verified to exist above.
      Element moduleListElement = m_dpRootElement.getChild("earJar").getChild("moduleList");
      List moduleElements = DeployUtil.getElementChildrenAsList(moduleListElement, "module");
      ModuleDeploymentPlan moduleDP; 
      Iterator iter = moduleElements.iterator();
      while (iter.hasNext())
      {
         moduleDP = new ModuleDeploymentPlan((Element)iter.next(), m_explodeDirectory);
         m_moduleDPs.add(moduleDP);
      }

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
          displayMessage("Reading EAR deployment descriptor");
      }
      
      File dd = new File(m_explodeDirectory, "META-INF/application.xml");
      if (!dd.exists())
      {
         throw new AgoDeploymentException(buildMessage(EARResources.DD_NOT_FOUND, dd.getAbsolutePath()));
      }
      Document ddDoc = DeployUtil.parseXMLFile(dd, !getDeployInfo().skipXMLValidation());
      Element applicationElement = ddDoc.getRootElement();

      moduleElements = DeployUtil.getElementChildrenAsList(applicationElement,
                                                           "module");
      
      // instantiate a module deployer for each module in the deployment descriptor
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
          displayMessage("Instantiate EAR module deployers");
      }                        
      ModuleDeploymentDescriptor moduleDD;
      ModuleDeploymentPlan       moduleDP2;
      EARModuleDeployer          moduleDeployer;
      List                       earJars = new ArrayList();
      iter = moduleElements.iterator(); // reset just in a case
      while (iter.hasNext())
      {                                 	      	      
         moduleDD = new ModuleDeploymentDescriptor((Element)iter.next(), m_explodeDirectory);
      
         moduleDP2 = getModuleDeploymentPlan(moduleDD);
         moduleDeployer = new EARModuleDeployer(moduleDD, moduleDP2);
         m_moduleDeployers.add(moduleDeployer);
         // save the name of the modules
         earJars.add(moduleDD.getDeploymentArchiveFile());
      } // while
      
      // An application.xml with no module elements fails the deployment.
      if (m_moduleDeployers.isEmpty())
      {
         throw new AgoDeploymentException(buildMessage(EARResources.NO_MODULES));
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
          displayMessage("init(): Add common Jars to the list of deployed objects");
      }      

      ArrayList commonJarFiles = null;
      try
      {
         commonJarFiles = FileUtil.getFiles(m_explodeDirectory, "*.jar|*.zip");
      }
      catch (IOException e)
      {
         debugOutputException(e, "init(): Exception reading files from disk, reason: " + e.getMessage());
         throw new AgoDeploymentException(buildMessage(EARResources.ERROR_READING_JARS));         
      } 
      
      File jarFile = null;
      String jarDeploymentName = null;      
      
      if (null != commonJarFiles && !commonJarFiles.isEmpty())
      {
         // don't add already deployed modules
         commonJarFiles.removeAll(earJars);

         Iterator iter1 = commonJarFiles.iterator();
         while (iter1.hasNext())
         {
            jarFile = (File)iter1.next();  

            jarDeploymentName = getJarDeploymentName(jarFile);
            
            // Don't redeploy files that ended up in uses jar file list
            if (!m_usesJarsFiles.containsKey(jarDeploymentName))
            {              
               m_usesJarsFiles.put(jarDeploymentName, jarFile);
            }

         }
         
      }

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
          displayMessage("Initialize EAR module deployers");
      }      
      iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();
		 moduleDeployer.init(this, (AgoEARDeployInfo)m_deployInfo, getDisplay());
      }
		          
		// Sorting happens only after every module deployer has been initialized, so the order of
		// the later phases follows the deployers' natural ordering and not the order in
		// application.xml.
		Collections.sort(m_moduleDeployers);
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
          displayMessage("EAR initialization complete");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("init(): exititng");
      }          
   }
   
   public void init (AgiUndeployInfo undeployInfo) throws AgoDeploymentException
   {
      super.init(undeployInfo);
   
      m_deployedObjectName = undeployInfo.getDeploymentName();
   }
   
   protected String getDisplayName()
   {
      return m_deployedObjectName;
   }
   
   /**
    * Builds the server name of a JAR from its path relative to the extract directory.
    * "lib/util.jar" gives a relative path of "/lib/util.jar" and then "<getName()>/lib_util.jar".
    * The flattening means two paths that differ only by '/' versus '_' map to the same key.
    */
   private String getJarDeploymentName(File file) throws AgoDeploymentException
   {
      String jarName = null;
      try
      {
        jarName = FileUtil.getParentRelativePath(m_explodeDirectory, file, true);
      }
      catch (IOException e)
      {
         debugOutputException(e, "getJarDeploymentName(): Exception reading JAR " + jarName + " from disk, reason: " + e.getMessage());
         throw new AgoDeploymentException(e);
      }
      if (null != jarName)
      {
         // Add app name
            // skip char 0 - will always be '/'
            jarName = getName() + '/' + jarName.substring(1).replace('/', '_');          
      } // if
           
      return jarName;   
   
   } // getJarDeploymentName()
   
   // gets the ModuleDeploymentPlan for this deployment descriptor
   private ModuleDeploymentPlan getModuleDeploymentPlan(ModuleDeploymentDescriptor moduleDD) throws AgoDeploymentException
   {
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("getModuleDeploymentPlan(): looking for deployment plan module for " + moduleDD.getDeploymentArchiveName());
      }
      
      ModuleDeploymentPlan  dp = null;   
      ModuleDeploymentPlan  moduleDP;
      Iterator    iter = m_moduleDPs.iterator();  
	 
      while (iter.hasNext())
      {

         moduleDP = (ModuleDeploymentPlan)iter.next();			
		   
		 // A plan entry matches only when it has the same archive file. If the descriptor names an
		 // alt-dd, the plan must name the same alt-dd. If the descriptor has no alt-dd, the plan
		 // must have none either. Once the archive and alt-dd match, a different module type fails
		 // the whole init with message 8 instead of going on to the next entry.
		 if (!moduleDD.getDeploymentArchiveFile().equals(moduleDP.getDeploymentArchiveFile()))
		 {
			continue;
		 }
		 
		 if (moduleDD.getAltDeploymentDescriptorFile() != null)
		 {
			 if (moduleDD.getAltDeploymentDescriptorFile().equals(moduleDP.getAltDeploymentDescriptorFile()))
			 {
				 if ((moduleDD.getType() == moduleDP.getType()))
				 {					 
						dp = moduleDP;
						break;
				 }
				 else
				 {
					 throw new AgoDeploymentException(buildMessage(EARResources.MODULE_TYPE_MISMATCH));
				}
	    	 }
		// else continue to loop
	     }
		 else if (moduleDP.getAltDeploymentDescriptorFile() == null)
		 {    	    	 
		    			if ((moduleDD.getType() == moduleDP.getType()))
				 {					 
						dp = moduleDP;
						break;
				 }
				 else
				 {
					 throw new AgoDeploymentException(buildMessage(EARResources.MODULE_TYPE_MISMATCH));
				}
		 }

      } // while

      if (null != dp)
      {
         if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
         {
            displayMessage("getModuleDeploymentPlan(): Found deployment plan module for " + moduleDD.getDeploymentArchiveName() + ", alt-dd file " + dp.getAltDeploymentDescriptorFile());
         }
      } // if
      else
      {
         if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
         {
            displayMessage("getModuleDeploymentPlan(): Did not find deployment plan module for " + moduleDD.getDeploymentArchiveName() + ".");
         }
      } // else
      
      // Returns null when no plan entry matches. The EARModuleDeployer is then built with a null
      // plan.
      return dp;   
   
   } // getModuleDeploymentPlan()
   
   /**
      This method builds the EAR classpath from the module classpaths and
      the utility JARs and passes it to every module deployer.
      @param classpath Ignored
   */
   public void setClasspath(String classpath) 
   {
      // The composite classpath always starts with the path separator when it is not empty. Module
      // classpaths come first, then utility JAR paths in HashMap order. A module whose classpath
      // lookup throws is left out and the loop continues.
      StringBuffer classpathBuf = new StringBuffer();
      
      EARModuleDeployer moduleDeployer;
      String             moduleClasspath = null;
      File               jarFile;
      Iterator           iter = m_moduleDeployers.iterator();

      while (iter.hasNext())
      { 
         moduleDeployer = (EARModuleDeployer)iter.next();
         moduleClasspath = null;
         try 
         {
            moduleClasspath = moduleDeployer.getDeployer().getClasspath();
         } 
         catch (AgoDeploymentException ex) 
         {
            ex.printStackTrace();
         }
         if (moduleClasspath != null)
         {
            classpathBuf.append(File.pathSeparator);
            classpathBuf.append(moduleClasspath);
         }
            
         String clientJarFile = moduleDeployer.getDeployer().getClientJarName();
         
         if (clientJarFile != null)
         {
            // Client JAR names are recorded with the same getName() prefix that
            // getJarDeploymentName uses, so they can be compared with the keys of m_usesJarsFiles.
            m_ejbClientJarList.add(getName() + "/" + clientJarFile);
         } 
        
      } // while

      Iterator iter2 = m_usesJarsFiles.values().iterator();
      while (iter2.hasNext())
      {
        jarFile = (File)iter2.next();
        if (jarFile != null)
        {
          classpathBuf.append(File.pathSeparator);
          classpathBuf.append(jarFile.getAbsolutePath());
        }
      } 
      String classpath2 = classpathBuf.toString();
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("codegen(): EAR classpath is " + classpath2);
      } 
      // save composite classpath    
      m_classpath = classpath2;
      
      iter2 = m_moduleDeployers.iterator();
      while (iter2.hasNext())
      {
        moduleDeployer = (EARModuleDeployer)iter2.next();
        moduleDeployer.getDeployer().setClasspath(m_classpath);
      } // while

   } // setClasspath()
   
   /**
      This method creates a classloader for the composite EAR classpath
      and passes it to every module deployer.
      @param loader Ignored
   */
   public void setClassLoader(ClassLoader loader)
   {
      // Uses m_classpath, so setClasspath() must run first. If it has not run, a null classpath is
      // passed on.
      ClassLoader loader2 = getCompileClassLoader(m_classpath);

      Iterator iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      { 
         EARModuleDeployer moduleDeployer = (EARModuleDeployer) iter.next();
         
         moduleDeployer.getDeployer().setClassLoader(loader2);
      } // while
      
   } // setClassLoader()
   
   
   /**
      This method validates the data for correctness.  This method is called BEFORE any deployed objects are persisted.
      It is NOT called for an undeploy operation.
   */
   public void validate() throws AgoDeploymentException
   {    
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("validate(): Entering");
      }     
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Validating EAR and EAR module deployers");
      }

      // validate each module
      Iterator iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         EARModuleDeployer module = (EARModuleDeployer)iter.next();
         module.getDeployer().validate();
      } // while            

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully validated EAR and EAR module deployers");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("validate(): Exiting");
      }     
   
   } // validate()
   
   /**
      This method resolves dependencies between deployment objects.  
      The arguments are ignored; the EJB references of all modules and
      the EAR role map are passed to each module instead.

      This method is called BEFORE any deployed objects are persisted.
      It is NOT called for an undeploy operation.
   */
   public void resolve (List ejbHomes, Map wiredAtSetupEntries) 
                                                throws AgoDeploymentException
   {
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("resolve(): Entering");
      }          
       
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Resolving EAR module deployers");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("resolve(): Building EJB reference collection");
      }
      // Get the list of Ejb references for all the modules
      // Create the list for all of the EJBs in the EAR
      List          refs = new ArrayList();
      Iterator      iter = m_moduleDeployers.iterator();
      EARModuleDeployer moduleDeployer;
      
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();
         // only consider EJB modules
         if (moduleDeployer.getType() == EARModuleDeployer.EJB)
         {
            List ejbRefs = moduleDeployer.getDeployer().getEJBReferences();
            if (ejbRefs != null)
            {
               refs.addAll(ejbRefs);
            } // if
         } // if
      } // while 
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("resolve(): Building roles collection");
      }
      iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();
			
	 // Skip resolution if necessary
          if (!checkPartialDeployModule(moduleDeployer.getArchiveURI()))
          {
             continue;
          }
			
         // resolve the refs for this module
         moduleDeployer.getDeployer().resolve(refs, m_roleMap);
      } // while      

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully resolved EAR module deployers");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("resolve(): Exiting");
      } 
      
   } // resolve(List, Map)   
   
   /**
      This method is used to perform code generation for each of the
      module deployers.
      @exception AgoDeploymentException If there is a code generation
      problem.
   */
   public void codegen() throws AgoDeploymentException
   {   
   
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("codegen(): Entering");
      }           
    
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Generating code in EAR module deployers");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("codegen(): Triggering code generation in EAR module deployers");
      }
      
      EARModuleDeployer moduleDeployer;
      Iterator iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();
			
	 // Skip code generation operation if necessary
         if (!checkPartialDeployModule(moduleDeployer.getArchiveURI()))
         {
           continue;
         }
			
         moduleDeployer.getDeployer().codegen();
      } // while
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Generated code in EAR module deployers successfully");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("codegen(): Exiting");
      }            
   
   } // codegen()
   
   
   /**
      This method is used to perform compilation of generated code
      in each of the module deployers.

      @exception AgoDeploymentException If there is a compilation problem.
   */
   public void compile () throws AgoDeploymentException
   {
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("codegen(): Entering");
      }    
            
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Compiling code in EAR module deployers");
      }
      
      Iterator iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         EARModuleDeployer module = (EARModuleDeployer)iter.next();
			
	 // Skip compilation if necessary
         if (!checkPartialDeployModule(module.getArchiveURI()))
         {
             continue;
         }
		
         module.getDeployer().compile();
      } // while      
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("compile(): Exiting");
      } 
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully compiled code in EAR module deployers");
      }
   
   } // compile()
   
   /**
      This method is used to create deployment objects for each of the
      deployer objects.  This method is called AFTER everything is
      compiled and BEFORE deploy is called.  Deployment objects should
      be setup with the values from the deployment plan.
      @exception AgoDeploymentException If there are problems creating the
      deployment objects.
   */
   public void createDeploymentObjects() throws AgoDeploymentException
   {         
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("createDeploymentObjects(): Entering");
      } 
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Creating deployment EAR and EAR modules deployment objects");
      }
      
      Iterator iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         EARModuleDeployer module = (EARModuleDeployer)iter.next();

	 // Skip creating deployment objects if necessary (repackage operation is a
	 // special case and should continue)
         if (checkPartialDeployModule(module.getArchiveURI()) || justRepackaging())
		 {
		 	module.getDeployer().createDeploymentObjects();
		 }
      } // while

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("createDeploymentObjects(): Instantiating EAR AgMetaData deployment object");
      } 
         
      // instantiate EAR AgMetaData deployment object listing all modules
      // of the EAR. This is the object that gets deployed for the EAR.
      m_deployMeta = new AgMetaData();
      m_deployMeta.setType("EarFile");
      
      MDHelper.setMetaDataVersion(m_deployMeta, JarConverter.CURRENT_VERSION);
      DeploymentVersion.setDeploymentVersion(m_deployMeta, "40EAR");
      m_deployMeta.setValue("Name", getDeployedName());
      
      Element earJar = m_dpRootElement.getChild("earJar");
      
      Element classpathJars = earJar.getChild("classpathJars");
      if (classpathJars != null)
      {
       String excludeJ2EEXMLJars = classpathJars.getChildTextTrim("excludeJ2EEXMLJars");      
         if (excludeJ2EEXMLJars != null)
         {
            if ("true".equalsIgnoreCase(excludeJ2EEXMLJars))
            {
               m_deployMeta.setValue("J2EEExcludeJ2EEXMLJars", true);
            } // if
         } // if  
         
         Element userlibJarsElement = classpathJars.getChild("userlibJars");
         if (userlibJarsElement != null)
         {
            
         String[] userlibJars = DeployUtil.getElementChildrenTextAsStringArray(userlibJarsElement, "el");

            if (userlibJars != null && userlibJars.length > 0)
            {
               m_deployMeta.setValue("J2EEUserlibJars", userlibJars);
            } // if
         } // if
      } // if
      
      EARModuleDeployer             moduleDeployer;
      String                        deploymentType;
      AgMetaData                    moduleMeta;
      String                        deploymentName = null;
      String                        jarDeploymentName;
      iter = m_moduleDeployers.iterator();
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();      
         deploymentType = moduleDeployer.getDeploymentType();
         // EarCARJar modules keep their own deployed name
         if ("EarCARJar" == deploymentType)
         {
            deploymentName = moduleDeployer.getDeployer().getDeployedName();
         }
         // For all the other deployers, name value is of the form <name>/<deployedName>
         else 
         {
            deploymentName = getName() + "/" + moduleDeployer.getDeployer().getDeployedName();      
         }
         
         // instantiate module data
         moduleMeta = new AgMetaData(deploymentType);
         moduleMeta.setValue("Name", deploymentName);
   
         m_deployMeta.addChild(moduleMeta);
      } // while

      // Deploy utility jars as well - skip client JARs
      Iterator iter2 = m_usesJarsFiles.keySet().iterator();
      while (iter2.hasNext())
      {
         jarDeploymentName = (String)iter2.next();
         // instantiate meta data
         AgMetaData jarMeta = new AgMetaData("EarUtilityJar");
         // An EJB client JAR gets no metadata child; the jarMeta object created for it is simply
         // discarded.
         if (!m_ejbClientJarList.contains(jarDeploymentName))
         {
            jarMeta.setValue("Name", jarDeploymentName);
           
            m_deployMeta.addChild(jarMeta);
         } // if
      } // while

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         m_deployMeta.DEBUGDump();
      }

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully created deployment EAR and EAR modules deployment objects");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("createDeploymentObjects(): Exiting");
      } 
      
   } // createDeploymentObjects()
   
   /**
      This method is used to deploy the object to the server.
      For a new deployment you can throw a IllegalStateException to
      indicate that this operation is not valid.  For a reconfigure
      operation if there is no support from the architecture for
      changing configuration information you should undeploy then deploy.
      @exception AgoDeploymentException  If there are problems deploying the
      object.
   */
   public void deploy() throws AgoDeploymentException 
   {

      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Deploying EAR");
      }      
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("deploy(): Deploying EAR utility JARs");   
      } 
         
      // first deploy jars - classpath dependencies to modules
      
      Exception  ex = null;
      String jarName = null;

	  // Determine if we should deploy the jars.  They do not need to be deployed
	  // when the modulelist was specified by a deploy or redeploy option
	  if (m_partialDeployModules == null)
	  {                           
	                 
      try
      {
        Map.Entry entry;
        Archive jar;
        String jarLocation;
                        
        Iterator iter2 = m_usesJarsFiles.entrySet().iterator();                        
        while (iter2.hasNext())
        {
          entry = (Map.Entry)iter2.next();
          jarName = (String)entry.getKey();
          // don't deploy client jars
          if (m_ejbClientJarList.contains(jarName))
          {
            continue;
          } //if                        
          jar = new Archive((File)entry.getValue());
          jarLocation = getJarsPath() + jarName;
          if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
          {
            displayMessage("deploy(): Deploying JAR to URL: " + jarLocation);
          } 

           m_deploymentTarget.deploy(jarLocation, new ByteArrayInputStream(jar.getBytes()), "application/x-jar-file");          
          
         } // while
      } //try
      catch (Exception e)
      {
         debugOutputException(e, "deploy(): Failed to deploy JAR, reason: " + e.getMessage());
         throw new AgoDeploymentException(buildMessage(EARResources.JAR_DEPLOY_FAILURE));
      }

	  }

      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("deploy(): Deploying EAR modules");   
      } 
         
      // second deploy modules
      EARModuleDeployer moduleDeployer;
      try
      {
         // For each module, perform deployment
         Iterator   iter = m_moduleDeployers.iterator();
         while (iter.hasNext())
         {
            moduleDeployer = (EARModuleDeployer) iter.next();
			
	    // A skipped module is still deployed when justRepackaging() returns true. One left out of
	    // a partial deployment is not added to the modules deployed, so cleanup() leaves it alone.
	    if (!checkPartialDeployModule(moduleDeployer.getArchiveURI()) && !justRepackaging())
		{
		    continue;
		}
	    m_deployedModules.add(moduleDeployer);
		
	    moduleDeployer.getDeployer().deploy();
         } // while
      } // try
      catch (AgoDeploymentException e)
      {
         debugOutputException(e, "deploy(): Failed to deploy EAR module, reason: " + e.getMessage());
         throw e;
      } // catch

      // The deployment target holds errors from the earlier deploy calls and reports them here,
      // after all modules have been deployed.
      ex = m_deploymentTarget.getDeploymentException();
      if (ex != null)
      {
         throw new AgoDeploymentException(ex);
      } //ex

      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("deploy(): Deploying EAR AgMetaData");   
      } 
                  
      try
      {
      //save the enterprise application
         if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
               m_deployMeta.DEBUGDump();
         
         // The EAR metadata object is deployed last, after utility JARs and every module, and only
         // if the deployment target has reported no error so far. The MIME type carries the
         // resource class as a parameter after a semicolon.
         String mimeType = ContentType.setSubtype("text/x-silver-deployed-obj", "EAR") + ";" + "resource-class" + "=" + EAR_RESOURCE_TYPE;
 		 m_deploymentTarget.deploy(getDeploymentObjectLocation(),
                                   m_deployMeta,
                                   mimeType);
         ex = m_deploymentTarget.getDeploymentException();
         if (ex != null)
         {
            throw new AgoDeploymentException(ex);
         }
      } // try
      catch (AgoDeploymentException e)
      {
         debugOutputException(e, "deploy(): Failed to deploy EAR AgMetaData, reason: " + e.getMessage());
         throw e;
      } // catch
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("deploy(): Exiting");   
      } 
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully deployed EAR");
      }
   
   } // deploy()
   
   /**    
      This method is called when deployment fails (or is cancelled).
      The state of the server should be restored to as much of the
      original state as possible.      
   */
   public void cleanup () 
   {
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("cleanup(): Entering");   
      }       
     
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Cleaning up EAR deployment");
      }
      
      EARModuleDeployer moduleDeployer;
      
      // clean up each module which was deployed
      Iterator iter = m_deployedModules.iterator();
      while (iter.hasNext())
      {
         moduleDeployer = (EARModuleDeployer)iter.next();
         moduleDeployer.getDeployer().cleanup();
      } //while     
      
      // A partial deployment did not deploy the common JARs, and the modules it left out still
      // use them, the EAR object and its directories, so these are left as they were.
      if (m_partialDeployModules != null)
      {
         return;
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("cleanup(): Removing common JARs");   
      }       
      
      // Clean up common JARs, if there's been an error
      Map.Entry entry;
      String jarLocation;
      // Every JAR key is undeployed, including EJB client JARs. Each failure is logged and ignored
      // so that the rest of the cleanup still runs.
      Iterator iter2 = m_usesJarsFiles.entrySet().iterator();                        
      while (iter2.hasNext())
      {
         entry = (Map.Entry)iter2.next();
         jarLocation = getJarsPath() + (String)entry.getKey();
         try
         {
            m_deploymentTarget.undeploy(jarLocation);
         }
         catch (Exception e)
         {
            debugOutputException(e, "cleanup(): Exception removing JAR at " + jarLocation);
         }
      } // while
        
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
          displayMessage("cleanup(): Removing EAR object");   
      }       
      
      try
      {
         // clean up the EAR AgMetaData object 
       m_deploymentTarget.undeploy(getDeploymentObjectLocation());
      }
      catch (Exception e)
      {
         debugOutputException(e, "cleanup(): Exception removing EAR");            
      }      
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
          displayMessage("cleanup(): Removing EAR directories");   
      }        
      
      // clean up deployment target directories
      
      String dir = getJarObjectsPath() + getName() + "/";
      
      try
      {
          m_deploymentTarget.undeploy(dir);
      }
      catch (AgoDeploymentException e)
      {
         debugOutputException(e, "cleanup(): Exception removing EAR directory " + dir);                  
      }

      dir = getJarsPath() + getName() + "/";
      try
      {
          m_deploymentTarget.undeploy(dir);
      }
      catch (AgoDeploymentException e)
      {
         debugOutputException(e, "cleanup(): Exception removing EAR directory " + dir);                  
      }      
      
      if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Successfully cleaned up EAR deployment");
      }
      
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage("AgoEARDeployer.cleanup(): Exiting");   
      }  
      
		if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
      {
         displayMessage("Deployment failed. Server has been restored to previous state.");
      }
   
   } // cleanup()
   
   /**
      This method is used to undeploy the object.  
      It is not a valid operation for this deployer.
   
      @exception IllegalStateException  Always.
   */
   public void undeploy() throws AgoDeploymentException 
   {
      // Undeploying an EAR is not handled by this deployer; every call throws.
      throw new IllegalStateException(buildMessage(EARResources.UNDEPLOY_MODE_MISMATCH));
   
   } // undeploy()
   
   /**
    * An EAR 1.2 returns an empty prefix, so module and JAR names become "/" + name. Otherwise the
    * prefix is taken from the deployed name; "shop_ear" gives "shop_ear_modules", assuming
    * PathHelper strips nothing from a name without an extension.
    */
   public String getName() 
   {
     // 1.2 EAR modules are not prefixed
     if (m_ifEAR12)
       return "";
      // module objects are prefixed with the base name of the application plus "_modules"
        String baseName = PathHelper.getBaseFileName(m_deployedObjectName,true);  
       
       return baseName + "_modules";
   
   } // getName()

   
   public int getDeployerType()
   {
      // The constant 5 identifies this deployer as the EAR deployer to the base class.
      return 5;
   } // getDeployerType()


   /**
      This method returns the SilverStream deployed name for the
      object being deployed.
      @return The name as recognized by SilverStream.      
   */
    public String getDeployedName () 
    {
        return m_deployedObjectName;      
    } // getDeployedName()
   
   
   /**
      This method returns where the object,
      as known by SilverStream, will be located.
      @return The location this object is located at on SilverStream.   
   */
   public String getDeploymentObjectLocation () 
   {
      return getJarObjectsPath() + getDeployedName();
   } // getDeploymentObjectLocation()
   
// DEBUG 
   private void debugOutputException(Exception e, String msg)
   {
      if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
      {
         displayMessage(msg);
         e.printStackTrace();
      } // if    
   
   } // debugOutputException()

   /**
		Return true if a module was specified in the list of modules
		to be partially re-deployed,  Or if the modulelist was not specified
	*/
	protected boolean checkPartialDeployModule(String moduleName)
	{
		if (m_partialDeployModules == null)
		{
			return true;
		}
		// Matching is exact and case-sensitive against the archive URI.
		return m_partialDeployModules.contains(moduleName);	
	}

	/**
		Return true if we are just repackaging.  In this case,
		even if we are doing partial deployment we want to
		do both the deploy and undeploy legs of a redeploy 
	*/
	protected boolean justRepackaging()
	{
		return false;	
	}

	/**
		Given a comma delimited string, return a list of strings
		representing each module name to be redeployed	
	*/
	private List getModuleList(String moduleListString)
	{
		StringTokenizer st = new StringTokenizer(moduleListString, ",", false);
		ArrayList moduleList = new ArrayList();
		while (st.hasMoreTokens())
		{
			moduleList.add(st.nextToken());
		}
		return moduleList;
	}

   
} // AgoEARDeployer
