package com.syrorio.srvtools.deploy.car;

import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.MessageHeader;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;
import com.syrorio.srvtools.deploy.DeployResources;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.JarCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Deployer for CAR (client JAR) files.
 *
 */
public class AgoCARDeployer extends AgoDeployer {
    //
    private File m_explodedCarDir   = null;
    //
    private String m_earClasspath  = null;
    private ClassLoader m_earClassLoader = null;
    //
    private Document m_ddDocument = null;
    private Element  m_ddRootElement = null;
    //
    private Document m_dpDocument = null;
    private Element  m_dpRootElement  = null;
    private List     m_javaList = null;
    private List     m_earEJBRefs = null;
    private AgMetaData   m_runtimeMeta  = null;
    private String       m_baseName;

    // Cache of data for performance:
    private String m_displayName  = null;

    // Only package the jars; set to false once resolve has run.
    private boolean m_packageOnly = true;

    static private final String MAIN_CLASS_ENTRY  = "Main-Class";
    protected static final String RUNTIME_DESCRIPTOR = "META-INF/runtime-descriptor.xml";

    public AgoCARDeployer( AgiMessageDisplay display,
        AgiDeployer parentDeployer) {

        super( CARResources.getIC(), display, parentDeployer);
    }

    /*
     * Call super to init the target then parse and validate the dd and dp.
     *
     * Note: make sure the deploymnetMode is set before call this method.
     */
    public void init( AgiDeployInfo deployInfo )
        throws AgoDeploymentException {

        super.init( deployInfo);

        // Get and parse the deployment plan first, since the deployment descriptor needs it.
        parseDeploymentPlan();


        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Initializing CAR deployer " + getDisplayName());

        File ddFile = null;

        // Parsing and validating the application-client.xml file
        ddFile = deployInfo.getAltDeploymentDescriptor();
        if ( ddFile == null) {
            // By default, META-INF/application-client.xml in the exploded directory is used,
            // unless an alternate descriptor was given.
            ddFile = new File( getExplodedDir(), "META-INF/application-client.xml");
        }

        Document ddDocument = DeployUtil.parseXMLFile( ddFile, !getDeployInfo().skipXMLValidation());

        if ( ddDocument == null) {
            throw new AgoDeploymentException( CARResources.getString( CARResources.DD_NOT_FOUND),
                getDisplayName());
        }

        m_ddRootElement = ddDocument.getRootElement();
        if ( !m_ddRootElement.getName().equalsIgnoreCase("application-client")) {
            throw new AgoDeploymentException( CARResources.getString( CARResources.DD_ROOT_NODE_INCORRECT),
                getDisplayName());
        }

        // getDeployedName reads m_dpRootElement, so this check must come after
        // parseDeploymentPlan.
        if ( !ifPermitDeploy( getJarObjectsPath() + getDeployedName()))
            throw new AgoDeploymentException(
                DeployResources.getIC().buildMessage( DeployResources.ERROR_OBJECT_ALREADY_EXIST, getDeployedName(), null),
                getDisplayName());

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage( "The deployment descriptor for the CAR " +
                getDisplayName() + " is ");
            JDOMUtil.dumpElement( m_ddRootElement);
            displayMessage( "The deployment plan for the CAR " +
                getDisplayName() + " is ");
            JDOMUtil.dumpElement( m_dpRootElement);
        }

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished initializing CAR deployer " + getDisplayName());
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                  //
    //                  Commands for the phases                         //
    //                                                                  //
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the compilation classpath (with the exploded dir added),
     * without the system classpath.
     */
    public String getClasspath() {
        return getCompileClasspath( false /* not adding system classpath */);
    }

