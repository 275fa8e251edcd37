/*
 * Deploys one EJB archive by taking it through the base deployer's lifecycle. init parses the
 * deployment plan and ejb-jar.xml. validate starts a validator thread and a resolver. resolve
 * fills bean metadata and patches unresolved ejb-link references. codegen and compile generate and
 * build Java sources, createDeploymentObjects writes the runtime metadata and the server jars, and
 * deploy uploads jars first and metadata second. The parsed documents, metadata, generated file
 * list and any classpath or class loader from an enclosing deployer live in fields, so the phases
 * must run in order: init, validate, resolve, codegen, compile, createDeploymentObjects, deploy.
 * undeploy and cleanup remove what deploy uploaded, using the jar names recorded in the metadata.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgiUndeployInfo;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployResources;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.JarCreator;
import com.syrorio.srvtools.deploy.ejb.validator.AgoEJBValidator;
import com.syrorio.srvtools.deploy.ejb.validator.AgoValidatorResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class deploys an EJB
 * 
 */
public class AgoEJBDeployer extends AgoDeployer {

    // The constant defined for the EJB Jars Resource MimeType
    private static final String EJB_RESOURCE_TYPE = "com.syrorio.srv.resources." + "AgEjbJarResource";

    /**
     * When true, removeServerJars hands off to removeServerJars11, which removes the jars named by
     * Name, EJBRemoteJarName and the UsesJars of an EJBRuntimeInfo child, instead of the
     * EJBJarName and EJBClientJarName entries.
     */
    protected boolean m_ifEJB11 = false;

    /**
     * Cached by getArchiveName the first time it computes a non-null name; a null result is not
     * cached, so it is computed again on the next call.
     */
    private String m_archiveName = null;

    /**
     * Built lazily by getArchiveURL and reused afterwards.
     */
    private URL m_archiveURL = null;

    /**
     * Set only through setClasspath by an enclosing deployer. When present it replaces the
     * computed classpath in validate, in the stub step of codegen and in generateStubs, and
     * compile uses it directly when not standalone.
     */
    private String m_earClasspath = null;

    /**
     * Set only through setClassLoader. When present it is used instead of a loader built from the
     * compile classpath in validate and in the stub step of codegen.
     */
    private ClassLoader m_earClassLoader = null;

    /**
     * Parsed ejb-jar.xml; init fails when parsing yields null.
     */
    private Document m_ddDocument = null;

    /**
     * Root of the descriptor, which must be named ejb-jar ignoring case. getClientJarPath reads
     * it, so every method that needs the client jar needs a completed deploy-mode init.
     */
    private Element m_ddRootElement = null;

    /**
     * Whole deployment plan document, which may have been handed in already parsed through the
     * deploy info.
     */
    private Document m_dpDocument = null;

    /**
     * Not the document root but its ejbJar child. Its presence is what makes parseDeploymentPlan
     * return early on a second call.
     */
    private Element m_dpRootElement = null;

    /**
     * Filled in resolve from m_resolver, with ejb-link values patched by addEJBRefs, and then
     * wrapped by buildRuntimeMetaData.
     */
    private AgMetaData m_beanMeta = null;

    /**
     * Null when resolve produced no bean metadata. deploy then skips the metadata upload, and
     * cleanup then has no jar names to remove.
     */
    private AgMetaData m_runtimeMeta = null;

    /**
     * Java files listed by the codegen driver. Both stub generation and compile receive this list.
     */
    private List m_javaList = null;

    /**
     * Created in validate. resolve and getEJBReferences use it, so they must run after validate.
     */
    private EJBDeploymentResolver m_resolver = null;

    /**
     * Null when EJB validation is skipped, and then every hasError check is bypassed. codegen,
     * compile and createDeploymentObjects return early once it reports an error, and deploy waits
     * for it and then throws.
     */
    private AgoEJBValidator m_validator = null;

    /**
     * Cache for getDisplayName, which runs for nearly every message and error.
     */
    private String m_displayName;

    /**
     * Creates an EJB deployer; the parent deployer is null when deploying standalone.
     */
    public AgoEJBDeployer(AgiMessageDisplay display, AgiDeployer parentDeployer) {
        super(EJBResources.getIC(), display, parentDeployer);
    }

