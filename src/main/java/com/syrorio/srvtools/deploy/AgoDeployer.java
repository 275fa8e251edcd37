package com.syrorio.srvtools.deploy;

import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator;
import com.syrorio.jbroker.tools.rmi2iiop.Main;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.shr.xml.JDOMUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

/** Base class for archive deployers. Provides and exposes basic services for archive deployment.
  *
  * <p>Each individual archive deployer can extend AgoDeployer to create a single-use archive deployer
  * for each deployment target.
  */
public abstract class AgoDeployer implements AgiDeployer
{
    /// This deployer has not been initialized
    protected static final int MODE_UNKNOWN = 0;

    /// This deployer has been initialized for deployment
    protected static final int MODE_DEPLOY = 1;

    /// This deployer has been initialized for undeployment
    protected static final int MODE_UNDEPLOY = 2;

    /// The AGO resource manager
    private AgoRsrcMgr m_ic = null;

    /// Used for displaying debug and error messages
    protected AgiMessageDisplay m_display = null;

    /// The deployment metadata for the archive this deployer deploys
    protected AgiDeployInfo m_deployInfo = null;

    /// The undeployment information for this deployer
    protected AgiUndeployInfo m_undeployInfo = null;

    /// The base directory for file, log, and zip operations
    protected File m_baseDirectory = null;

    /// The directory where classes for this EAR should be placed
    private File m_classesDir;

    /// The directory where this archive has been unzipped
    protected File m_explodeDirectory = null;

    /// The target of this deployment
    protected AgiDeploymentTarget m_deploymentTarget = null;

    /// The compilation manager for this deployment
    protected CompileCache m_compileCache = null;

    /// The deployer that encloses this deployer - ie, the deployer that deploys the archive this deployer deploys.
    protected AgiDeployer m_parentDeployer = null;

    /// Is this deployer in either undeploy or deploy mode?
    private int m_deploymentMode = MODE_UNKNOWN;


    /** Has init() been called?
      */
    private boolean m_initCalled = false;

    /// Class name of the rmi2iiop POA code generator
    private static final String rmi2iiopCodeGenerator = "com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator";

    /** Creates a deployer.
      *
      * @param resourceMgr Resource manager used for building messages
      * @param display Message display
      * @param parentDeployer The enclosing deployer, or null if this deployer is standalone
      */
    public AgoDeployer(AgoRsrcMgr resourceMgr, AgiMessageDisplay display, AgiDeployer parentDeployer)
    {
        m_ic = resourceMgr;
        m_display = display;
        m_parentDeployer = parentDeployer;
    }


    /** Prepares this deployer for deployment.
      *
      * @param deployInfo Information pertaining to the deployment.
      *
      * @exception AgoDeploymentException For any error occurring during the deployment.
      */
    public void init(AgiDeployInfo deployInfo)
        throws AgoDeploymentException
    {
        // A deployer is single use; a second init of either kind is refused.
        if (m_initCalled)
        {
            throw new IllegalStateException();
        }

        // The flag is set before the argument check, so a null deployInfo still uses up this
        // deployer.
        m_initCalled = true;
        m_deploymentMode = MODE_DEPLOY;

        if (null == deployInfo)
        {
            throw new IllegalArgumentException();
        }

        m_deployInfo = deployInfo;

        // Construct the URL for compilation directory
        URL deploymentURL = null;
        try
        {
            // Only a AgoSilverServerDeploymentTarget yields a URL; any other target fails init
            // here.
            deploymentURL = getDeploymentURL();
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }

        // Only standalone deployers check that the server can be reached; children rely on the
        // root having done it.
        if (standalone())
        {
            try
            {
                if (!AgoURLHelper.exists(deploymentURL))
                {
                    throw new AgoDeploymentException("Couldn't access database. Either the database hasn't been added to the application server, or username and password are incorrect. You may supply the username and password by specifying -U username and -P password flags.");
                }
            }
            catch (Exception ex)
            {
                if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
                {
                    ex.printStackTrace();
                }

                throw new AgoDeploymentException("Error accessing server: " + ex);
            }
        }

        // Set up internal state for deployment
        m_compileCache = new CompileCache(deploymentURL, null);

        // Create base directory name based on fully qualified name.
        // Replace dots in EAR name with underscores.
        // baseDir should be a fully qualified name as the first character is used
        // to decide if we have too long a filename which requires shortname mapping.
        String baseDir = null;

        if (!standalone())
        {
            AgiDeployInfo parentDeployInfo = m_parentDeployer.getDeployInfo();

            String childArchiveName = null;
            if (null != deployInfo.getRelativePath())
            {
                childArchiveName = deployInfo.getRelativePath() +
                                   File.separator +
                                   deployInfo.getDeploymentArchive().getName().replace('.', '_');
            }
            else
            {
                childArchiveName = deployInfo.getDeploymentArchive().getName().replace('.', '_');
            }

            // Child archives are placed under the parent's directory, as
            // "/parent_ear/mods/[relative path/]child_jar", with dots in names replaced by
            // underscores.
            baseDir = File.separator +
                      parentDeployInfo.getDeploymentArchive().getName().replace('.', '_') +
                      File.separator + "mods" + File.separator + childArchiveName;
        }
        else
        {
            baseDir = File.separator +
                      deployInfo.getDeploymentArchive().getName().replace('.', '_');
        }

        String origBaseDir = baseDir;

        boolean createMappingFile = false;

        // We have a limit of 30 characters for the first path component.
        // We check only the first level source jar's name to see if it is too long
        // and if it is, then we shorten it. Any subsequent levels cannot go under
        // the parent so they have to contain the longer name.
        String firstComponent = baseDir;
        // Find the separator ending the first component (skipping the leading one)
        int slash = baseDir.substring(1).indexOf(File.separator);
        if (slash > -1)
            firstComponent = baseDir.substring(0, slash + 1);

        // The check counts the leading separator, so an archive name of 30 characters after dot
        // replacement gives a 31 character component and is shortened.
        if (firstComponent.length() > 30)
        {
            if (slash == -1)
            {
                origBaseDir = baseDir;

                // Get a rough unique name based on absolute EAR path name
                createMappingFile = true;

                baseDir = new StringBuffer().append("Z").append(Integer.toString(baseDir.hashCode())).toString();
            }
            else
            {
                // Get rough unique name based on parent EAR path name
                origBaseDir = baseDir.substring(0,slash+1);
                // Only the parent's first component is hashed and the rest of the path is kept, so
                // "/long_parent_ear/mods/child_jar" becomes "Z<hash>/mods/child_jar" and children
                // of one parent share the same shortened root. No mapping file is written on this
                // branch.
                baseDir = new StringBuffer().append("Z").append(Integer.toString(origBaseDir.hashCode())).
                    append(baseDir.substring(slash+1)).toString();
            }
        }

        // baseDir is appended as a string, so when it starts with a separator that separator joins
        // it to the temporary directory; the shortened root name has none.
        m_baseDirectory = new File(m_compileCache.getTempDirectory() + baseDir);

        // Where we unzip the EAR
        m_explodeDirectory = new File(m_baseDirectory, "arch");

        File mapFile = null;
        if (createMappingFile)
        {
            // The mapping file's name pairs the long name with its short form, so the directory
            // can be traced back to its archive.
            mapFile = new File(m_compileCache.getTempDirectory(),
                               origBaseDir + "__IS-IN__" + baseDir);
        }

        // Unzip and copy files
        setupArchives(m_baseDirectory, m_explodeDirectory, deployInfo, mapFile);

        // Record the deployment target
        m_deploymentTarget = deployInfo.getDeploymentTarget();
    }