    /**
     * Accepts the classpath from the parent EAR.
     */
    public void setClasspath( String classpath) {
        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "EAR classpath handed to " + getDisplayName() + " deployer is: " + classpath);
        m_earClasspath = classpath;
    }

    public void setClassLoader (ClassLoader cl)
    {
        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "EAR classloader handed to " + getDisplayName() + " deployer is: " + cl);
        m_earClassLoader = cl;
    }

    /**
     * Validate the various deployment descriptor entries.
     */
    public void validate()
        throws AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Entering validate in CAR deployer for " + getDisplayName());

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished validate in CAR deployer for " + getDisplayName());
    }

    /**
     * Resolve the proper JNDI. Get back the list of EJB JNDI names and
     * ejb-links and save it so that we may process dd ejb-refs that only have links.
     *
     */
    public void resolve( List earEJBRefs, Map roleMap) throws AgoDeploymentException {

        if (deployDebug (AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage ("Entering resolve in CAR deployer for " + getDisplayName());
        }

        // Once resolve has run, createDeploymentObjects also builds the runtime descriptor, and
        // deploy uploads the deployed object as well as the jar.
        m_packageOnly = false; // if want to resolve must build proxy

        m_earEJBRefs = earEJBRefs;

        if (deployDebug (AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Finished resolve in CAR deployer for " + getDisplayName());
        }
    }

    /**
     * Generate the stubs for the declared EJB interfaces.
     */
    public void codegen()
        throws AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Entering code generation step in CAR deployer for " + getDisplayName());

        // Collects the generated java source files, which are compiled later.
        m_javaList = new ArrayList();

        // A classpath handed in by the parent EAR replaces the one built from the exploded
        // directory. The same applies to the class loader.
        String classpath = m_earClasspath;
        if ( null == classpath)
            classpath = getCompileClasspath( false /* not add system classpath */);
        ClassLoader cl = m_earClassLoader;
        if (cl == null) cl = getCompileClassLoader (classpath);

        File sourcesDir = getSourcesDir();
        if (!sourcesDir.exists())
            sourcesDir.mkdirs();

        List declaredInterfaceList = getDeclaredEJBInterfaces( m_ddRootElement, cl, false);
        generateStubs( declaredInterfaceList, classpath, sourcesDir, m_javaList, cl, getClassesDir());

        if ( deployDebug( AgiDeployInfo.VERBOSE_MEDIUM))
            displayMessage( "Finished Running the RMI2IIOP compiler on EJB interfaces in CAR deployer for " + getDisplayName());

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished code generation step in CAR deployer for " + getDisplayName());
    }

    public void generateStubs()
        throws AgoDeploymentException
    {
        String classpath = m_earClasspath;
        if ( null == classpath)
            classpath = getCompileClasspath( false  /* not add system classpath */);
        generateStubs( classpath, getClassesDir());
    }

    /**
     * Compile the generated Java files
     */
    public void compile()
        throws AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Entering Java compilation step in CAR deployer for " + getDisplayName());

        String classpath = m_earClasspath;
        if ( null == classpath)
            classpath = getCompileClasspath( true  /* add system classpath */);

        // The system classpath is appended again even when the fallback already included it, so it
        // may appear twice.
        classpath = classpath + File.pathSeparator + getSystemClasspath();

        if ( deployDebug( AgiDeployInfo.VERBOSE_MEDIUM))
            displayMessage( "Beginning Java compilation in CAR " + getDisplayName());

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage( "Classpath for Java compilation in CAR " +
                getDisplayName() + " is: " + classpath);
            displayMessage( "List of generated EJB stubs to be Java compiled in CAR " +
                getDisplayName() + " is: " + m_javaList);
        }

        File classesDir = getClassesDir();

        AgoCompilerError[] errors = compileJavaFiles( classpath, classesDir, m_javaList);

        // Any non-null error array fails the step, even an empty one.
        if ( null != errors) {
            throw new AgoDeploymentException(
                CARResources.getString( CARResources.COMPILATION_FAILED),
                getDisplayName());
        }

        if ( deployDebug( AgiDeployInfo.VERBOSE_MEDIUM))
            displayMessage( "Finished Java compilation step in CAR deployer for " + getDisplayName());
    }

    /**
     * Process the deployment descriptor and deployment plan, along with all other
     * job data, to create the deployment objects for upload to the target
     * server.
     */
    public void createDeploymentObjects()
        throws AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Entering the 'create deployment objects' step in CAR deployer for " + getDisplayName());

        // A package-only run builds and uploads only the client jar, with no runtime descriptor or
        // metadata.
        if ( ! m_packageOnly) { // create server dd only if post resolve
            // Now build up the runtime dtd from the dd
            Element rtRootElement = buildRuntimeDescriptor();

            // Now save the runtime dd to the file system
            saveRuntimeDescriptor( rtRootElement);

            // build the runtime meta data object
            m_runtimeMeta   = buildRuntimeMetaData();
        }
        // Finally, build the array of jar archives for the server
        buildServerJars();

        if (deployDebug (AgiDeployInfo.VERBOSE_HIGH))
            displayMessage ("Finished the 'create deployment objects' step in CAR deployer for " + getDisplayName());
    }

    /***************************************************************************
     * Deploy (upload) the data files to the server
     **************************************************************************/
    public void deploy()
        throws com.syrorio.srvtools.deploy.AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_LOW))
            displayMessage( "Beginning deployment to the server for the CAR " + getDisplayName());
        try {
            if ( deployDebug( AgiDeployInfo.VERBOSE_MEDIUM)) {
                displayMessage( "Uploading the following deployment files to the server for the CAR " +
                    getDisplayName() + ":");
            }
            else if ( deployDebug( AgiDeployInfo.VERBOSE_LOW)) {
                displayMessage( "Uploading deployment files to the server for the CAR " +
                    getDisplayName());
            }

            // The jar is uploaded before the deployed object. When the CAR is standalone, a target
            // error after each upload stops the deployment.
            uploadServerJars();

            // If standalone and the server throws an exception, we need to tell
            // the user.
            if ( standalone()) {
                Exception ex = m_deploymentTarget.getDeploymentException();
                if ( ex != null) {
                        throw new AgoDeploymentException( "Upload of JAR files to the server failed",
                            ex,
                            getDisplayName());
                }
            }

            // Now tell the server about the deployment
            if ( deployDebug( AgiDeployInfo.VERBOSE_LOW))
                displayMessage( "Uploading deployment data for the CAR " + getDisplayName());
            if (! m_packageOnly) // if not package only
                uploadServerDeployedObject();

            // If standalone and the server throws an exception, we need to tell
            // the user.
            if ( standalone()) {
                Exception ex = m_deploymentTarget.getDeploymentException();
                if ( ex != null) {
                        throw new AgoDeploymentException( "Upload of deployment data to the server failed.",
                            ex,
                            getDisplayName());
                }
            }
        }
        catch ( java.lang.Exception ex) {
            throw new com.syrorio.srvtools.deploy.AgoDeploymentException( ex);
        }
        if ( deployDebug( AgiDeployInfo.VERBOSE_LOW) )
            displayMessage( "Completed deployment to the server for the CAR " + getDisplayName());
    }

    /**
     * Remove all compile/deploy time by-products from a failed deployment,
     * then remove the deployment from the server.
     **/
    public void cleanup() {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Beginning deployment removal for the CAR " + getDisplayName());

        super.cleanup();
        // The server-side removal runs unforced. Its boolean result is ignored here.
        cleanup( false);

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished deployment removal for the CAR " + getDisplayName());
    }

    /**
     * Remove the application from the server using a CAR undeployer.
     */
    public boolean cleanup( boolean ifForced) {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Beginning deployment removal for the CAR " + getDisplayName());

        AgoCARUndeployer undeployer = new AgoCARUndeployer( m_display, getParentDeployer());

        try {
            AgoUndeployInfo undeployInfo = new AgoUndeployInfo( getDeployInfo().getDeploymentTarget(),
                getDeployedName(), getDeployInfo().getVerboseLevel(), ifForced);
            undeployer.init( undeployInfo);
        } catch ( AgoDeploymentException e) {
            if (deployDebug (AgiDeployInfo.VERBOSE_LOW))
                displayError( "Having exception when initializing undeployer for CAR " + getDisplayName());
            if (deployDebug (AgiDeployInfo.VERBOSE_HIGH))
                e.printStackTrace();
            // A failure is reported by returning false instead of throwing, so cleanup can
            // continue.
            return false;
        }
        try {
            undeployer.undeploy();
        } catch ( AgoDeploymentException e) {
            if (deployDebug (AgiDeployInfo.VERBOSE_LOW))
                displayError( "Having exception when undeployer doing undeploy for CAR " + getDisplayName());
            if (deployDebug (AgiDeployInfo.VERBOSE_HIGH))
                e.printStackTrace();
            return false;
        }

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished deployment removal for the CAR " + getDisplayName());

        return true;
    }