    public void init(AgiDeployInfo deployInfo) throws AgoDeploymentException {
        super.init(deployInfo);

        // Must come before anything that calls getDisplayName. In deploy mode getDisplayName goes
        // through getArchiveName, which reads the deployedObject element from the plan root set
        // here.
        parseDeploymentPlan();

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Initializing EJB deployer " + getDisplayName());

        File ddFile = null;
        // Open the deployment descriptor and create a JDOM
        // document for it.
        ddFile = deployInfo.getAltDeploymentDescriptor();
        // A descriptor named in the deploy info overrides the one inside the archive; otherwise
        // META-INF/ejb-jar.xml under the exploded directory is used.
        if (ddFile == null) // Use the one in the Exploded Dir if there is no one
            // specified.
            ddFile = new File(getExplodedDir(), "META-INF/ejb-jar.xml");
        // Schema validation is turned off only by skipXMLValidation. A null result is reported as
        // a missing descriptor just below.
        m_ddDocument = DeployUtil.parseXMLFile(ddFile, !getDeployInfo().skipXMLValidation());

        if (m_ddDocument == null) { DeployEJBUtil.throwDeploymentEx(EJBResources.NO_DD_ERR, getDisplayName()); }
        // Since we have loaded and validated the deployment
        // descriptor, get the root element
        m_ddRootElement = m_ddDocument.getRootElement();

        // The descriptor parsed cleanly but its root is something other than ejb-jar, so it is
        // rejected before any field access that assumes the EJB layout.
        if (!(m_ddRootElement.getName()).equalsIgnoreCase("ejb-jar")) { DeployEJBUtil.throwDeploymentEx(
                EJBResources.NO_EJB_JAR_ERR, getDisplayName()); }
        // Only a standalone archive copies its client jar. Inside an EAR the client jar is read
        // from the parent's exploded directory, in getCompileClasspath and buildServerJars. The
        // descriptor path is relative to the archive's folder: archive /d/orders.jar with
        // ejb-client-jar lib/c.jar reads /d/lib/c.jar.
        if (standalone()) {
            if (getClientJarPath() != null && getClientJarPath().length() > 0) {
                File ejbJarDir = m_deployInfo.getDeploymentArchive().getParentFile();
                File sourceClientJar = new File(ejbJarDir, getClientJarPath());
                if (!sourceClientJar.exists())
                    DeployEJBUtil.throwDeploymentEx(EJBResources.NO_CLIENT_JAR_ERR, getClientJarPath(),
                            null, getDisplayName());
                // copy client jar file to the deployer's working option
                File clientDir = getClientDir();
                // Creates only the client directory itself. The destination keeps the descriptor's
                // relative path, so for lib/c.jar the file goes to client/lib/c.jar.
                clientDir.mkdirs();
                File destClientJar = new File(clientDir, getClientJarPath());
                if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                    displayMessage("Client JAR file destination for " + getDisplayName() + " is " + destClientJar);
                }
                try {
                    DeployUtil.copyFile(sourceClientJar, destClientJar);
                } catch (IOException ex) {
                    if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
                        ex.printStackTrace();
                    throw new AgoDeploymentException(buildMessage(EJBResources.CANT_COPY_CLIENT_JAR_ERR), ex,
                            getDisplayName());
                }
            }
        }
        // A refusal from ifPermitDeploy at the deployed object location aborts with
        // ERROR_OBJECT_ALREADY_EXIST. A malformed location is only printed at debug level, and
        // init carries on.
        try {
            if (!ifPermitDeploy(getDeployedObjectLocation())) { throw new AgoDeploymentException(DeployResources.getIC()
                    .buildMessage(DeployResources.ERROR_OBJECT_ALREADY_EXIST, getArchiveName(), null), getDisplayName()); }
        } catch (MalformedURLException e) {
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                e.printStackTrace();
            }
        }

        // Both dumps print at high verbosity. The plan root dumped here is the ejbJar child, not
        // the whole plan.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("The deployment descriptor for the EJB " + getDisplayName() + " is ");
            JDOMUtil.dumpElement(m_ddRootElement);
            displayMessage("The deployment plan for the EJB " + getDisplayName() + " is ");
            JDOMUtil.dumpElement(m_dpRootElement);
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Finished initializing EJB deployer " + getDisplayName());
        }

    }

    /**
     * Initialize the undeployer.
     */
    public void init(AgiUndeployInfo undeployInfo) throws AgoDeploymentException {
        // Parses neither the plan nor the descriptor. In undeploy mode getArchiveName takes the
        // name from the undeploy info instead.
        super.init(undeployInfo);
    }

    /**
     * Retrieves the classpath created and used by this deployer during compilation
     */
    public String getClasspath() {
        // The classes directory is included but the system classpath is not, which differs from
        // the classpath validate builds for itself.
        return getCompileClasspath(false, true);
    }

    /**
     * Retrieves the name of the client jar, if one is specified in the ejb-jar.xml file. It won't be if not and this
     * method will return null.
     * 
     * @return name of client jar as specified in ejb-jar.xml
     */
    public String getClientJarName() {
        // Flattens the descriptor path into one file name, so lib/util/c.jar becomes
        // lib_util_c.jar. Unlike the private overload, no parent or folder prefix is added, and an
        // absent or empty entry gives null.
        checkInit(true);
        String clientJar = getClientJarPath();
        if (clientJar == null || clientJar.length() == 0)
            return null;
        clientJar = clientJar.replace('/', '_');
        clientJar = clientJar.replace('\\', '_');
        return clientJar;
    }

    /**
     * Sets the classpath handed down by the enclosing deployer. Not allowed when this deployer is running
     * standalone (not as part of an EAR file).
     */
    public void setClasspath(String classpath) {
        // The value is logged before the standalone check, so even a rejected call is logged. When
        // standalone the call throws IllegalStateException.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Classpath handed to " + getDisplayName() + " EJB deployer is: " + classpath);
        }
        if (standalone())
            throw new IllegalStateException(buildMessage(EJBResources.NO_CALL_ERR, "setClasspath"));
        m_earClasspath = classpath;
    }

    /**
     * Sets the class loader handed down by the enclosing deployer. Not allowed when this deployer is running
     * standalone (not as part of an EAR file).
     */
    public void setClassLoader(ClassLoader loader) {
        // Same rule as setClasspath: the loader is logged first, and when standalone the call
        // throws IllegalStateException without storing it.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Classloader handed to " + getDisplayName() + " EJB deployer is: " + loader);
        }
        if (standalone())
            throw new IllegalStateException(buildMessage(EJBResources.NO_CALL_ERR, "setClassLoader"));
        m_earClassLoader = loader;
    }

    /**
     * The resolver and the validator get the same class loader. The validator is built from the
     * whole descriptor document but only the ejbJar plan element.
     */
    public void validate() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering validate in EJB deployer for " + getDisplayName());

        // The resolver is keyed by the archive's file name, not by the deployed name from
        // getArchiveName.
        m_resolver = new EJBDeploymentResolver(getDeployInfo().getDeploymentArchive().getName(), getDisplayName());
        String classpath = null;
        // A standalone deployer builds its own classpath, with the classes directory and the
        // system classpath, and a loader over it. Inside an EAR, what the parent handed down is
        // used instead.
        if (m_earClasspath != null)
            classpath = m_earClasspath;
        else
            classpath = getCompileClasspath(true, true);
        ClassLoader loader = null;
        if (m_earClassLoader != null)
            loader = m_earClassLoader;
        else
            loader = getCompileClassLoader(classpath);

        // create ejb validator and start running validation

        int verbose = getDeployInfo().getVerboseLevel();
        if(!getDeployInfo().skipEJBValidation()){
            m_validator = new AgoEJBValidator(loader, m_ddDocument, m_dpRootElement, getDeployInfo(), getName(), verbose);
            // Validation runs concurrently with the later phases. Its reports are collected only
            // in deploy, where displayValidationInfo joins the thread.
            m_validator.start();
        }
        m_resolver.init(m_ddDocument, m_dpRootElement, loader, verbose);
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving validate in EJB deployer for " + getDisplayName());
    }

    public void resolve(List earEJBRefs, Map roleMap) throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering resolve in EJB deployer for " + getDisplayName());

        // Reads the metadata that the resolver built in validate. A null result makes addEJBRefs
        // throw IllegalArgumentException.
        m_beanMeta = m_resolver.getMetaData();
        // A standalone deployer ignores the list it was given and resolves against its own
        // references from the resolver. Inside an EAR the list comes from the enclosing deployer.
        if (standalone())
            earEJBRefs = getEJBReferences();
        addEJBRefs(earEJBRefs, m_beanMeta);

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving resolve in EJB deployer for " + getDisplayName());
    }

    public void codegen() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering codegen in EJB deployer for " + getDisplayName());

        // The validator runs concurrently, so this check sees only errors found so far. An error
        // found later is still caught in deploy, which throws before uploading.
        if(null != m_validator && m_validator.hasError()){
        	return;
        }
        // Code generation uses a classpath with neither the classes directory nor the system
        // classpath.
        String classpath = getCompileClasspath(false, false);
        ClassLoader loader = getCompileClassLoader(classpath);
        File sourcesDir = getSourcesDir();
        if (!sourcesDir.exists())
            sourcesDir.mkdirs();
        // This controls all the codegen for the EJB
        EJBCGDriver codegenDriver = new EJBCGDriver(m_resolver, sourcesDir, loader, getDeployInfo().getVerboseLevel(),
                getDisplayName(), this);
        codegenDriver.generate();
        // Read after generate so that the list holds the files just written. compile later builds
        // these same files.
        m_javaList = codegenDriver.getJavaList();

        // Generate the Stub Java Files
        if (m_earClasspath != null)
            classpath = m_earClasspath;
        if (m_earClassLoader != null)
            loader = m_earClassLoader;
        List declaredInterfaceList = getDeclaredEJBInterfaces(m_ddRootElement, loader, true);
        generateStubs(declaredInterfaceList, classpath, sourcesDir, m_javaList, loader, getClassesDir());

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving codegen in EJB deployer for " + getDisplayName());
    }

    /**
     * Generate Java home/stub classes into the classes directory.
     */
    public void generateStubs() throws AgoDeploymentException {
        // Uses the EAR classpath when present, otherwise the local one without the system
        // classpath or the classes directory, and writes stubs into the classes directory.
        String classpath = null;
        if (m_earClasspath != null)
            classpath = m_earClasspath;
        else
            classpath = getCompileClasspath(false, false);

        generateStubs(classpath, getClassesDir());
    }

    /**
     * Compile EJB java files.
     */
    public void compile() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering compile in EJB deployer for " + getDisplayName());

        if(null != m_validator && m_validator.hasError()){
        	return;
        }
        // The system classpath is appended in both branches, so an EAR classpath handed down by
        // the parent also gets it here.
        String classpath = (standalone() ? getCompileClasspath(true, true) : m_earClasspath);
        classpath += File.pathSeparator + getSystemClasspath();
        File classesDir = getClassesDir();
        // Any non-null return, even an empty array, is treated as failure and raises COMPILE_ERR.
        AgoCompilerError[] errors = compileJavaFiles(classpath, classesDir, m_javaList, false);
        if (errors != null)
            DeployEJBUtil.throwDeploymentEx(EJBResources.COMPILE_ERR, getDisplayName());

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving compile in EJB deployer for " + getDisplayName());
    }

    /**
     * This prepares the deployment data that will be sent to the server.
     */
    public void createDeploymentObjects() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering createDeploymentObjects in EJB deployer for " + getDisplayName());

        if(null != m_validator && m_validator.hasError()){
        	return;
        }
        // Must run before buildServerJars only by convention; the jar builder does not read
        // m_runtimeMeta, but deploy and cleanup do.
        m_runtimeMeta = buildRuntimeMetaData(m_beanMeta);

        // Any exception from jar creation is wrapped with its own message and the display name, so
        // callers see only AgoDeploymentException.
        try {
            buildServerJars();
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
            throw new AgoDeploymentException(ex.getMessage(), ex, getDisplayName());
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving createDeploymentObjects in EJB deployer for " + getDisplayName());
    }

    /**
     * This takes the deployment data and sends it to the server.
     */
    public void deploy() throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage("Beginning deployment to the server for the EJB " + getDisplayName());
        
        // Waits for the validator and prints its reports first. An error then stops deployment
        // before any upload, so nothing reaches the server.
        displayValidationInfo();
        if(null != m_validator && m_validator.hasError()){
        	DeployEJBUtil.throwDeploymentEx(EJBResources.VALIDATION_FAIL_ERR, getArchiveName(),
                     null, getDisplayName());
        }
        // Jars go up before the metadata object. In standalone mode the target's recorded
        // exception is checked after each step and turned into a deployment failure.
        try {
            uploadServerJars();
            if (standalone()) {
                Exception ex = m_deploymentTarget.getDeploymentException();
                if (ex != null) {
                    throw new AgoDeploymentException("Upload of JAR files to the server failed.", ex, getDisplayName());
                }
            }

            // No metadata object is uploaded when resolve produced no bean metadata; the jars are
            // still uploaded.
            if (null != m_runtimeMeta) {
                uploadServerDeployedObject();
            }

            if (standalone()) {
                Exception ex = m_deploymentTarget.getDeploymentException();
                if (ex != null) {
                    throw new AgoDeploymentException("Upload of deployment data to the server failed.", ex,
                            getDisplayName());
                }
            }
        } catch (AgoDeploymentException ex) {
            throw ex;
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
            throw new AgoDeploymentException(ex.getMessage(), ex, getDisplayName());
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage("Completed deployment to the server for the EJB " + getDisplayName());
    }
    
    /**
     * hasError is checked before join, so the debug line appears only for an error already found.
     * The finally block prints every non-null report and the exception text even when the wait was
     * interrupted.
     */
    private void displayValidationInfo(){
    	if(null == m_validator)
    		return;
    	if(m_validator.hasError())
    		debugMessage("Validation failed. Stop deploying..." + getDisplayName());
    	try {
			if(m_validator.isAlive()){
				m_validator.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			AgoValidatorResult[] results = m_validator.getValidationResult(); 
			if(null != results){
				for(int i = 0, size = results.length; i < size; i++){
					String report = results[i].getValidationReport();
					if(null != report)
						displayMessage(report);
				}
			}
			String e = m_validator.getExceptionString();
			if(null != e)
				displayMessage(e);	
		}
    }

    /**
     * Reads the server's metadata before removing the deployed object, because removeServerJars
     * needs the jar names it recorded. retrieveMetaData returns null on any failure, and then no
     * jars are removed in either removal path.
     */
    public void undeploy() throws AgoDeploymentException {
        checkInit(false);

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering undeploy in EJB deployer for " + getDisplayName());

        try {
            AgMetaData meta = retrieveMetaData();
            removeServerDeployedObject();
            removeServerJars(meta);
        } catch (AgoDeploymentException ex) {
            throw ex;
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
            throw new AgoDeploymentException("Undeploy failed.", ex, getDisplayName());
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving undeploy in EJB deployer for " + getDisplayName());
    }

    /**
     * Clean up any objects built by this deployer and sent to the server upon an unsuccessful deployment
     */
    public void cleanup() {
        // Uses the locally built runtime metadata instead of the server copy, since the upload may
        // not have finished. Every exception is swallowed so that cleanup never throws, and the
        // restore message is shown only when standalone.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Entering cleanup in EJB deployer for " + getDisplayName());

        try {
            AgMetaData meta = m_runtimeMeta;
            removeServerDeployedObject();
            removeServerJars(meta);
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            displayMessage("Leaving cleanup in EJB deployer for " + getDisplayName());
        if (standalone() && deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage("Deployment failed. Server has been restored to previous state.");
    }

    /**
     * Needs the resolver created by validate.
     */
    public List getEJBReferences() throws AgoDeploymentException {
        checkInit(true);
        return m_resolver.getEJBReferences();
    }

    public String getName() {
        return getArchiveName();
    }

    public int getDeployerType() {
        return 2;
    }

    public String getDeployedName() {
        return getArchiveName();
    }

    /**
     * The cached name is the deployed name, with the archive file name added only when the two
     * differ. For orders.jar without a deployedObject, getArchiveName yields orders_jar, so the
     * result is orders_jar(orders.jar). A plan with deployedObject orders.jar gives just
     * orders.jar.
     */
    protected String getDisplayName() {
        if (m_displayName != null)
            return m_displayName;
        String archiveName = getDeployInfo().getDeploymentArchive().getName();
        String deployName = getArchiveName();
        if (archiveName.equals(deployName))
            m_displayName = archiveName;
        else
            m_displayName = deployName + "(" + archiveName + ")";
        return m_displayName;
    }

    /**
     * Returns a description of the archive this deployer is deploying.
     */
    public String toString() {
        // Any exception while building the URL is reported as an unknown archive instead of
        // escaping from toString.
        URL archiveURL = null;
        try {
            archiveURL = getArchiveURL();
        } catch (Exception ex) {
            archiveURL = null;
        }
        if (archiveURL == null) {
            return getClass().getName() + ": Deploying unknown archive";
        } else {
            return "AgoEJBDeployer: Deploying " + archiveURL;
        }
    }

    //////////////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////////

    private String getCompileClasspath(boolean addSystemClasspath, boolean addClassesDir) {
        // Entries run in a fixed order: classes directory (optional), sources, exploded directory,
        // client jar, then system classpath (optional). The client jar comes from the parent's
        // exploded directory inside an EAR, or from the local client copy when standalone.
        StringBuffer buf = new StringBuffer();
        if (addClassesDir)
            buf.append(getClassesDir().getAbsolutePath());
        // Added even when the classes directory is left out, so the result then starts with a path
        // separator and an empty first entry.
        buf.append(File.pathSeparator);
        buf.append(getSourcesDir().getAbsolutePath());
        buf.append(File.pathSeparator);
        buf.append(getExplodedDir().getAbsolutePath());

        AgoDeployer parent = (AgoDeployer) getParentDeployer();
        String clientJar = getClientJarPath();
        if (clientJar != null && clientJar.length() > 0) {
            if (parent != null) {
                buf.append(File.pathSeparator);
                buf.append(parent.getExplodedDir().getAbsolutePath());
                buf.append(File.separator);
                buf.append(clientJar);
            } else {
                buf.append(File.pathSeparator);
                File clientJarFile = new File(getClientDir(), clientJar);
                buf.append(clientJarFile.getAbsolutePath());

            }
        }
        if (addSystemClasspath) {
            buf.append(File.pathSeparator);
            buf.append(getSystemClasspath());
        }

        return buf.toString();
    }

    /**
     * With parent app and separator "/" this gives app/, and with no parent it gives an empty
     * string, so the parent prefix costs nothing when standalone.
     */
    private String getParentString(String separator) {
        String parentName = getParentName();
        if (parentName != null)
            return (parentName + separator);
        return ("");
    }

    /**
     * Text of the ejb-client-jar element, untrimmed, or null when absent. It needs the descriptor
     * root from init.
     */
    private String getClientJarPath() {
        return m_ddRootElement.getChildText("ejb-client-jar");
    }

    /**
     * The folder part always ends in "/" whatever separator is passed. Standalone with client
     * lib/c.jar gives the folder from getEJBClassesJarsFolderName followed by lib_c.jar. Inside an
     * EAR with parent app and separator "/" it gives app/lib_c.jar.
     */
    private String getClientJarName(String separator) {
        String clientJar = getClientJarPath();
        if (clientJar == null || clientJar.length() == 0) { return null; }
        clientJar = clientJar.replace('/', '_');
        clientJar = clientJar.replace('\\', '_');
        return getParentString(separator) + getEJBClassesJarsFolderName() + clientJar;
    }

    /**
     * Keeps the archive's file name unchanged, dots included, unlike getArchiveName. Inside parent
     * app the name of orders.jar becomes app/orders.jar.
     */
    private String getEJBJarName(String separator) {
        String str = getDeployInfo().getDeploymentArchive().getName();
        return getParentString(separator) + getEJBClassesJarsFolderName() + str;
    }

    /**
     * Only standalone deployments group their jars in a folder, named after PathHelper's base name
     * of the deployed name plus _EJB/. removeServerJars later removes that folder by cutting the
     * EJB jar name at its first "/".
     */
    private String getEJBClassesJarsFolderName() {
        if (standalone())
            return PathHelper.getBaseFileName(getArchiveName(), true) + "_EJB/";
        return "";
    }

    /**
     * Generates the EJBJar runtime meta data for the deployer.
     * 
     * @param beanMeta -
     *            the bean meta data produced by the resolver
     */
    private AgMetaData buildRuntimeMetaData(AgMetaData beanMeta) throws AgoDeploymentException {
        // The returned tree is an EJBJar node holding version data, names and flags, with an
        // EJBInfo child that wraps the bean metadata. The EJBJarName and EJBClientJarName values
        // set here are exactly what removeServerJars reads back when undeploying.
        if (beanMeta == null)
            return null;

        AgMetaData meta = new AgMetaData("EJBJar");
        MDHelper.setMetaDataVersion(meta, JarConverter.CURRENT_VERSION);
        DeploymentVersion.setDeploymentVersion(meta, "40EJB");

        meta.setValue("Name", getArchiveName());

        Element classpathJars = m_dpRootElement.getChild("classpathJars");
        if (classpathJars != null) {
            String excludeJ2EEXMLJars = classpathJars.getChildTextTrim("excludeJ2EEXMLJars");
            // Set only when the text equals true ignoring case; any other value leaves the key
            // absent instead of writing false.
            if (excludeJ2EEXMLJars != null && "true".equalsIgnoreCase(excludeJ2EEXMLJars)) {
                meta.setValue("J2EEExcludeJ2EEXMLJars", true);
            }
            Element userlibJarsElement = classpathJars.getChild("userlibJars");
            if (userlibJarsElement != null) {
                // Each el child of userlibJars gives one jar name. An element with no el children
                // adds nothing.
                String[] userlibJars = DeployUtil.getElementChildrenTextAsStringArray(userlibJarsElement, "el");
                if (userlibJars != null && userlibJars.length > 0) {
                    meta.setValue("J2EEUserlibJars", userlibJars);
                }
            }
        }

        AgiDeployer parent = getParentDeployer();
        if (parent != null) {
            meta.setValue("J2EEParentName", parent.getDeployedName());
        }
        // Server-side names always use "/", whatever the local separator, because removeServerJars
        // splits them on "/".
        meta.setValue("EJBJarName", getEJBJarName("/"));

        if (standalone()) {
            // Inside an EAR no UsesJars entry is written.
            String[] usesJars = getUsesJars();
            if (usesJars != null) {
                meta.setValue("UsesJars", usesJars);
            }
        }
        String clientJar = getClientJarName("/");
        if (clientJar != null)
            meta.setValue("EJBClientJarName", clientJar);
        meta.setValue("Active", Boolean.TRUE);

        AgMetaData metaInfo = new AgMetaData("EJBInfo");
        metaInfo.addChild(beanMeta);
        meta.addChild(metaInfo);

        return meta;
    }

    /**
     * This resolves the EJB references for an EJB contained within an EAR file
     */
    private void addEJBRefs(List earEJBRefs, AgMetaData beanMeta) throws AgoDeploymentException {
        // Both arguments are required. In standalone mode the list comes from this deployer's own
        // resolver.
        if (earEJBRefs == null || beanMeta == null)
            throw new IllegalArgumentException();

        MetaDataTypeEnumeration enumeration = new MetaDataTypeEnumeration(beanMeta,
                "EJBRef", true);
        AgMetaData ejbRefMeta;
        while (enumeration.hasMoreElements()) {
            ejbRefMeta = (AgMetaData) enumeration.nextElement();
            String ejbLink = ejbRefMeta.getStringValue("EJBLink", null);
            // A remote reference that already has a non-empty EJBLink was resolved within this jar
            // and is left as it is.
            if (!Misc.emptyString(ejbLink))
                continue;

            // This <ejb-link> was not resolved yet and has to be resolved
            // against the EAR-level references.
            String ejbValue = ejbRefMeta.getStringValue("Value");
            if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
                displayMessage("Found an <ejb-link> to '" + ejbValue + "' that needs EAR-level resolving");

            // The final false asks for the remote JNDI name. No match raises EJB_LINK_ERR and
            // stops at the first unresolved reference.
            String remoteJNDIName = resolveEJBReference(earEJBRefs, ejbValue, false);
            if (remoteJNDIName == null) { DeployEJBUtil.throwDeploymentEx(EJBResources.EJB_LINK_ERR, ejbValue,
                    null, getDisplayName()); }

            // The resolved remote JNDI name is stored under "EJBLink".
            ejbRefMeta.setValue("EJBLink", remoteJNDIName);
        }
        // Same for the local references
        enumeration = new MetaDataTypeEnumeration(beanMeta, "EJBLocalRef", true);
        while (enumeration.hasMoreElements()) {
            ejbRefMeta = (AgMetaData) enumeration.nextElement();
            String ejbLink = ejbRefMeta.getStringValue("EJBLink", null);
            // A local reference is skipped whenever any EJBLink value is present, including an
            // empty one. Otherwise it is resolved with the local flag set.
            if (ejbLink != null)
                continue;

            String ejbValue = ejbRefMeta.getStringValue("Value");
            String localJNDIName = resolveEJBReference(earEJBRefs, ejbValue, true);
            if (localJNDIName == null) { DeployEJBUtil.throwDeploymentEx(EJBResources.EJB_LINK_ERR, ejbValue,
                    null, getDisplayName()); }
            ejbRefMeta.setValue("EJBLink", localJNDIName);
        }

    }

    /**
     * This method builds the Jar files that are actually uploaded to the server.
     */
    private void buildServerJars() throws Exception {
        // Create the jars where we're going to put all the files that we will upload to the server
        String jarsDirName = getJarsDirName();
        // Standalone, this is the _EJB folder under the jars directory; inside parent app it is
        // jars/app/. Deleting and recreating it keeps jars from an earlier run from being uploaded
        // again.
        File jarsDir = new File(getJarsDir(), getParentString(File.separator) + getEJBClassesJarsFolderName());
        if (jarsDir.exists())
            FileUtil.rm(jarsDir); // clear the jars directory if it already exists
        jarsDir.mkdirs();

        // Create the client JAR file from the exploded directory
        AgoDeployer parent = (AgoDeployer) getParentDeployer();
        String clientJar = getClientJarPath();
        // The client jar gets the original client jar's contents plus the whole classes directory.
        // The EJB jar then gets the exploded directory only, so generated classes live in exactly
        // one of the two jars.
        if (clientJar != null && clientJar.length() > 0) {

            // Local name under the jars directory, for example jars/app/lib_c.jar inside parent
            // app. uploadServerJars reopens the same name.
            JarCreator jarc = new JarCreator(jarsDirName + File.separator + getClientJarName(File.separator));
            if (parent == null)
                jarc.addJarContents(new File(getClientDir(), clientJar));
            else {
                jarc.addJarContents(new File(parent.getExplodedDir(), clientJar));
            }
            jarc.addFile(getClassesDir(), null, null, false);
            jarc.close();
        }

        // Create the EJB JAR file
        JarCreator jarc = new JarCreator(jarsDirName + File.separator + getEJBJarName(File.separator));

        jarc.addFile(getExplodedDir(), null, null, false);
        if (clientJar == null || clientJar.length() == 0) {
            // With no client jar, the generated classes go into the EJB jar itself.
            jarc.addFile(getClassesDir(), null, null, false);
        }
        jarc.close();

    }

    /**
     * Any failure reading the plan or the manifest is wrapped in one deployment exception. An
     * empty list becomes null, so buildRuntimeMetaData writes no UsesJars entry.
     */
    private String[] getUsesJars() throws AgoDeploymentException {
        List usesJarsList = null;
        try {
            File manifest = new File(this.getExplodedDir(), "META-INF/MANIFEST.MF"); // manifest file in exploded dir
            usesJarsList = buildUsesJars(null, manifest);
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
            throw new AgoDeploymentException("Unable to build uses jar list.", ex, getDisplayName());
        }

        if (usesJarsList == null || usesJarsList.size() == 0)
            return (null);
        return (DeployUtil.stringArrayFromList(usesJarsList));
    }

    /**
     * This creates a list of the Jars that the EJB uses, taken from the deployment plan, the additional jars and the
     * class path of the manifest (except the client jar).
     */
    private List buildUsesJars(List additionalJars, File manifestFile) throws IOException {
        // Entries come in a fixed order: each usesJars element from the plan gives the trimmed
        // text of its first el child, then the additional jars, then the manifest Class-Path
        // entries split on spaces. Duplicates are kept.
        List usesJars = new ArrayList();
        List usesJarsElements = DeployUtil.getElementChildrenAsList(m_dpRootElement, "usesJars");
        if (usesJarsElements != null) {
            int count = usesJarsElements.size();
            for (int i = 0; i < count; i++)
                usesJars.add(((Element) usesJarsElements.get(i)).getChildTextTrim("el"));
        }
        if (additionalJars != null && additionalJars.size() > 0) {
            usesJars.addAll(additionalJars);
        }
        String manifestNames[] = null;
        if (manifestFile != null && manifestFile.exists()) {
            AgManifest manifest = new AgManifest(manifestFile);
            if (manifest != null) {
                String classpath = manifest.getClasspath();
                if (classpath != null)
                    manifestNames = StringMisc.split(classpath, " ");
            }
            if (manifestNames != null) {
                int count = manifestNames.length;
                for (int i = 0; i < count; i++) {
                    if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
                        debugMessage("Adding " + manifestNames[i] + " from manifest");
                    // An exact string comparison, so with client jar lib/c.jar, a Class-Path of
                    // a.jar lib/c.jar adds only a.jar.
                    if (!manifestNames[i].equals(getClientJarPath()))
                        usesJars.add(manifestNames[i]);
                }
            }
        }
        return (usesJars);
    }

    /**
     * Remove the EJB JAR and optional client JAR from the server.
     */
    protected void removeServerJars(AgMetaData meta) throws Exception {
        // For standalone EJB jar name orders_jar_EJB/orders.jar, the folder orders_jar_EJB/ is
        // also removed once both jars are gone. A 404 is ignored as already undeployed, but it
        // ends the try block, so later removals in it are skipped.
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
            displayMessage(buildMessage(EJBResources.STR_REMOVING_SERVER_FILES));
        }
        if (m_ifEJB11) {
            removeServerJars11(meta);
            return;
        }
        try {

            String strEJBJar = null;
            if (meta != null) {
                strEJBJar = meta.getStringValue("EJBJarName", null);
            }
            if (strEJBJar != null) {
                removeDeployedJar(strEJBJar);
            }
            if (meta != null) {
                String clientJar = meta.getStringValue("EJBClientJarName", null);
                if (clientJar != null) {
                    removeDeployedJar(clientJar);
                }
            }
            if (meta != null && standalone() && strEJBJar != null) {
                int i = strEJBJar.indexOf("/");
                if (i != -1) {
                    String strEJBClassesJarsFolderName = strEJBJar.substring(0, i) + "/";
                    removeDeployedDir(strEJBClassesJarsFolderName);
                }
            }

        } catch (AgoUnrecoverableSystemException e) {
            if (e.getStatus() == 404) {
                //the jar does not exist most likely it was already undeployed;
                //no further exception is thrown.
            } else {
                throw e;
            }

        }
    }

    /**
     * Removes an EJB's JAR from the server
     */
    protected void removeServerJars11(AgMetaData meta) throws Exception {
        // Removes the jar named by Name and the remote jar, which is removed both from the jars
        // path and from the jar objects path. It then removes the UsesJars listed under
        // EJBRuntimeInfo.
        if (null == meta)
            return;

        String strName = meta.getStringValue("Name", null);
        if (strName != null)
            removeDeployedJar(strName);

        String strRemoteJar = meta.getStringValue("EJBRemoteJarName", null);
        if (strRemoteJar != null) {
            removeDeployedJar(strRemoteJar);

            AgiDeploymentTarget target = this.getDeploymentTarget();
            target.undeploy(getJarObjectsPath() + "/" + strRemoteJar);
        }

        AgMetaData ejbinfo = meta.findChild("EJBRuntimeInfo", null, null, true);
        if (null == ejbinfo)
            return;
        String[] strsUsesJars = ejbinfo.getStringArrayValue("UsesJars");
        if (strsUsesJars != null) {
            for (int i = 0; i < strsUsesJars.length; i++) {
                // When standalone, only uses-jars whose lower-cased name contains client are
                // removed. Inside an EAR every listed jar is removed.
                if (standalone() && strsUsesJars[i].toLowerCase().indexOf("client") == -1) {
                    continue;
                }
                removeDeployedJar(strsUsesJars[i]);
            }
        }

    }
    
    /**
     * Any failure, including a missing object or a result that is not AgMetaData, gives null.
     * Callers then remove no jars.
     */
    protected AgMetaData retrieveMetaData() throws Exception {
    	try {
    		AgiDeploymentTarget target = getDeploymentTarget();
    		return (AgMetaData) target.getDeployedObject(this.getDeployedObjectLocation());
    	} catch (Exception e) {
    		//the object likely didn't exist on the server so we'll just continue
    	}
    	return null;
    }


    /**
     * Removes a Jar file from the server by calling the deploymentTarget.undeploy method
     */
    private void removeDeployedJar(String jarName) throws Exception {
        // Names are relative to the jars path, for example orders_jar_EJB/orders.jar.
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
            displayMessage(getJarsPath() + jarName);
        }
        AgiDeploymentTarget target = getDeploymentTarget();
        target.undeploy(this.getJarsPath() + jarName);
    }

    /**
     * Removes a Dir from the server by calling the deploymentTarget.undeploy method
     */
    private void removeDeployedDir(String dirName) throws Exception {
        // Used for the standalone _EJB folder; the name keeps its trailing "/".
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
            displayMessage(getJarsPath() + dirName);
        }
        AgiDeploymentTarget target = getDeploymentTarget();
        target.undeploy(this.getJarsPath() + dirName);
    }

    /**
     * This removes the AgMetaData that built the EJB's descriptor at the server
     */
    protected void removeServerDeployedObject() throws Exception {
        // Same location that uploadServerDeployedObject writes to and that init checks with
        // ifPermitDeploy.
        AgiDeploymentTarget target = getDeploymentTarget();
        target.undeploy(getDeployedObjectLocation());
    }

    /**
     * Uploads EJB JAR file and optional client JAR file to the server.
     */
    private void uploadServerJars() throws Exception {
        // Local files are found with File.separator and server paths are built with "/". The
        // client jar is uploaded before the EJB jar, and a missing local jar is wrapped as a
        // deployment exception.
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
            displayMessage(buildMessage(EJBResources.STR_UPLOADING_SERVER_FILES));

        AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
        FileInputStream fis = null;
        File jarsDir = getJarsDir();

        try {
            if (getClientJarPath() != null && getClientJarPath().length() > 0) {
                fis = new FileInputStream(new File(jarsDir, getClientJarName(File.separator)));
                target.deploy(getJarsPath() + getClientJarName("/"), fis, "application/x-jar-file");
            }

            fis = new FileInputStream(new File(jarsDir, getEJBJarName(File.separator)));
            target.deploy(getJarsPath() + getEJBJarName("/"), fis, "application/x-jar-file");

        } catch (FileNotFoundException ex) {
            throw new AgoDeploymentException(ex.getMessage(), ex, getDisplayName());
        }
    }

    /**
     * This method physically uploads the deployment data to the server
     */
    private void uploadServerDeployedObject() throws AgoDeploymentException, MalformedURLException {
        // The deployed object is sent with the EJB resource type from getMimeType, and any
        // exception that is not already a deployment exception is wrapped with its message.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            debugMessage("----- Completed Runtime AgMetaData -----");
            m_runtimeMeta.DEBUGDump();
        }
        // The same location as getDeployedObjectLocation(); getJarObjectsPath() ends with '/'.
        String location = getJarObjectsPath() + getParentString("/") + getArchiveName();
        try {
            AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
            target.deploy(location, m_runtimeMeta, getMimeType(EJB_RESOURCE_TYPE));
        } catch (AgoDeploymentException ex) {
            throw ex;
        } catch (Exception ex) {
            if ((deployDebug(AgiDeployInfo.VERBOSE_HIGH)))
                ex.printStackTrace();
            throw new AgoDeploymentException(ex.getMessage(), ex, getDisplayName());
        }
    }

    /**
     * Only called with EJB_RESOURCE_TYPE, so every deployed EJB object carries the same content
     * type.
     */
    private String getMimeType(String resourceClass) {
        String contentType = "text/x-silver-deployed-obj";
        contentType = ContentType.setSubtype(contentType, "EJBDeployedObject");
        // The resource class is appended as a MIME parameter, giving
        // "...;resource-class=com.syrorio.srv.resources.AgEjbJarResource".
        contentType += ";" + "resource-class" + "=" + resourceClass;
        return contentType;

    }

    /**
     * In deploy mode a deployedObject from the plan is used untrimmed and must not be empty or
     * hold a space. Without one, the archive file name must have no space and gets its dots
     * replaced, so my.ejb.jar becomes my_ejb_jar. In undeploy mode only the last path segment of
     * the deployment name is kept, so apps/orders_jar gives orders_jar. Any other mode throws.
     */
    private String getArchiveName() {
        if (m_archiveName != null)
            return m_archiveName;
        String name = null;
        if (getDeploymentMode() == MODE_DEPLOY) {
            name = m_dpRootElement.getChildText("deployedObject");
            if (name != null) {
                if (name.indexOf(" ") != -1)
                    throw new IllegalStateException("deployedObject in Deployment Plan shouldn't contain white space for "
                            + getDeployInfo().getDeploymentArchive().getName() + ".");
                if (name.equals(""))
                    throw new IllegalStateException("deployedOjbect in Deployment Plan shouldn't be an empty string for "
                            + getDeployInfo().getDeploymentArchive().getName() + ".");
            } else { // if there is no deployedObject tag specified in
                // Deployment Plan, use the archive name
                name = getDeployInfo().getDeploymentArchive().getName();
                if (name.indexOf(" ") != -1)
                    throw new IllegalStateException(
                            "Deployed object shouldn't contain white space, please either "
                                    + "specify deployedObject in Deployment Plan or modify your archive file name to meet this requirement for "
                                    + getDeployInfo().getDeploymentArchive().getName() + ".");
                name = name.replace('.', '_');
            }

            if (name == null)
                return null;
        } else if (getDeploymentMode() == MODE_UNDEPLOY) {
            name = getUndeployInfo().getDeploymentName();
            if (name == null)
                return null;
            int index = name.lastIndexOf("/");
            if (index != -1)
                name = name.substring(index + 1);

        } else
            throw new IllegalStateException();

        m_archiveName = name;
        return name;
    }

    /**
     * Generated sources go under the deployer's base directory; codegen creates the folder when it
     * does not exist.
     */
    private File getSourcesDir() {
        return new File(getBaseDir(), "sources");
    }

    /**
     * Holds the copied client jar in standalone mode and is read again by getCompileClasspath and
     * buildServerJars.
     */
    private File getClientDir() {
        return new File(getBaseDir(), "client");
    }

    private File getJarsDir() {
        return new File(getJarsDirName());
    }

    /**
     * Returned as an absolute path so that JarCreator can be given full file names built by string
     * concatenation.
     */
    private String getJarsDirName() {
        return getBaseDir().getAbsolutePath() + File.separator + "jars";
    }

    /**
     * A plan document from the deploy info comes first, then a plan file, then
     * META-INF/appserver.xml under the exploded directory. A document without an ejbJar child
     * under its root is rejected like a missing plan.
     */
    private void parseDeploymentPlan() throws AgoDeploymentException {
        if (m_dpRootElement != null)
            return;

        // Check if we've been handed an XML document object
        // if not check for a deployment plan file. If not
        // found there, check the exploded directory.
        m_dpDocument = getDeployInfo().getDeploymentPlanDocument();
        if (m_dpDocument == null) {
            File fileDP = getDeployInfo().getDeploymentPlanFile();
            if (fileDP == null)
                fileDP = new File(getExplodedDir(), "META-INF/appserver.xml");

            m_dpDocument = DeployUtil.parseXMLFile(fileDP, !getDeployInfo().skipXMLValidation());
        }
        if (m_dpDocument == null) { DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_DP_ERR,
                getDeployInfo().getDeploymentArchive().getName()); }
        m_dpRootElement = m_dpDocument.getRootElement().getChild("ejbJar");
        if (m_dpRootElement == null) { DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_DP_ERR,
                getDeployInfo().getDeploymentArchive().getName()); }
    }

    /**
     * With parent app and deployed name orders_jar this is the jar objects path followed by
     * app/orders_jar. uploadServerDeployedObject builds the same string for the upload.
     */
    private String getDeployedObjectLocation() throws MalformedURLException {
        return getJarObjectsPath() + getParentString("/") + getArchiveName();
    }

    /**
     * Formed by putting file: in front of the absolute archive path, then cached. toString maps
     * any exception here to an unknown archive.
     */
    private URL getArchiveURL() throws MalformedURLException {
        if (m_archiveURL != null)
            return m_archiveURL;
        m_archiveURL = new URL("file:" + getDeployInfo().getDeploymentArchive().getAbsolutePath());

        return m_archiveURL;
    }

}