    /** Unzip and copy archives.
      */
    protected void setupChildArchives(File baseDir, File explodedDir, AgiDeployInfo deployInfo, File mapFile)
        throws AgoDeploymentException
    {
        // Handle this archive
        setupArchives(baseDir, explodedDir, deployInfo, mapFile);
    }


    /** Unzip and copy archive.
      */
    protected void setupArchives(File baseDir, File explodedDir, AgiDeployInfo deployInfo, File mapFile)
        throws AgoDeploymentException
    {
        // Propogate request up if not at root
        if (null != m_parentDeployer)
        {
            ((AgoDeployer)m_parentDeployer).setupChildArchives(baseDir, explodedDir, deployInfo, mapFile);
            return;
        }

        // If no parent, then create a new baseDir from scratch and create mapping file
        if (standalone() && baseDir.exists())
        {
            FileUtil.rm(baseDir);
        }

        if (null != mapFile)
        {
            try
            {
                // The mapping file is created before the unzip; a failure here stops the
                // deployment.
                mapFile.createNewFile();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_CREATING_SHORTENED_MAPPING_FILE), ex);
            }
        }

        // Unzip archive
        explodedDir.mkdirs();
        // Assumes every deploy info passed in is an AgoDeployInfo; any other implementation fails
        // with a ClassCastException.
        AgoDeployInfo di = (AgoDeployInfo)deployInfo;
        try
        {
            JarUtil.unzip(di.getDeploymentArchive(), explodedDir);
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_UNZIPPING_ARCHIVE), ex);
        }
    }


    /** Prepare the deployer for undeployment.
      *
      * @param undeployInfo Information required for undeployment.
      *
      * @exception AgoDeploymentException For any error occurring during processing.
      */
    public void init(AgiUndeployInfo undeployInfo)
        throws AgoDeploymentException
    {
        // Check if already initialized
        if (m_initCalled)
        {
            throw new IllegalStateException();
        }

        // Deployer name is a required field for undeploy
        if (null == undeployInfo.getDeploymentName())
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.UNDEPLOYMENT_NAME_UNSPECIFIED));
        }

        // Deployment target is a required field for undeploy
        if (null == undeployInfo.getDeploymentTarget())
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_NULL_UNDEPLOYMENT_TARGET));
        }

        m_initCalled = true;
        m_deploymentMode = MODE_UNDEPLOY;
        m_undeployInfo = undeployInfo;
        m_deploymentTarget = undeployInfo.getDeploymentTarget();
    }


    /* see com.syrorio.srvtools.deploy.AgiDeployer.ifPermitDeploy
    */
     public boolean ifPermitDeploy(String strDeploymentObjectLocation) throws AgoDeploymentException
     {
         // to see if there is already a deployed object.
         boolean ifExist = m_deployInfo.getDeploymentTarget().isDeployed(strDeploymentObjectLocation);
         // Nothing deployed yet, so deploying is always allowed.
         if (!ifExist)
            return true;

         // if not overwriting, return false;
         if (! m_deployInfo.overwriteDeployment())
            return false;

         // to see if the object can be deployed again - i.e it is a permitted thing to overwrite.
         int type = m_deployInfo.getDeploymentTarget().getDeployedObjectType(strDeploymentObjectLocation);
         // An existing object may be replaced only when overwriting is on and it was deployed by
         // the same deployer type.
         if (this.getDeployerType() == type)
            return true;

         return false;
     }


    /** Checks if a deployed objects exists
      *
      * @param deployedObjectLoc String The deployment Location of the deployment Object
      * @return boolean true if the object has been deployed, false otherwise
      * @throws AgoDeploymentException
      */
    protected boolean isDeployed(String deployedObjectLoc) throws AgoDeploymentException
    {
        return(m_deployInfo.getDeploymentTarget().isDeployed(deployedObjectLoc));
    }


    /** Returns the classpath required to load the deployed application that this deployer has completed.
      * Deployers should overload to return the appropriate classpath.
      *
      * @return The classpath.  null is a classpath of zero length.
      *
      * @exception AgoDeploymentException Processing failed.
      */
    public String getClasspath()
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);
        return null;
    }


    /** Returns the relative file path of the client-side jar file generated by this deployer.
      *
      * @return The relative path. null by default.
      */
    public String getClientJarName()
    {
        // Check if initialized
        checkInit(true);
        return null;
    }


    /** Sets the classpath to be used to load classes.
      *
      * @param classpath The classpath to load classes.
      */
    public void setClasspath(String classpath)
    {
        // Check if initialized
        checkInit(true);
    }


    /** Sets the classloader used to load classes.
      *
      * @param loader The classloader.
      */
    public void setClassLoader(ClassLoader loader)
    {
        // Check if initialized
        checkInit(true);
    }


    /** Prepares the deployer to deploy an archive on a specific deployment target.
      *
      * @exception AgoDeploymentException For any error occurring during processing.
      */
    public void validate()
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);
    }


    /** Resolves references of this archive.
      * Given the parent deployer's lists of discovered EJB references, attempts to connect external references.
      *
      * @param earEJBRefs List of external discovered references up the heirarchy.
      * @param roleMap The role mapping.
      *
      * @exception AgoDeploymentException Processing error.
      */
    public void resolve(List earEJBRefs, Map roleMap)
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);
    }

    /** Generates all code required for deploying this archive.
      * This includes both the server-side deployment required to load an application on
      * an application server as well code like stubs + skeletons that allow clients to gain
      * access to the deployed applications.
      *
      * @exception AgoDeploymentException For any error occurring during code generation.
      */
    public void codegen()
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);

        // Nothing to do
    }


    /** Generates stubs + skeletons for deployment of this archive.
      *
      * @exception AgoDeploymentException For any error occurring during code generation.
      */
    public void generateStubs()
        throws AgoDeploymentException
    {
    }


    /** Subclasses override to generate stubs.
      *
      * @param classpath The classpath
      * @param classesDir Where generated stub classes should be written
      */
    protected void generateStubs(String classpath, File classesDir)
        throws AgoDeploymentException
    {
    }


    /** Compiles all classes required for deploying this archive.
      *
      * @exception AgoDeploymentException For any error occurring during compilation.
      */
    public void compile()
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);

        // Nothing to do
    }


    /** Creates the database objects required for deployment of this module.
      *
      * @exception AgoDeploymentException For any error occurring during code generation.
      */
    public abstract void createDeploymentObjects()
        throws AgoDeploymentException;


    /** Returns the deployment display name.
      */
    protected abstract String getDisplayName();


    /** Deploys the module defined by this deployer.
      *
      * @exception AgoDeploymentException For any error occurring during deployment.
      */
    public abstract void deploy()
        throws AgoDeploymentException;


    /** Undeploys the module defined by this deployer.
      *
      * @exception AgoDeploymentException For any error occurring during deployment.
      */
    public abstract void undeploy()
        throws AgoDeploymentException;


    /** Returns the list of references to EJB's defined by the archive this deployer is deploying.
      * Deployers for container types that access EJB's should override this method.
      *
      * <p>By default, deployers do not access EJB's.
      *
      * @return List of AgoEJBReference objects. null by default.
      *
      * @exception AgoDeploymentException Processing error.
      *
      */
    public List getEJBReferences()
        throws AgoDeploymentException
    {
        // Check if initialized
        checkInit(true);

        // By default, deployer's do not discover EJB references
        return null;
    }


    /** Clean up memory and any other resources allocated by this deployer.
      */
    public void cleanup()
    {
        // Check if initialized
        checkInit(true);
    }


    /** Returns the deploy info object for this archive deployment.
      */
    public AgiDeployInfo getDeployInfo()
    {
        return m_deployInfo;
    }


    /** Returns the undeploy info object for this archive deployment.
      */
    public AgiUndeployInfo getUndeployInfo()
    {
        return m_undeployInfo;
    }


    /** Returns the target deployment platform for the archive this deployer is deploying.
      */
    public AgiDeploymentTarget getDeploymentTarget()
    {
        // The mode chooses which info holds the target; before init this throws.
        if (getDeploymentMode() == MODE_DEPLOY)
        {
            return getDeployInfo().getDeploymentTarget();
        }
        else if (getDeploymentMode() == MODE_UNDEPLOY)
        {
            return getUndeployInfo().getDeploymentTarget();
        }
        else
        {
            throw new IllegalStateException();
        }
    }


    /** Returns the parent deployer responsible for deploying the archive that this deployer is
      * deploying.
      *
      * @return The parent deployer AgiDeployer. null if there is no parent.
      */
    public AgiDeployer getParentDeployer()
    {
        return m_parentDeployer;
    }


    /** Returns the name of the archive this deployer is deploying.
      */
    public abstract String getName();


    /** Returns the name of the archive this deployer is deploying. For dynamically generated archives,
      * this is the display or DD name of the deployer.
      */
    public abstract String getDeployedName();


    /** Returns the type of deployer.
      */
    public abstract int getDeployerType();


    /** Returns the directory to which the archive has been extracted.
      */
    public File getExplodedDir()
    {
        return m_explodeDirectory;
    }


    /** Returns true if this deployer is deploying an archive that is not embedded in
      * any other archive.
      */
    protected boolean standalone()
    {
        return m_parentDeployer == null;
    }


    /** Returns int describing current deployment mode (MODE_UNKNOWN, MODE_DEPLOY, MODE_UNDEPLOY)
      */
    protected int getDeploymentMode()
    {
        return m_deploymentMode;
    }


    /** This convenience method is called by public methods in this class. The method
      * is called with true when called from public methods that are valid only during deployment,
      * false when called from undeployment.
      */
    protected void checkInit(boolean inDeployMethod)
        throws IllegalStateException
    {
        // Methods within this class cannot be used unless they've been initialized
        if (!m_initCalled)
        {
            throw new IllegalStateException(DeployResources.getString(DeployResources.DEPLOYER_NOT_INITIALIZED));
        }

        // Check that we're not in undeploy mode for the deploy calls
        if (inDeployMethod && (m_deploymentMode == MODE_UNDEPLOY))
        {
            throw new IllegalStateException(DeployResources.getString(DeployResources.MISUSING_UNDEPLOYER));
        }

        // Check that we're not in deploy mode for undeploy calls
        if (!inDeployMethod && (m_deploymentMode == MODE_DEPLOY))
        {
            throw new IllegalStateException(DeployResources.getString(DeployResources.MISUSING_DEPLOYER));
        }
    }


    /** A utility method to construct a list of resolved EJBLocalRef meta data
      * based on the ejb-ref, ejb-link, beanLink information from the DD and DP documents.
      * Throws an exception if it is not able to resolve an EJB link in the DD.
      *
      * @param ddRootElement - the root of the DD document
      * @param dpRootElement - the root of the DP document
      * @param earEJBRefs - the references from the EAR
      *
      * @return A List of AgMetaData objects representing an EJBLocalRef
      *         The types of the MetaData will be 'EJBLocalRef'
      *
      * @see com.syrorio.srvtools.deploy.AgoEJBReference
      *
      */
    protected ArrayList getResolvedEJBLocalRefs(Element ddRootElement, Element dpRootElement, List earEJBRefs)
        throws AgoDeploymentException
    {
        ArrayList result = new ArrayList();
        Element localRef = dpRootElement.getChild("beanLocalReferenceList");
        HashMap map = new HashMap();

        if (null !=  localRef)
        {
            List list = localRef.getChildren("beanReference");
            int size = list.size();

            for (int i=0; i < size; i++)
            {
                Element e = (Element) list.get(i);
                String s = e.getChildTextTrim("name");
                map.put(s, e.getChildTextTrim("beanLink"));
            }
        }

        boolean mappingFailure = false;
        List list = ddRootElement.getChildren("ejb-local-ref");
        int size = list.size();

        if (size != 0)
        {
            for (int i=0; i < size; i++)
            {
                Element e = (Element) list.get(i);
                String name = e.getChildTextTrim("ejb-ref-name");
                // Removing the entry leaves in the map only the DP references that the DD does not
                // declare; they are added at the end without a type.
                String jndiName = (String) map.remove(name);

                // A beanLink from the DP wins; the ejb-link from the DD is only tried when the DP
                // gives none, and it resolves to the local JNDI name.
                if (Misc.emptyString(jndiName))
                {
                    String link = e.getChildTextTrim("ejb-link");
                    if (!Misc.emptyString(link))
                    {
                        jndiName = resolveEJBReference(earEJBRefs, link, true);
                    }
                }

                if (Misc.emptyString(jndiName))
                {
                    displayError(DeployResources.getIC().buildMessage(DeployResources.UNABLE_RESOLVE_EJB_LOCAL_REF, name, null));
                    mappingFailure = true;
                }
                else
                {
                    AgMetaData md = new AgMetaData("EJBLocalRef");
                    md.setValue("Name", name);
                    md.setValue("Type", e.getChildTextTrim("ejb-ref-type"));
                    md.setValue("EJBLink", jndiName);
                    result.add(md);
                }
            }
        }

        // If there is something left in the map, these were not declared in the DD.
        // Just add them to the resolved list.
        if (0 != map.size())
        {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext())
            {
                AgMetaData md = new AgMetaData("EJBLocalRef");
                String name = (String) iter.next();
                md.setValue("Name", name);
                md.setValue("EJBLink", map.get(name));
                result.add(md);
            }
        }

        // All references are checked first, so every unresolved name is reported before the single
        // failure is thrown.
        if (mappingFailure)
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.UNABLE_RESOLVE_ALL_EJB_LOCAL_REFS));
        }

        return result;
    }


    /** A utility method to construct a Map of resolved EJB reference meta data
      * based on the ejb-ref and ejb-link information from the DD and DP documents.
      * Throws an exception if it is not able to resolve an ejb-link in the DD.
      *
      * @param ddRootElement the root of the DD document
      * @param dpRootElement the root of the DP document
      * @param earEJBRefs the set of EJB References from the EAR (may be null)
      *
      * @return A Map of the format (<RefName>, <RefJNDIName>)
      *    where RefName is "ejb-ref-name" in the ejb-jar.xml and RefJNDIName
      *    is the actual JNDI Name of the EJB component used in the lookup.
      *    This JNDI Name can be obtained either from the DP DD (beanLink) or from
      *    earEJBRefs (depending on "ejb-link" in the ejb-ref)
      *
      * @see com.syrorio.srvtools.deploy.AgoEJBReference
      *
      */
    protected Map createResolvedEJBRefMap(Element ddRootElement, Element dpRootElement, List earEJBRefs)
        throws AgoDeploymentException
    {
        Element dpEJBRefs = dpRootElement.getChild("beanReferenceList");
        HashMap ejbRefDPMap = DeployUtil.getMap(dpEJBRefs, "beanReference", "name", "beanLink");
        HashMap resolvedEJBRefs = new HashMap();
        boolean mappingFailure = false;

        for (Iterator itr = ddRootElement.getChildren("ejb-ref").iterator(); itr.hasNext(); )
        {
            Element ddEJBRef = (Element)itr.next();
            String ejbName = ddEJBRef.getChildText("ejb-ref-name");

            // The explicit EJB link from the DP document, if it exists
            String dpLink = ejbRefDPMap != null ?
                (String)ejbRefDPMap.get(ejbName) : null;

            // An explicit beanLink from the DP takes priority over the ejb-link in the DD, and it
            // is used without checking the EAR's references.
            if (!Misc.emptyString(dpLink))
            {
                // If there is one explicitly, record and move on
                resolvedEJBRefs.put(ejbName, dpLink);
                continue;
            }

            // Check for EJB link in DD, now
            String ddLink = ddEJBRef.getChildText("ejb-link");

            if (Misc.emptyString(ddLink))
            {
                // If there is no EJB link, at all, then complain and then try to proceed
                displayError(DeployResources.getIC().buildMessage(DeployResources.UNABLE_RESOLVE_EJB_REF, ejbName, null));
                mappingFailure = true;
                continue;
            }

            // Without EAR references an ejb-link cannot be resolved, and resolveEJBReference would
            // throw IllegalArgumentException on a null list.
            if (null == earEJBRefs)
            {
                displayError(DeployResources.getIC().buildMessage(DeployResources.UNABLE_RESOLVE_EJB_REF, ejbName, null));
                mappingFailure = true;
                continue;
            }

            // Resolve EJB Link in DD. Complain if we're unable to resolve
            String jndiName = resolveEJBReference(earEJBRefs, ddLink, false);

            if (!Misc.emptyString(jndiName))
            {
                resolvedEJBRefs.put(ejbName, jndiName);
                continue;
            }

            // If we reach here, then we had a failure not accounted for in the above checks
            displayError(DeployResources.getIC().buildMessage(DeployResources.UNABLE_RESOLVE_EJB_REF, ejbName, null));
            mappingFailure = true;
        }

        // Fail if any reference could not be resolved
        if (mappingFailure)
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.UNABLE_RESOLVE_ALL_EJB_REFS));
        }

        return resolvedEJBRefs;
    }


    /** Convenience method for resolving EJB references when doing resolve().
      * Returns null if can't resolve.
      *
      * @param ejbRefs List of AgoEJBReference objects. Must be non-null.
      * @param ejbLink The ejb-link line from the deployment descriptor.
      *   Must be non-null.
      * @param localRef True if we should resolve to local JNDI name, false if
      *   we should resolve to remote JNDI name.
      *
      * @return The JNDI name we resolved to. Null if unable to resolve.
      *
      * @exception AgoDeploymentException Thrown if resolves to more than
      *   one interface.
      */
    protected final String resolveEJBReference(List ejbRefs, String ejbLink, boolean localRef)
        throws AgoDeploymentException
    {
        // Must have deployment information
        checkInit(true);

        if ((ejbLink == null) || (ejbRefs == null))
        {
            throw new IllegalArgumentException();
        }

        // Reference is in format: ../../ejb-jar.jar#ejb-name
        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
        {
            debugMessage("resolveEJBReference: Processing EJB link " + ejbLink);
        }

        // Parse out jarname, ejb name
        StringTokenizer tokenizer = new StringTokenizer(ejbLink, "#");
        int count = tokenizer.countTokens();
        String ejbJar = null, ejbName = null;
        // StringTokenizer drops empty tokens, so "#name" counts as a single token and is treated
        // as a short name, while "a#b#c" is rejected.
        if (count == 1)
        {
            ejbName = tokenizer.nextToken();
        }
        else if (count == 2)
        {
            ejbJar = tokenizer.nextToken();
            ejbName = tokenizer.nextToken();
        }
        else
        {
            throw new IllegalArgumentException();
        }

        // Search through list of external refs for AgoEJBReference objects which match
        String jndiName = null;
        Iterator iter = ejbRefs.iterator();
        while (iter.hasNext())
        {
            AgoEJBReference ref = (AgoEJBReference)iter.next();

            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
            {
                debugMessage("resolveEJBReference: Examining reference: " + ref);
            }

            // Exclude EJB's with different names
            if (!ref.getEJBName().equals(ejbName))
            {
                continue;
            }

            // Process EJB's with long names
            if ((null != ejbJar) && ejbJar.equals(ref.getEJBJarName()))
            {
                // Must also match EJB name
                if (ejbName.equals(ref.getEJBName()))
                {
                    // Door 1: Found match based on standard ejb-link (jar#name scheme)
                    return localRef ?
                           ref.getLocalJNDIName() :
                           ref.getRemoteJNDIName();
                }
            }
            else if (null == ejbJar)
            {
                // Process short names if we don't have a match based on long names
                if (jndiName != null)
                {
                    // If more than one interface matches then throw an exception
                    throw new AgoDeploymentException(DeployResources.getString(DeployResources.AMBIGUOUS_EJB_LINK));
                }

                // Use JNDI name of first match found
                // Door 2: Found one and only match based on short name
                jndiName = localRef ?
                           ref.getLocalJNDIName() :
                           ref.getRemoteJNDIName();
            }
        }

        return jndiName;
    }


    /** Method invoked when processing an exception during undeployment. Handles the exception
      * according to the specified parameters.
      *
      * @param e Exception encountered during undeployment.
      * @param isForced If true, exception is discarded, if false, exception is re-thrown.
      *
      * @exception AgoDeploymentException Thrown if isForced is false.
      */
    protected final void processUndeploymentException(Exception e, boolean isForced)
        throws AgoDeploymentException
    {
        e.printStackTrace();

        // When forced, the exception is only printed and undeployment goes on.
        if (!isForced)
        {
            if (e instanceof AgoDeploymentException)
            {
                throw (AgoDeploymentException)e;
            }
            else
            {
                throw new AgoDeploymentException(e);
            }
        }
    }


    /** Returns the CompileCache that was instantiated as part of the init()
      * call.
      */
    protected CompileCache getCompileCache()
    {
        checkInit(true);
        return m_compileCache;
    }


    /** Creates a class loader to be used during compilation.
      *
      * @param classpath The String classpath to be used in creating the compile class loader.
      * @return A DeployClassLoader consisting of the classpath.
      */
    protected DeployClassLoader getCompileClassLoader(String classpath)
    {
        // A null classpath gives no loader at all, not an empty one.
        if (classpath == null)
            return null;

        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
        {
            debugMessage("getCompileClassLoader(): classpath is " + classpath);
        }

        ArrayList list = new ArrayList();

        // Count up classpath entries
        int size = 0;

        // Separate classpath bits
        String work = classpath;
        int sep = -1;
        // Each entry before a separator is split off. A leading or repeated separator is dropped
        // one character at a time, so "a::b" gives two entries, not an empty one.
        while ((sep = work.indexOf(File.pathSeparatorChar)) != -1)
        {
            // Absorb duplicate separators
            if (sep == 0)
            {
                work = work.substring(1);
                continue;
            }

            if (addPathToLoaderList(list, work.substring(0, sep)))
            {
                size ++;
            }

            // Next pair
            work = work.substring(sep + 1);
        }

        // Final entry
        if ((null != work) && (work.length() > 0) &&
            addPathToLoaderList(list, work))
        {
            size ++;
        }

        // size counts only entries that became URLs, so the array fits the list exactly.
        URL[] urls = (URL[])list.toArray(new URL[size]);

        DeployClassLoader loader = new DeployClassLoader(urls);

        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
        {
            debugMessage("getCompileClassLoader(): Created " + loader);
        }

        // Done
        return loader;
    }


    /** Convenience method for getCompileClassLoader().
      */
    protected boolean addPathToLoaderList(List list, String path)
    {
        // Classpath entry becomes a URL of the format file:path.
        // If the path is a directory, the path must end with a separator.

        // Add trailing slash to directory, if needed
        if (!path.endsWith("/") &&
            !path.endsWith("\\") &&
            !path.endsWith(".jar") &&
            !path.endsWith(".zip"))
        {
            // Doesn't end with slash, so add trailing separator for directories
            File f = new File(path);

            if (f.isDirectory())
            {
                path += File.separator;
            }
        }

        try
        {
            // Add entry
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
            {
                debugMessage("addPathToLoaderList(): Adding " + path);
            }

            list.add(new URL("file:" + path));
            return true;
        }
        catch (MalformedURLException ex)
        {
            // This shouldn't happen
            displayMessage("** bad url");
            return false;
        }
    }


    /** Returns the system classpath used for deployment and codegen. All binary archive names
      * will be appended to this classpath.
      *
      * By default, returns current classpath/bootpath
      */
    protected String getSystemClasspath()
    {
        // return as user classpath if user has set it from command line.
        String userClasspath = m_deployInfo.getUserClasspath();
        // A classpath set by the user replaces the system and boot paths completely.
        if (userClasspath != null)
        {
            return userClasspath;
        }

        // Get classpath
        String classpath = System.getProperty("java.class.path");

        // Get bootstrap classpath
        String bootpath = System.getProperty("sun.boot.class.path");
        if (bootpath != null)
        {
            if (classpath == null)
            {
                classpath = bootpath;
            }
            else
            {
                // Add next to client classes
                classpath = classpath + File.pathSeparator + bootpath;
            }
        }
        else
        {
            // In a 1.2 world, may need to do additional stuff since 1.2 doesn't record
            // sun.boot.class.path
            File corezip = null;

            String javahome = System.getProperty("java.home");
            String javaver = System.getProperty("java.version");

            // Only an exact version string of "1.2" adds rt.jar; any other version without a boot
            // path returns the plain class path.
            if ("1.2".equals(javaver) && (javahome != null))
            {
                // Can assume core classes are in <javahome>/lib/rt.jar
                corezip = new File(javahome, "lib/rt.jar");

                if (classpath == null)
                {
                    classpath = corezip.getAbsolutePath();
                }
                else
                {
                    // Add next to client classes
                    classpath = classpath + File.pathSeparator + corezip.getAbsolutePath();
                }
            }
        }

        return classpath;
    }


    /** Create a classpath string from a list of files or strings. Each object must be a String or a File.
      */
    protected String getClasspathFromList(List classList)
    {
        if ((classList == null) || (classList.size() == 0))
            return "";

        StringBuffer buf = new StringBuffer();
        int count = classList.size();

        for (int i = 0; i < count; i++)
        {
            if (i > 0)
            {
                buf.append(File.pathSeparator);
            }

            Object element = classList.get(i);

            // Elements that are neither String nor File are skipped, but the separator was already
            // added, so an empty entry is left in the path.
            if (element instanceof String)
            {
                buf.append((String)element);
            }
            else if (element instanceof File)
            {
                buf.append(((File)element).getAbsolutePath());
            }
        }

        return buf.toString();
    }


    /** Create a list of classpath strings from classpath string
      */
    protected List getListFromClasspath(String classpath)
    {
        if (classpath == null)
            return null;

        ArrayList list = new ArrayList();
        // Tokenizing drops empty entries, so repeated separators add nothing to the list.
        StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
        while (st.hasMoreTokens())
        {
            list.add(st.nextToken());
        }

        return list;
    }


    /** Returns the baseDirectory
      *
      * @return The baseDirectory File
      */
    protected File getBaseDir()
    {
        return m_baseDirectory;
    }


    /** Sets up the classes directory for this EAR. The directory is configured as a subdirectory
      * of the EAR's base directory.
      */
    protected File setupClassesDir()
    {
        // Set up classes directory in EAR structure
        return new File(getBaseDir(), "classes");
    }


    /** Returns the classes directory for this EAR
      */
    protected final File getClassesDir()
    {
        // Created and made on first use and then cached; setupClassesDir is called at most once
        // per deployer.
        if (null == m_classesDir)
        {
            m_classesDir = setupClassesDir();
            m_classesDir.mkdirs();
        }

        return m_classesDir;
    }


    /** Returns the common Jars path. This does NOT pay attention to
      * individual AgiDeploymentTarget specifics.
      */
    protected String getJarsPath()
    {
        return AGC.getJarsPath();
    }


    /** Returns the common JarObjects path. This does NOT pay attention to
      * individual AgiDeploymentTarget specifics.
      */
    protected String getJarObjectsPath()
    {
        return AGC.getJarObjectsPath();
    }


    /** Returns the name of this deployer's parent, or null if there is no parent.
      */
    protected String getParentName()
    {
        AgiDeployer parent = getParentDeployer();
        if (parent != null)
        {
            return parent.getName();
        }

        return null;
    }


    /** Returns the java.io.URL pointing to the server instance to which this is bound. Throws a
      * MalformedURLException if this cannot be determined.
      * @return a proper deployment URL
      * @exception a MalformedURLException if this cannot be determined.
      */
    protected URL getDeploymentURL()
        throws MalformedURLException
    {
        AgiDeploymentTarget target = m_deployInfo.getDeploymentTarget();

        if (target instanceof AgoSilverServerDeploymentTarget)
        {
            return new URL(target.getTarget());
        }

        throw new MalformedURLException();
    }


    /** Compiles a number of Java source files.
      *
      * @param classpath A string classpath. If using CLASSPATH, be sure to translate the string
      *              into a classpath using #getClasspathFromList() and #getSystemClasspath().
      *              CANNOT BE NULL.
      * @param classesDir Where to save the generated classes. Could be the classes directory.
      *              Must exist. CANNOT BE NULL.
      * @param javaSources Java files to compile - List of String or File objects
      *
      * @return AgoCompilerError[] object, containing compilation errors, if any.
      */
    protected AgoCompilerError[] compileJavaFiles(String classpath, File classesDir, List javaSources)
        throws AgoDeploymentException
    {
        return compileJavaFiles(classpath, classesDir, javaSources, null, false, true, true);
    }


    /** Compiles a number of Java source files.
      *
      * @param classpath A string classpath. If using CLASSPATH, be sure to translate the string
      *              into a classpath using #getClasspathFromList() and #getSystemClasspath().
      *              CANNOT BE NULL.
      * @param classesDir Where to save the generated classes. Could be the classes directory.
      *              Must exist. CANNOT BE NULL.
      * @param javaSources Java files to compile - List of String or File objects
      * @param ifParsing true - Call Parser to do parsing stuff, or false to call Compiler only.
      *
      * @return AgoCompilerError[] object, containing compilation errors, if any.
      */
    protected AgoCompilerError[] compileJavaFiles(String classpath, File classesDir, List javaSources, boolean ifParsing)
        throws AgoDeploymentException
    {
        return compileJavaFiles(classpath, classesDir, javaSources, null, false, true, ifParsing);
    }


    /** Compiles a number of Java source files in one pass, displaying errors.
      *
      * @param classpath A string classpath. If using CLASSPATH, be sure to translate the string
      *              into a classpath using #getClasspathFromList() and #getSystemClasspath().
      *              CANNOT BE NULL.
      * @param classesDir Where to save the generated classes. Could be the classes directory.
      *              Must exist. CANNOT BE NULL.
      * @param javaSources Java files to compile - List of String or File objects
      * @param oneByOne Ignored.
      * @param displayErrors Ignored.
      */
    protected AgoCompilerError[] compileJavaFiles(String classpath, File classesDir,
                                                  List javaSources, boolean oneByOne, boolean displayErrors)
        throws AgoDeploymentException
    {
        return compileJavaFiles(classpath, classesDir, javaSources, null, false, true, true);
    }


    /** Compiles a number of Java source files.
      *
      * @param classpath A string classpath. If using CLASSPATH, be sure to translate the string
      *              into a classpath using #getClasspathFromList() and #getSystemClasspath().
      *              CANNOT BE NULL.
      * @param classesDir Where to save the generated classes. Could be the classes directory.
      *              Must exist. CANNOT BE NULL.
      * @param javaSources Java files to compile - List of String or File objects
      * @param charset Encoding used to generate Java source files
      * @param oneByOne If true, files will be compiled one at a time; if false,
      *     all files will be compiled in one pass.
      * @param displayErrors If true, display compilation errors
      * @param ifParsing true - Call Parser to do parsing stuff, or false to call Compiler only.
      */
    protected AgoCompilerError[] compileJavaFiles(String classpath, File classesDir,
                                                  List javaSources, String charset, boolean oneByOne,
                                                  boolean displayErrors, boolean ifParsing)
        throws AgoDeploymentException
    {
        // Arguments must exist
        if ((classpath == null)  || (classesDir == null) || (javaSources == null))
        {
            throw new IllegalArgumentException();
        }

        // An empty source list returns null, not an empty array, so callers must test for null.
        if (javaSources.size() == 0)
        {
            return null;
        }

        // Build file list into array of File objects
        File[] sourceFiles = new File[javaSources.size()];
        int index = 0;
        // sourceFiles is filled in list order; a single element of another type stops the whole
        // compile before anything is compiled.
        if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM))
        {
            displayMessage("Java compiling the following files:");
        }

        for (Iterator itr = javaSources.iterator(); itr.hasNext(); )
        {
            // Source can be object or filename, so translate into objects
            Object javaFileName = itr.next();
            File javaFile = null;

            // Support both Strings and Files as valid directory specifications
            if (javaFileName instanceof String)
            {
                javaFile = new File((String)javaFileName);
            }
            else if (javaFileName instanceof File)
            {
                javaFile = (File)javaFileName;
            }
            else
            {
                throw new AgoDeploymentException(DeployResources.getIC().buildMessage(DeployResources.INCORRECT_FILE_OBJECT, javaFileName.toString(), null));
            }

            // Debug
            if (!oneByOne && deployDebug(AgiDeployInfo.VERBOSE_LOW))
            {
                displayMessage(javaFile.toString());
            }

            // Add to array
            sourceFiles[index ++] = javaFile;
        }

        // Collects the errors of all one-by-one passes
        ArrayList errorsList = new ArrayList();

        // We will use this class to do our compiles
        AgoClassGenerator cgen = new AgoClassGenerator(getCompileCache());

        if (charset != null)
        {
            cgen.setEncoding(charset);
        }

        int numPasses = 0;

        if (oneByOne)
        {
            // In one-by-one mode every file is compiled on its own and the errors of all passes
            // are gathered; otherwise one pass compiles everything and its errors are returned
            // directly.
            numPasses = sourceFiles.length;
        }
        else
        {
            numPasses = 1;
        }

        // Compile
        AgoCompilerError[] errs = null;

        for (int i = 0; i < numPasses; i++)
        {
            File[] sourceArray = null;

            if (oneByOne)
            {
                sourceArray = new File[] {sourceFiles[i]};
            }
            else
            {
                sourceArray = sourceFiles;
            }

            try
            {
                if (oneByOne && deployDebug(AgiDeployInfo.VERBOSE_MEDIUM))
                    displayMessage("  " + sourceFiles[i].toString());

                if (ifParsing)// Do parsing.
                    errs = cgen.compileJavaFiles(sourceArray, classpath,
                                                 classesDir.getAbsolutePath(), 10);
                else // Do compile only
                    errs = cgen.compileJavaFiles(sourceArray, classpath,
                                                 classesDir.getAbsolutePath(), false,
                                                 10);

                if (displayErrors)
                {
                    displayCompilerErrors(errs);
                }
            }
            catch (Exception ex)
            {
                throw new AgoDeploymentException(ex);
            }

            // Add up the errors
            if (oneByOne && (null != errs))
            {
                int count = errs.length;
                for (int j = 0; j < count; j++)
                {
                    errorsList.add(errs[j]);
                }
            }
        }

        // Debug
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
        {
            int errorCount = 0;

            if ((errorsList != null) && (errorsList.size() > 0))
            {
                errorCount = errorsList.size();
            }
            else if (errs != null)
            {
                errorCount = errs.length;
            }

            if (ifParsing)
            {
                displayMessage("Compiled " + sourceFiles.length + " files. Encountered " + errorCount + " errors.");
            }
            else
            {
                displayMessage("Compiled " + sourceFiles.length + " files. Encountered " +
                               (errorCount > 0?"some":"no") + " errors.");
            }
        }

        // In one-by-one mode the gathered errors are returned, and an error-free run gives an
        // empty array, not null.
        if (oneByOne)
        {
            // Construct list of errors into array and return
            return (AgoCompilerError[])(errorsList.toArray(new AgoCompilerError[errorsList.size()]));
        }

        // Return compilation results
        return errs;
    }


    /** Convenience method --Displays the compiler messages on the screen
      */
    protected void displayCompilerErrors(AgoCompilerError[] errors)
    {
        if (errors == null)
        {
            // There were no errors
            return;
        }

        int count = errors.length;
        for (int i = 0; i < count; i++)
        {
            displayMessage("Error: " + errors[i].m_faultyJavaFileName + "(" + errors[i].m_line + "): " + errors[i].m_errorMessage);
        }
    }


    /** This is a static utility method that returns a List of java.lang.Class's corresponding to
      * EJB interfaces found in the specified classpath.
      *
      * @return List of java.lang.Class objects.
      */
    private static List searchClasspathForEJBInterfaces(String classpath, ClassLoader loader, boolean verbose)
        throws AgoDeploymentException
    {
        // Set up finder for this classpath
        AgoEJBInterfaceFinder finder = new AgoEJBInterfaceFinder(loader, verbose);
        try
        {
            StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
            while(st.hasMoreTokens())
            {
                String entryName = st.nextToken();

                File entry = new File(entryName);
                // Missing classpath entries are skipped quietly; a name ending in .jar or .zip is
                // read as an archive and anything else as a directory.
                if (!entry.exists())
                {
                    // Skip missing path entries
                    continue;
                }

                // Have real file of some type
                if (entryName.endsWith(".jar") || entryName.endsWith(".zip"))
                {
                    finder.addJarFile(entry);
                }
                else
                {
                    finder.addDirectory(entry);
                }
            }

            // Get list
            return finder.getInterfaces();
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.ERROR_SEARCHING_EJBCLIENT_CP), ex);
        }
    }


    /** Returns a List of all EJB interfaces corresponding to ejb-ref entries in the specified
      * deployment descriptor.
      *
      * @param ddRootElement deployment descriptor document root
      *
      * @return List of java.lang.Class objects.
      */
    public static List getDeclaredEJBInterfaces(Element ddRootElement, ClassLoader loader, boolean isEJBDD)
        throws AgoDeploymentException
    {
        if ((ddRootElement == null) || (loader == null))
        {
            throw new IllegalArgumentException();
        }

        // Get references
        List ejbRefs = null;

        if (isEJBDD)
        {
            // This is ejb-jar.xml. Search ejb-ref elements at any depth.
            ejbRefs = JDOMUtil.findChildren(ddRootElement, "ejb-ref", true);
        }
        else
        {
            // Only direct children of the root.
            ejbRefs = ddRootElement.getChildren("ejb-ref");
        }

        // No ejb-ref elements gives a new empty list, never null.
        if ((ejbRefs == null) || (ejbRefs.size() == 0))
        {
            return new ArrayList();
        }

        // Go through the list of ejb-refs
        ArrayList interfaceList = new ArrayList(ejbRefs.size() * 2);
        int count = ejbRefs.size();
        for (int i = 0; i < count; i++)
        {
            Element ejbRef = (Element)ejbRefs.get(i);
            String home = ejbRef.getChildTextTrim("home");
            String remote = ejbRef.getChildTextTrim("remote");

            // Check attributes
            if ((home == null) || (remote == null))
            {
                throw new AgoDeploymentException(DeployResources.getString(DeployResources.MISSING_INTERFACES_IN_EJB_REF));
            }

            // A class that cannot be loaded is left out with a warning instead of failing the
            // deployment.
            Class homeClass = loadInterfaceClass(home, loader);
            if (homeClass != null)
            {
                interfaceList.add(homeClass);
            }

            Class remoteClass = loadInterfaceClass(remote, loader);
            if (remoteClass != null)
            {
                interfaceList.add(remoteClass);
            }
        }

        return interfaceList;
    }


    /** Convenience method to load an EJB interface from a class loader.
      */
    private static final Class loadInterfaceClass(String className, ClassLoader loader)
    throws AgoDeploymentException
    {
        try
        {
            // Return class
            return loader.loadClass(className);
        }
        catch (ClassNotFoundException ex)
        {
            // The warning goes to standard output, not to the message display.
            System.out.println("Warning: The class, " + className + ", declared in an ejb-ref could not " +
                               "be loaded.");
            return null;
        }
    }


    /** Generates Java source code to allow client-side access to EJB's found in the deployment classpath.
      * Child deployers delegate to their parents, so detection and generation happen in the
      * root deployer only.
      *
      * @param declaredInterfaceList List of java.lang.Class objects containing explicitly declared EJB interfaces.
      * @param classpath The classpath to search for EJB's.
      * @param sourcesDir Top-level sources directory. Generated files will be written under this directory.
      * @param javaList Generated java source files will be added to this list.
      * @param loader The class loader to be used.
      * @param classesDir The destination directory for stub and skel classes.
      *
      * @exception AgoDeploymentException Error during generation
      */
    protected void generateStubs(List declaredInterfaceList, String classpath, File sourcesDir,
                                 List javaList, ClassLoader loader, File classesDir)
        throws AgoDeploymentException
    {
        // Propagate request to the root
        if (null != m_parentDeployer)
        {
            ((AgoDeployer)m_parentDeployer).generateStubs(declaredInterfaceList, classpath, sourcesDir,
                                                          javaList, loader, classesDir);
            return;
        }

        // Search classpath for EJB interfaces
        List interfaceClasses = searchClasspathForEJBInterfaces(classpath, loader, deployDebug(AgiDeployInfo.VERBOSE_DEBUG));

        if (interfaceClasses != null)
        {
            // Debug
            if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            {
                displayMessage("List of discovered EJB reference interfaces in the archive " +
                               getDisplayName() + " is:\n" + interfaceClasses);
            }
        }

        // Add declared interfaces to interface list
        interfaceClasses.addAll(declaredInterfaceList);

        // Give up if no interfaces found
        if ((interfaceClasses == null) || (interfaceClasses.size() == 0))
        {
            return;
        }

        // The interface list is valid. Proceed with stub generation.
        // Check arguments
        if ((sourcesDir == null) || (javaList == null))
        {
            throw new IllegalArgumentException();
        }

        // Set up parameters required for stub + skel compilation
        Hashtable params = new Hashtable();

        // Place to save generated source files
        params.put("d", sourcesDir.getAbsolutePath());

        // Since we are using a different class loader, need to switch the current context class loader
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();

        Vector generatedFiles = new Vector();
        try
        {
            // Use the passed in class loader
            Thread.currentThread().setContextClassLoader(loader);

            // Get the compiler to compile & generate
            CodeGenerator generator = (CodeGenerator)loader.loadClass(rmi2iiopCodeGenerator).newInstance();
            Main main = new Main();
            boolean result = false;

            // Get a compiler set up
            int count = interfaceClasses.size();
            for (int i = 0; i < count; i++)
            {
                Class cls = (Class)interfaceClasses.get(i);

                // Generate stubs for this class
                if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
                {
                    displayMessage("  " + cls.getName());
                }

                // Generate Java code to sources dir
                result = Main.compile(cls, generator, params, generatedFiles);

                if (!result)
                {
                    // were unable to process class so complain
                    throw new AgoDeploymentException(DeployResources.getIC().buildMessage(DeployResources.ERROR_COMPILING_STUBS,
                                                           cls.getName(), null));
                }
            }
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(ex);
        }
        finally
        {
            // Reset to the previous class loader
            Thread.currentThread().setContextClassLoader(savedLoader);
        }

        // Result is true. Set up output list
        Enumeration enumeration = generatedFiles.elements();
        while (enumeration.hasMoreElements())
        {
            Object element = enumeration.nextElement();
            javaList.add(element);
        }

        // Done
        return;
    }


    /** Utility method to construct J2EEResEnvRef meta data
      * based on the resource-env-ref and resourceJNDIName information
      * from the DD and DP documents. Throws an exception if it is not
      * able to resolve the references correctly.
      *
      * @param ddRefList resource-env-ref elements of the DD document
      * @param dpRefList reference elements of the DP document
      *
      * @return AgMetaData with a J2EEResEnvRef child per reference. Can be null.
      */
    protected final AgMetaData getResourceEnvRefs(List ddRefList, List dpRefList)
        throws AgoDeploymentException
    {
        if ((null == ddRefList) && (null == dpRefList))
        {
            return null;
        }

        if ((null == ddRefList) && (null != dpRefList))
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.RES_ENV_REF_MISMATCH));
        }

        if ((null != ddRefList) && (null == dpRefList))
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.RES_ENV_REF_MISMATCH));
        }

        // Both lists must have the same length and every DD reference must match a DP entry by
        // name. An unmatched DP entry can still pass this check when another DD name matches
        // twice.
        if (ddRefList.size() != dpRefList.size())
        {
            throw new AgoDeploymentException(DeployResources.getString(DeployResources.RES_ENV_REF_MISMATCH));
        }

        if (ddRefList.size() == 0)
        {
            return null;
        }

        AgMetaData resRefMeta = new AgMetaData("J2EEResEnvRefs");

        // Match the resource-env-refs from the ejb/web.xml
        // with the refs from the DP xml
        for (Iterator ddIter = ddRefList.iterator(); ddIter.hasNext(); )
        {
            Element ddRef       = (Element)ddIter.next();
            String  ddRefName   = ddRef.getChildTextTrim("resource-env-ref-name");
            String  ddRefType   = ddRef.getChildTextTrim("resource-env-ref-type");

            boolean foundMatch = false;
            for (Iterator dpIter = dpRefList.iterator(); dpIter.hasNext(); )
            {
                Element dpRef       = (Element)dpIter.next();
                String  dpRefName   = dpRef.getChildTextTrim("name");

                // Every DP entry with the same name adds a child, so duplicate names in the DP
                // give duplicate J2EEResEnvRef entries.
                if (ddRefName.equals(dpRefName))
                {
                    String jndiName  = dpRef.getChildTextTrim("resourceJNDIName");
                    foundMatch = true;

                    // Build the meta data
                    AgMetaData resRefEntryRunMeta = resRefMeta.addChild();
                    resRefEntryRunMeta.setType("J2EEResEnvRef");
                    resRefEntryRunMeta.setValue("Name", ddRefName);
                    resRefEntryRunMeta.setValue("Type", ddRefType);
                    resRefEntryRunMeta.setValue("jndi-name", jndiName);
                }
            }

            if (!foundMatch)
            {
                throw new AgoDeploymentException(DeployResources.getString(DeployResources.RES_ENV_REF_MISMATCH));
            }
        }
        return resRefMeta;
    }


    /** Returns the display which can be used for output.
      */
    protected AgiMessageDisplay getDisplay()
    {
        return m_display;
    }


    /** Convenience method for determining whether to display extended deploy messages.
      */
    protected boolean deployDebug(int level)
    {
        if (null != getDeployInfo())
        {
            return (getDeployInfo().getVerboseLevel() >= level);
        }
        else if (null != getUndeployInfo())
        {
            return (getUndeployInfo().getVerboseLevel() >= level);
        }

        // Before either init the deploy and undeploy info are both null, so all debug output is
        // on.
        return true;
    }


    /** Convenience method for determining whether to display extended undeploy messages.
      */
    protected boolean undeployDebug(int level)
    {
        // Fails with a NullPointerException unless init for undeployment has run.
        return (getUndeployInfo().getVerboseLevel() >= level);
    }


    /** Convenience method for building deployment messages
      */
    protected String buildMessage(int messageID)
    {
        return m_ic.getString(messageID);
    }


    /** Convenience method for building deployment messages
      */
    protected String buildMessage(int messageID, String arg1)
    {
        return m_ic.buildMessage(messageID, arg1, null);
    }


    /** Convenience method for building deployment messages
      */
    protected String buildMessage(int messageID, String arg1, String arg2)
    {
        return m_ic.buildMessage(messageID, arg1, arg2);
    }


    /** Convenience method for building deployment messages
      */
    protected String buildMessage(int messageID, String[] args)
    {
        return m_ic.buildMessage(messageID, args);
    }


    /** Convenience method for displaying error text in deploy
      */
    protected void displayError(String error)
    {
        m_display.displayError("Error: " + error);
    }


    /** Convenience method for displaying warning text in deploy
      */
    public void displayWarning(String warning)
    {
        m_display.displayWarning("Warning: " + warning);
    }


    /** Convenience method for displaying plain text in deploy
      */
    protected void displayMessage(String message)
    {
        m_display.displayMessage(message);
    }


    /** Convenience method for debugging, prepends deployed name.
      */
    protected void debugMessage(String message)
    {
        m_display.displayMessage("[" + getDeployedName() + "] " + message);
    }
}