///////////////////////////////////////////////////////////////////////
//                                                                   //
//                    Deployment specific methods                    //
//                                                                   //
///////////////////////////////////////////////////////////////////////

    /**
     * Parse the deployment plan and cache the carJar root element.
     */
    private void parseDeploymentPlan() throws AgoDeploymentException {

        // Parsing is done once. A second init keeps the cached carJar element.
        if ( m_dpRootElement != null)
            return;

        // See if a DOM has been specified, otherwise parse the file
        m_dpDocument = getDeployInfo().getDeploymentPlanDocument();

        boolean dpIsFile = false;
        if ( null == m_dpDocument ) {
            File fileDP = getDeployInfo().getDeploymentPlanFile();
            if ( fileDP == null)
            {
                fileDP = new File(getExplodedDir(), "META-INF/appserver.xml");
            }

            m_dpDocument = DeployUtil.parseXMLFile( fileDP, !getDeployInfo().skipXMLValidation() );
            dpIsFile = true;
        }

        // A plan supplied as a document takes precedence over a file. When no plan file is named,
        // META-INF/appserver.xml in the exploded directory is used.
        if ( m_dpDocument == null)
            throw new AgoDeploymentException( CARResources.getString( CARResources.INVALID_OR_MISSING_DP),
                getDisplayName());

        // There will be one <carJar> element to wrap everything...

        m_dpRootElement = m_dpDocument.getRootElement().getChild( "carJar");
    }

    /**
     * Get the deployment directory for the CAR
     */
    private File getExplodedCarDir() throws IOException {

        if ( null != m_explodedCarDir)
            return m_explodedCarDir;
        m_explodedCarDir = getExplodedDir();
        return m_explodedCarDir;
    }

    /**
     * Get the jars directory
     */
    private File getJarsDir() {

        // Put Content Jar files within the base directory
        return new File( getJarsDirName());
    }

    /**
     * Get the jars directory name
     */
    private String getJarsDirName() {

        // Put Content Jar files within the base directory
        return getBaseDir().getAbsolutePath() + File.separator + "jars";
    }

    /**
     * Get the parent name followed by the given separator, or an empty string
     * if there is no parent
     */
    private String getParentString( String separator) {

        // The result is empty for a standalone CAR, so names such as the client jar name carry no
        // parent prefix.
        String parentName = getParentName();
        if ( null != parentName)
            return parentName + separator;
        return "";
    }

    private String getCompileClasspath( boolean addSystemClasspath) {
        ArrayList jarsDirs = new ArrayList();
        jarsDirs.add( getExplodedDir());
        if (deployDebug (AgiDeployInfo.VERBOSE_DEBUG))
            displayMessage ("getCompileClasspath(): Adding " + getExplodedDir() + " to classpath");
        String classpath = getClasspathFromList( jarsDirs);
        if ( addSystemClasspath)
            classpath = classpath + File.pathSeparator + getSystemClasspath();
        return classpath;
    }

    /***************************************************************************
     *
     * Start of methods related to java/ejb stub/skeleton compilation
     *
     **************************************************************************/

    private File getSourcesDir() {
        return new File( getBaseDir(), "sources");
    }

    /**
     * Get the client jar's deployed name (Xyz/Abc/Def or just Def)
     */
    private String getClientJarName( String separator) {

        return getParentString( separator) + getDeployInfo().getDeploymentArchive().getName();
    }

    /**
     * Build up the runtime descriptor
     */
    private Element buildRuntimeDescriptor()
        throws AgoDeploymentException {
        //
        // Merge the deployment plan into the deployment descriptor,
        // then add the main class from the manifest.
        //

        Element updatedDD = mergeDPIntoDD( m_ddRootElement, m_dpRootElement);
        File manifest = new File( getExplodedDir(),
            "META-INF/MANIFEST.MF");
        String mainClass = getMainClass( manifest);
        Element mainClassElement = new Element( "main-class");
        mainClassElement.setText( mainClass);
        updatedDD.addContent( mainClassElement);

        return updatedDD;
    }

    /**
     * Given a revised DD, save it to the file named RUNTIME_DESCRIPTOR
     */
    private void saveRuntimeDescriptor( Element rtRootElement)
        throws AgoDeploymentException {

        File runtimeDescriptor = new File( getExplodedDir(), RUNTIME_DESCRIPTOR);

        // Write the updated dd back out to file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( runtimeDescriptor);
            XMLOutputter outputter = new XMLOutputter();
            outputter.output( rtRootElement, fos);

            if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH)) {
                displayMessage( "--- CAR " + getDisplayName() + " runtime descriptor (" + RUNTIME_DESCRIPTOR + ") ---");
                outputter.output( rtRootElement, System.out);
            }
        }
        catch ( java.lang.Exception ex) {

            if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
                ex.printStackTrace();

            throw new AgoDeploymentException( CARResources.getString( CARResources.ERROR_WRITING_TO_COMPILECACHE), ex,
                getDisplayName());
        }finally {
            if ( fos != null) {
                try {
                    fos.close();
                } catch ( IOException ex) {

                    if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
                        ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Build the runtime metadata object for the deployed client
     */
    private AgMetaData buildRuntimeMetaData() throws AgoDeploymentException {
        AgMetaData carMeta = new AgMetaData( "AgDeployedApplicationClient");

        carMeta.setProperty( "ClientJarName", getClientJarName( "/"));

        // Now set up all the jars used by this deployment
        AgMetaData usesJars = getUsesJars(m_dpRootElement);
        if (usesJars != null)
            carMeta.addChild (usesJars);

        return carMeta;
    }

    /**
     * Get a metadata object with the list of relative jar file names
     *
     * @param m_dpRootElement the root element of the CarJar element in the deployment plan
     * @return AgMetaData containing the relative jar file names
     */
    private AgMetaData getUsesJars( Element m_dpRootElement) throws AgoDeploymentException {

        if (deployDebug( AgiDeployInfo.VERBOSE_DEBUG)) {
            JDOMUtil.dumpElement( m_dpRootElement);
        }

        Element el = m_dpRootElement.getChild("usesJars");
        List jarsList = new ArrayList(); //stores all the relative names

        if (el != null) {
            String strs[] = DeployUtil.getElementChildrenTextAsStringArray (el, "el");

            if (strs != null) {
                for (int i=0; i<strs.length; i++) {
                    // Plan-listed jars are prefixed with the parent name, for example
                    // "MyEar/lib.jar". The client jar and the manifest Class-Path entries follow
                    // in that order.
                    jarsList.add (getParentString("/") + strs[i]);
                }
            }
        }

        // now get the client jar
        jarsList.add( getClientJarName( "/"));

        try {
            // now get the jars from the maifest file
            File manifest = new File( getExplodedDir(), "META-INF/MANIFEST.MF");
            jarsList = addManifestClassPathToUsesJars( jarsList, manifest);
        } catch (Exception ex) {
            throw new AgoDeploymentException(ex);
        }

        AgMetaData meta = new AgMetaData ("usesJars");

        for (int i=0; i<jarsList.size(); i++) {
            AgMetaData cp = new AgMetaData ("el");
            cp.setProperty ("AgXMLValue", (String) jarsList.get(i));
            meta.addChild (cp);
        }

        return meta;
    }


    /**
     * Add the jars named in the manifest class path to the list.
     */
    private List addManifestClassPathToUsesJars(List jarsList, File manifestFile)
      throws IOException {
        String manifestNames[] = null;
        if ((null != manifestFile) && manifestFile.exists()) {
            AgManifest manifest = new AgManifest( manifestFile);
            if ( manifest != null) {
                // if classpath attribute exist in the manifest
                String classpath = manifest.getClasspath();
                if ( classpath != null) {
                    // Manifest Class-Path entries are separated by spaces.
                    manifestNames = StringMisc.split(classpath, " ");
                }
            }

            if (manifestNames != null) {
                if (null == jarsList) {
                    jarsList = new ArrayList();
                }

                for (int i=0, count=manifestNames.length; i<count; i++) {
                    if (deployDebug (AgiDeployInfo.VERBOSE_DEBUG))
                        debugMessage ("Adding " + mangleJarName (manifestNames[i]) + " from manifest");
                    jarsList.add (mangleJarName (manifestNames[i]));
                }
            }

        }

        return jarsList;
    }

    private String mangleJarName (String jarName) {
        if (jarName == null)
            return null;

        String parentName = getParentName();

        if (parentName == null) {
            // Slashes in a manifest path become underscores, for example "lib/a.jar" becomes
            // "lib_a.jar", or "MyEar/lib_a.jar" when there is a parent.
            return (jarName.replace ('/', '_'));
        }else {
            return (parentName + "/" + (jarName.replace ('/', '_')));
        }
    }

/***************************************************************************
 *
 * Start of methods related to DD/DP runtime processing.
 *
 **************************************************************************/

    /**
     * This method is responsible for merging the deployment plan
     * information into the deployment descriptor: environment entries,
     * EJB references, resource references, and resource environment
     * references.
     *
     * Returns the merged deployment decsriptor of the two inputs
     * file/element.
     */
    private Element mergeDPIntoDD( Element dd, Element dp)
        throws AgoDeploymentException {

        // The merge edits dd in place and returns that same element, so m_ddRootElement itself
        // becomes the runtime descriptor.
        if ( dd == null || dp == null) {
            throw new IllegalArgumentException();
        }
        //
        // 1) Handle replacements for environment entries
        //
        Element dpEnvEntryList = dp.getChild( "environmentList");

        if ( dpEnvEntryList != null) {

            List dpEnvEntrys = dpEnvEntryList.getChildren();
            int count = dpEnvEntrys.size();

            for ( int i = 0; i < count; i++) {
                addEnvEntry( dd, (Element) dpEnvEntrys.get( i));
            }
        }

        //
        // 2) Resolve the ejb-link of each EJB reference
        //
        List ddEJBRefs = JDOMUtil.findChildren( dd, "ejb-ref", false);

        if ( ddEJBRefs != null) {
            int count = ddEJBRefs.size();

            for ( int i = 0; i < count; i++) {
                addEJBRef( dp, (Element) ddEJBRefs.get( i));
            }
        }

        //
        // 3) Resolve Resource reference references like EJB
        //
        Element dpResRefList = dp.getChild( "resourceReferenceList");

        if ( dpResRefList != null) {

            List dpResRefs = dpResRefList.getChildren();
            int count = dpResRefs.size();

            for ( int i = 0; i < count; i++) {
                addResRef( dd, (Element) dpResRefs.get( i));
            }
        }

        //
        // 4) Resolve Resource environment references like resource-ref
        //
        Element dpResEnvRefList = dp.getChild( "resourceEnvReferenceList");

        if ( dpResEnvRefList != null) {

            List dpResEnvRefs = dpResEnvRefList.getChildren();
            int count = dpResEnvRefs.size();

            for ( int i = 0; i < count; i++) {
                addResEnvRef( dd, (Element) dpResEnvRefs.get( i));
            }
        }
        return dd;
    }

    /**
     * Add the deployment plan value to the matching env entry contained
     * within the "dd" docuemnt.
     */
    private void addEnvEntry( Element dd, Element dpEnvEntry)
        throws AgoDeploymentException {

        if (( dd == null) || ( dpEnvEntry == null)) {
            throw new IllegalArgumentException();
        }

        List ddEnvEntrys = JDOMUtil.findChildren( dd, "env-entry", false);

        if (( ddEnvEntrys == null) || ( ddEnvEntrys.size() == 0)) {
            displayWarning(
                "The deployment plan environment entry, " +
                    dpEnvEntry.getChildText( "name") +
                    ", does not match any entry in the deployment descriptor.");
            return;
        }

        int count = ddEnvEntrys.size();

        for ( int i = 0; i < count; i++) {
            Element envEntry = (Element) ddEnvEntrys.get( i);

            String name = envEntry.getChildText( "env-entry-name");

            if ( name == null) {
                throw new AgoDeploymentException( CARResources.getString( CARResources.ENV_ENTRY_NOT_FOUND_IN_DD),
                    getDisplayName());
            }

            // Only the first descriptor entry with the same name receives the value. The value
            // element is appended, not replaced, so an existing env-entry-value remains alongside
            // the new one.
            if ( name.equals( dpEnvEntry.getChildText( "name"))) {
                Element envValue = new Element( "env-entry-value");
                envValue.setText( dpEnvEntry.getChildTextTrim( "value"));
                envEntry.addContent( envValue);
                return;
            }
        }
        displayWarning(
            "The deployment plan environment entry, " +
                dpEnvEntry.getChildText( "name") +
                ", does not match any entry in the deployment descriptor.");
    }

    /**
     * Set the ejb-link of the EJB reference, taken from the deployment plan
     * or else resolved from the EAR level EJB references.
     */
    private void addEJBRef( Element dp, Element ddEJBRef)
        throws AgoDeploymentException {

        if ( ddEJBRef == null) {
            throw new IllegalArgumentException();
        }

        List dpEJBRefs = null;
        if ( dp != null) {
            Element dpEJBRefList = dp.getChild( "beanReferenceList");

            if ( dpEJBRefList != null) {

                dpEJBRefs = dpEJBRefList.getChildren();
            }
        }

        if ( null == dpEJBRefs)
            dpEJBRefs = new ArrayList();

        String jndiName = null;
        boolean ifFoundJNDIFromDP = false;
        String dpName = null;
        String dpEjbLink = null;

        String ddName = ddEJBRef.getChildText( "ejb-ref-name");
        String ddEjbLink = ddEJBRef.getChildTextTrim( "ejb-link");

        for ( int i = 0, count = dpEJBRefs.size(); i < count; i++ ) {

            Element dpEjbRef = (Element) dpEJBRefs.get( i);

            dpName = dpEjbRef.getChildText( "name");

            // Assume unique names in both
            if ( dpName == null || !dpName.equals( ddName))
                continue;

            dpEjbLink = dpEjbRef.getChildTextTrim( "beanLink");
            // A matching plan entry must supply a link here or the descriptor must already have an
            // ejb-link. If neither does, the reference cannot be resolved. A non-empty plan
            // beanLink always wins over the descriptor's link.
            if ( Misc.emptyString( ddEjbLink) && Misc.emptyString( dpEjbLink)) {
                throw new AgoDeploymentException(
                    CARResources.getIC().buildMessage( CARResources.NO_LINK_FOR_EJB_REF, dpName, null),
                    getDisplayName());

            } else if ( !Misc.emptyString( dpEjbLink)) {
                jndiName = dpEjbLink;
                ifFoundJNDIFromDP = true;
            }
            // Names are assumed unique, so only the first plan entry with a matching name is
            // considered. Later duplicates are ignored.
            break;
        }

        // Without a plan link, the descriptor's ejb-link is resolved against the EAR-level
        // references saved by resolve(). Before resolve() runs, m_earEJBRefs is still null.
        if ( !ifFoundJNDIFromDP) {
            // There is no ejb-link from the deployment plan, so use the ear level resolve utility
            // to get the ejb-link
            jndiName = resolveEJBReference( m_earEJBRefs, ddEjbLink, false);

            if ( Misc.emptyString( jndiName)) {
                JDOMUtil.dumpElement( ddEJBRef);
                throw new AgoDeploymentException(
                    CARResources.getIC().buildMessage( CARResources.NO_NAME_FOR_EJB_REF, ddName, null),
                    getDisplayName());
            }
        }

        // The resolved JNDI name overwrites any existing ejb-link text. A link element is created
        // when the reference has none.
        Element ddEjbLinkElement = ddEJBRef.getChild( "ejb-link");

        if (ddEjbLinkElement == null) {
            ddEjbLinkElement = new Element ("ejb-link");
            ddEJBRef.addContent (ddEjbLinkElement);
        }

        ddEjbLinkElement.setText( jndiName);
    }

    private void addResRef( Element dd, Element dpResRef)
        throws AgoDeploymentException {

        if ( dd == null || dpResRef == null) {
            throw new IllegalArgumentException();
        }

        List ddResRefs = JDOMUtil.findChildren( dd, "resource-ref", false);

        if ( ( ddResRefs == null) || ( ddResRefs.size() == 0)) {
            displayWarning(
                "The deployment plan resource reference, " +
                    dpResRef.getChildText( "name") +
                    ", does not match any reference in the deployment descriptor.");
            return;
        }

        int count = ddResRefs.size();

        for ( int i = 0; i < count; i++) {

            Element resRef = (Element) ddResRefs.get( i);

            String name = resRef.getChildText( "res-ref-name");

            if ( name == null) {
                throw new AgoDeploymentException( CARResources.getString( CARResources.NO_RES_REF_NAME),
                    getDisplayName());
            }

            // The plan's alternatives are checked in a fixed order: clientDataSource, resourceURL,
            // resourceJNDIName, mailRefProperties. Only the first one present is added to the
            // descriptor.
            if ( name.equals( dpResRef.getChildText( "name"))) {

                Element clientDataSource = dpResRef.getChild( "clientDataSource");
                if ( clientDataSource != null) {
                    Element ddCDS = new Element( "client-data-source");
                    Element jdbcUrl = new Element( "jdbc-url");
                    jdbcUrl.setText( clientDataSource.getChildText( "jdbcURL"));
                    ddCDS.addContent( jdbcUrl);
                    Element jdbcDriver = new Element( "jdbc-driver");
                    jdbcDriver.setText( clientDataSource.getChildText( "jdbcDriver"));
                    ddCDS.addContent( jdbcDriver);
                    Element jdbcUsername = new Element( "jdbc-username");
                    jdbcUsername.setText( clientDataSource.getChildText( "jdbcUsername"));
                    ddCDS.addContent( jdbcUsername);
                    Element jdbcPassword = new Element( "jdbc-password");
                    jdbcPassword.setText( clientDataSource.getChildText( "jdbcPassword"));
                    ddCDS.addContent( jdbcPassword);

                    resRef.addContent( ddCDS);
                    return;
                }

                Element resourceURL = dpResRef.getChild( "resourceURL");
                if ( resourceURL != null){
                    Element ddResUrl = new Element( "resource-url");
                    ddResUrl.setText( resourceURL.getTextTrim());

                    resRef.addContent( ddResUrl);
                    return;
                }

                Element resourceJNDIName = dpResRef.getChild( "resourceJNDIName");
                if ( resourceJNDIName != null) {
                    Element ddResJNDIName = new Element( "resource-jndi-name");
                    ddResJNDIName.setText( resourceJNDIName.getText());

                    resRef.addContent( ddResJNDIName);
                    return;
                }

                Element mailRefProps = dpResRef.getChild( "mailRefProperties");
                if ( mailRefProps != null) {
                    Element ddMailRefProps = new Element( "mail-ref-properties");
                    List mailProps = mailRefProps.getChildren( "el");
                    // When mailRefProperties has no el children, nothing is added to the
                    // descriptor. The method still returns, so no mismatch warning is shown.
                    if ( mailProps != null && mailProps.size() > 0) {
                        for ( int j = 0; j < mailProps.size(); j++) {
                            // Each element is cloned because a JDOM element can have only one
                            // parent, and the plan's elements must stay in the plan document.
                            ddMailRefProps.addContent( (Element) ((Element) mailProps.get( j)).clone());
                        }

                        resRef.addContent( ddMailRefProps);
                    }
                    return;
                }
            }
        }

        displayWarning(
            "The deployment plan resource reference, " +
                dpResRef.getChildText( "name") +
                ", does not match any reference in the deployment descriptor.");
    }

    private void addResEnvRef( Element dd, Element dpResEnvRef)
        throws AgoDeploymentException {

        if ( dd == null || dpResEnvRef == null) {
            throw new IllegalArgumentException();
        }

        List ddResEnvRefs = JDOMUtil.findChildren( dd, "resource-env-ref", false);

        if ( ddResEnvRefs == null || ddResEnvRefs.size() == 0) {
            displayMessage(
                "Warning: The deployment plan resource environment reference, " +
                dpResEnvRef.getChildText( "name") +
                ", does not match any reference in the deployment descriptor.");
            return;
        }

        int count = ddResEnvRefs.size();
        for ( int i = 0; i < count; i++) {

            Element resEnvRef = (Element) ddResEnvRefs.get( i);
            String name = resEnvRef.getChildText( "resource-env-ref-name");

            if ( name == null) {
                throw new AgoDeploymentException( CARResources.getString( CARResources.NO_RES_ENV_REF_NAME),
                    getDisplayName());
            }

            if ( name.equals( dpResEnvRef.getChildText( "name"))) {

                Element jndiName = new Element( "resource-jndi-name");
                jndiName.setText( dpResEnvRef.getChildTextTrim( "resourceJNDIName"));
                resEnvRef.addContent( jndiName);

                return;
            }
        }
        displayWarning(
            "The deployment plan resource environment reference, " +
                dpResEnvRef.getChildText( "name") +
                ", does not match any reference in the deployment descriptor.");
    }

    /**
     * Get the main class from the manifest file
     * Take the Main-Class entry in the manifest file
     * and return the value of it
     */
    private String getMainClass( File manifestFile) throws AgoDeploymentException {

        // Check that the file exists and is not a null reference
        if ((null != manifestFile) && manifestFile.exists()) {
            try {
                AgManifest agManifest = new AgManifest(manifestFile);
                // A constructor never returns null, so this branch cannot run. Read failures
                // surface as exceptions and are wrapped by the catch below.
                if ( agManifest == null) {
                    throw new AgoDeploymentException( CARResources.getString( CARResources.INVALID_MAINFEST),
                        getDisplayName());
                }

                String mainClass = null;
                Iterator iter = agManifest.entries();
                while( iter.hasNext()) {
                    MessageHeader mh = (MessageHeader) iter.next();
                    for(int i=0; i< mh.getKeyValuePairCount(); i++) {
                        // The key match ignores case, so "main-class" or "MAIN-CLASS" are also
                        // accepted. The break only leaves the inner loop, so a Main-Class in a
                        // later manifest section overrides an earlier one.
                        if (mh.getKey(i).equalsIgnoreCase(MAIN_CLASS_ENTRY)) {
                            mainClass = mh.getValue(i);
                            break;
                        }
                    }
                }

                // A manifest with no Main-Class entry yields null here rather than an error.
                // buildRuntimeDescriptor then writes an empty main-class element.
                if ( mainClass == null) {
                    return null;
                }

                //check to see if there is a .class extension on the end
                //if so remove it.
                int index = mainClass.indexOf(".class", (mainClass.length() - ".class".length()));
                if (index != -1) {
                     mainClass = mainClass.substring(0, index);
                }

                return mainClass;

            } catch (Exception ex) {
                throw new AgoDeploymentException( CARResources.getString( CARResources.NO_MAINCLASS_IN_MANIFEST),
                    ex,
                    getDisplayName());
            }
        }
        // This is reached only when the manifest file is null or does not exist. A missing
        // manifest is fatal for the runtime descriptor.
        throw new AgoDeploymentException( CARResources.getString( CARResources.MISSING_MANIFEST),
            getDisplayName());

    }

/***************************************************************************
 *
 * Start of methods related to jar file deployment to the server
 *
 **************************************************************************/

    /**
     * Build all the jars needed for deployment into the server.
     */
    private void buildServerJars()
        throws AgoDeploymentException {

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Building JAR files for deployment to server in CAR " + getDisplayName());

        String jarsDirName = getJarsDirName();

        // Make the directory that will contain the next batch of jars
        File jarsDir = new File( getJarsDir(), getParentString( File.separator));
        if ( jarsDir.exists())
            FileUtil.rm( jarsDir);
        jarsDir.mkdirs();

        JarCreator jarc = null;
        try {
            // Create a jar file from the deployment archive.  Bail if empty.
            jarc = new JarCreator( jarsDirName + File.separator +
                getClientJarName( File.separator));

            // Add all files in explode carDir to the jar file
            jarc.addFile( getExplodedCarDir(), (String) null, "*", false);

            // Add the compiled classes
            jarc.addFile( getClassesDir(), null, null, false);

            // The jar is closed, and so written, only when something was added. An empty archive
            // leaves no file, and uploadServerJars would then fail with FileNotFoundException.
            if ( jarc != null && !jarc.ifEmpty()) {

                if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
                    displayMessage( buildMessage( CARResources.STR_FILE_ARG, jarsDirName + getClientJarName( File.separator)) +
                        " in CAR " + getDisplayName());
                jarc.close();
            }
        }
        catch ( java.lang.Exception ex) {
            throw new AgoDeploymentException( ex, getDisplayName());
        }

        if ( deployDebug( AgiDeployInfo.VERBOSE_HIGH))
            displayMessage( "Finished building JAR files for deployment to server in CAR " + getDisplayName());
    }

    /**
     * Upload the client jar file to the server
     */
    private void uploadServerJars() throws AgoDeploymentException {

        AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
        FileInputStream fis  = null;
        File jarsDir = getJarsDir();

        // Upload the new or changed jar files
        try {
            // The input stream is never closed here, so closing it is left to the target's deploy
            // call.
            fis = new FileInputStream( new File( jarsDir, getClientJarName( File.separator)));

            if ( deployDebug( AgiDeployInfo.VERBOSE_MEDIUM)) {
                displayMessage( getJarsPath() + getClientJarName( "/"));
            }

            target.deploy( getJarsPath() + getClientJarName( "/"), fis, "application/x-jar-file");
        } catch ( FileNotFoundException ex) {
            throw new AgoDeploymentException( ex, getDisplayName());
        }
    }

    /***************************************************************************
     *
     * Upload the deployed object to the server
     *
     **************************************************************************/
    private void uploadServerDeployedObject()
        throws com.syrorio.srvtools.deploy.AgoDeploymentException {

        // Upload the deployed object
        AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
        String serverLoc = getJarObjectsPath() + getDeployedName();

        target.deploy( serverLoc, m_runtimeMeta, getMimeType());
    }

    /**
     * Get the MIME type for the resource
     */
    private String getMimeType() {

        // The subtype is set to CAR, and resource-class names the server-side class that reads the
        // uploaded metadata.
        String contentType = "text/x-silver-deployed-obj";
        contentType =
            ContentType.setSubtype( contentType, "CAR");

        // Add the java class for the resource serializable class
        contentType = contentType + ";" +
            "resource-class" + "=com.syrorio.srv.resources.AgCarResource";

        return contentType;
    }

/***************************************************************************
 *
 * This section contains accessor methods that return various naming
 * conventions that are dependant upon the processing mode.
 *
 **************************************************************************/

    public String getDeployedName() {

        // Deployed name, such as A/B/C
        String name = null;
        // Mode 1 takes the name from the alternate location, then the plan's deployAs, then the
        // archive file name. Mode 2 takes it from the undeploy info, and any other mode is
        // rejected.
        if ( getDeploymentMode() == MODE_DEPLOY) {
            name = ((AgoCARDeployInfo) getDeployInfo()).getAltLocation();
            if ( null == name)
                name = m_dpRootElement.getChildTextTrim( "deployAs");
            if ( null == name)
                name = getDeployInfo().getDeploymentArchive().getName();
        } else if ( getDeploymentMode() == MODE_UNDEPLOY) {
            name = getUndeployInfo().getDeploymentName();
        } else
            throw new IllegalStateException();

        if ( name == null)
            return null;
        // Deployed names may not contain spaces. The message points at deployAs when a parent
        // deployer exists, and at the archive name when the CAR is standalone.
        if ( name.indexOf( " ") != -1) {
            throw new IllegalStateException( "Deployed name shouldn't contain white space. " +
                (( null != getParentDeployer() ) ?
                    "Specify a name without space from deployAs under carJar in DP." :
                    "Change archive name to meet this requirement."));
        }
        return name;
    }

    /**
     * Returns the deployed name.
     */
    public String getName() {
        return getDeployedName();
    }

    public int getDeployerType() {
        // This type code identifies the deployer as a CAR deployer.
        return 1;
    }

    /**
     * Does nothing for a CAR.
     * @throws AgoDeploymentException
     */
    public void undeploy() throws AgoDeploymentException {
    }

    /**
     * Get the display name for this deployer
     */
    protected String getDisplayName() {

        if ( m_displayName != null)
            return m_displayName;

        String archiveName = getDeployInfo().getDeploymentArchive().getName();
        String deployName = getDeployedName();
        String displayName = null;

        // The result is cached on the first call. Because this calls getDeployedName, it must not
        // be called before the deployment plan has been parsed in mode 1.
        if ( archiveName.equals( deployName))
            displayName = archiveName;
        else
            displayName = deployName + "(" + archiveName + ")";

        m_displayName = displayName;
        return m_displayName;
    }
}
