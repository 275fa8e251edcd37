/*
 * Implements a command that redeploys only what changed in an EJB jar since its last deployment to
 * a server database. go checks the arguments and builds the database URL. quickDeploy then reads
 * the deployment plan and the deployed object's metadata, refuses a plan or sources jar newer than
 * the recorded deploy time, and collects the files modified since then. quickDeployModified finds
 * the beans those classes touch and has EJBDeplHelper generate their related classes.
 * updateDeployedJars writes the changed and generated classes into the deployed jar and the remote
 * access jar. Errors and warnings gather in Vectors that go displays at the end, and two fields
 * record whether the deployed jar was rewritten.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.deploy.DeplHelper;
import com.syrorio.des.impl.deploy.EJBDeplHelper;
import com.syrorio.des.impl.deploy.ModifiedFileList;
import com.syrorio.des.impl.ejbpc.PviEJBProtocolCompiler;
import com.syrorio.des.impl.misc.CmdHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoIteratorEnumeration;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvJarMDCache;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.ErrorDesc;
import com.syrorio.shr.util.JarSourceDesc;
import com.syrorio.shr.util.PathHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

class PvEJBQDeployer extends AgoProcessor {

    /**
     * Positions 0 and 1 are the server and database; among the lettered options, f is the plan, d
     * the deployed object, j the EJB jar, r the remote access jar, s a sources file or directory
     * and v the verbose level, while h and ? take no value.
     */
    public AgoArgument[] getArguments() {
	AgoArgument[] args = {
	    new AgoArgument(0, AgoArgument.TYPE_SERVER),
	    new AgoArgument(1, AgoArgument.TYPE_STRING),
	    new AgoArgument("f", AgoArgument.TYPE_STRING),
	    new AgoArgument("d", AgoArgument.TYPE_STRING),
	    new AgoArgument("j", AgoArgument.TYPE_STRING),
	    new AgoArgument("r", AgoArgument.TYPE_STRING),
	    new AgoArgument("R", AgoArgument.TYPE_STRING),
	    new AgoArgument("s", AgoArgument.TYPE_FILE),
	    new AgoArgument("v", AgoArgument.TYPE_INTEGER),
	    new AgoArgument("h"),
	    new AgoArgument("?")
	};

	return args;
    }

    public int go(AgoArgument[] args) 
	    throws AgoUsageException, Exception {
	// The arguments must be set before any getArgumentData call below can read them.
	super.setArguments(args);

	Integer verboseLevel = (Integer)getArgumentData("v");
	if (verboseLevel != null) {
	    m_verboseLevel = verboseLevel.intValue();
	}

	String server = (String)getArgumentData(0);
	String database = (String)getArgumentData(1);
	String deploymentPlanName = (String)getArgumentData("f");
	String deployedObjectName = (String)getArgumentData("d");
	String ejbJarName = (String)getArgumentData("j");
	String remoteJarName = 
	    EJBDeplHelper.addJarExtension((String)getArgumentData("r"));
	File sourcesFile = (File)getArgumentData("s");

	// Only server, database and plan are required here, because the deployed object, EJB jar and
	// remote jar names can come from the plan instead.
	if ((server == null) || (database == null)
	    || (deploymentPlanName == null)) {
	    throw new AgoUsageException(m_ic, EJBDeployerRSrc.ERR_QDEPLOY_ARGS);
	}

	if ((sourcesFile != null) && !sourcesFile.exists()) {
	    throw new AgoUsageException(m_ic.buildMessage(
			EJBDeployerRSrc.ERR_FILE_DIR_NOT_FOUND, sourcesFile.toString(), null));
	}

	URL webbaseURL = null;
	try {
	    // Server and database are joined with slashes and end in a slash; a malformed result is
	    // reported as an argument error, and a well-formed URL that does not exist is reported as
	    // a missing database.
	    webbaseURL = new URL(server + "/" + database + "/");
	}
	catch (MalformedURLException mue) {
	    throw new AgoUsageException(mue, m_ic, EJBDeployerRSrc.ERR_ARGS);
	}
	if (!AgoURLHelper.existsNE(webbaseURL)) {
	    throw new AgoUsageException(null, m_ic,
				EJBDeployerRSrc.ERR_DB_NOT_FOUND,
				database, server);
	}

	String localRemoteJarPath = (String)getArgumentData("r");

	Vector errors = new Vector();
	Vector warnings = new Vector();
	Exception e = null;
	// Any exception from quickDeploy is held and shown in the finally block with an error status;
	// the collected errors and warnings are displayed only when no exception occurred.
	try {
	    quickDeploy(webbaseURL, deploymentPlanName, deployedObjectName,
			ejbJarName, remoteJarName, sourcesFile,  errors, warnings);

	}
	catch (Exception ex) {
	    e = ex;
	}
	finally {
	    if (e != null) {
		m_display.displayError(e);
		m_display.displayStatus(m_ic.getString(EJBDeployerRSrc.STR_JAR_ERRORS_GENERATED));
	    }
	    else  {
		// The jar's read errors are ErrorDescs; each bean that fails validation adds its name,
		// its package and an Enumeration of its ErrorDescs.
		for (Enumeration en = errors.elements(); en.hasMoreElements();) {
		    Object err = en.nextElement();
		    if (err instanceof Enumeration)
			CmdHelper.displayErrorDescriptions((Enumeration)err, m_display);
		    else if (err instanceof ErrorDesc)
			CmdHelper.displayErrorDescription((ErrorDesc)err, m_display);
		}
		// All warnings are joined, one per line, into a single message.
		if ((warnings != null) && (warnings.size() > 0)) {
		    StringBuffer buf = new StringBuffer();
		    for (Enumeration en = warnings.elements(); 
			 en.hasMoreElements();) {
			buf.append(en.nextElement());
			buf.append('\n');
		    }
		    m_display.displayMessage(buf.toString());
		}
		// m_neededUpdate is set only when updateDeployedJars rewrote the deployed jar, so nothing
		// is shown here when no file was modified.
		if (m_neededUpdate) {
		    int msgId;
		    if (m_activated) {
			msgId = EJBDeployerRSrc.SAVE_AND_ACTIVATE_SUCCESSFUL;
		    }
		    else {
			msgId = EJBDeployerRSrc.STR_JAR_ERRORS_GENERATED;
		    }
		    m_display.displayStatus(m_ic.getString(msgId));
		}

	    }
	}
	// The exit code is 0 whether or not the deployment failed; a failure shows only through the
	// displayed messages.
	return 0;
    }

    public void printUsage(PrintStream out) {
	out.println(m_ic.buildMessage(
	    EJBDeployerRSrc.STR_QDEPLOY_USAGE, "QuickDeployEJB", null));
    }
    public String getCommandDescription() {
	return m_ic.getString(EJBDeployerRSrc.EJB_QDEPLOYER_DESCRIPTION);
    }

    /**
     * Resolves names from the plan, checks the deployed object's recorded deploy time, then
     * gathers the files modified after that time and hands them to quickDeployModified while the
     * class loader is temporarily extended.
     */
    private void quickDeploy(URL webbaseURL, String deploymentPlanName, 
	String deployedObjectName, String sourceJarName, String remoteJarName,
	File sourcesFile, Vector errors, Vector msgs) throws Exception {
	AgMetaData planMeta = MetaDataParser.fromFile(deploymentPlanName);
	// The plan's ejbJar child supplies any name not given on the command line.
	AgMetaData optionsMeta = planMeta.findChild("ejbJar", null, null);
	deployedObjectName = getNameFromPlan(optionsMeta, deployedObjectName, 
					     "deployedObject");
	remoteJarName = getNameFromPlan(optionsMeta, remoteJarName, 
					"remoteAccessJar");
	sourceJarName = getNameFromPlan(optionsMeta, sourceJarName, 
					"ejbJarName");
	// The deployment helper reads the jar from the plan, so a jar given with -j goes into it.
	optionsMeta.setValue("ejbJarName", sourceJarName);

	// With true, getJarURL gives the URL of the deployed object's metadata; updateDeployedJars
	// uses false for the jar itself.
	URL deployedMetaURL = AgoURLHelper.getJarURL(webbaseURL,
	    deployedObjectName, true);
	AgMetaData deployedMeta = PvJarMDCache.getJarMeta(deployedMetaURL);
	AgMetaData deployedInfoMeta = deployedMeta.findChild("EJBInfo", 
							     null, 
							     null);
	if (deployedInfoMeta == null) {
	    throw new AgoUsageException(m_ic.getString(EJBDeployerRSrc.ERR_NO_EJBINFO_IN_JAR));

	}
	AgMetaData deployedDesignMeta = 
	    deployedInfoMeta.findChild("EJBDesignInfo", null, null);
	if (deployedDesignMeta == null) {
	    throw new AgoUsageException(m_ic.getString(EJBDeployerRSrc.ERR_NO_EJBDESIGNINFO_IN_JAR));
	}
	// The deploy time is the baseline for every timestamp comparison below; zero means no time was
	// recorded, and the command stops.
	long lastDeployTime = DeplHelper.getLastDeployTime(deployedDesignMeta);
	if (lastDeployTime == 0) {
	    throw new AgoUsageException(m_ic.getString(EJBDeployerRSrc.ERR_NO_DEPLOY_TIME_IN_JAR));
	}
	
	// check for newer deployment plan
	File deplPlanFile = new File(deploymentPlanName);
	// A plan edited after the last deployment is refused: with a deploy time of 1000 and a plan
	// modified at 1500, 1500 > 1000 throws, while equal times pass.
	if (deplPlanFile.lastModified() > lastDeployTime) {
	    throw new AgoUsageException(m_ic.getString(EJBDeployerRSrc.ERR_QDEPLOY_PLAN_MODIFIED));
	}

	CompileCache compileCache = new CompileCache(webbaseURL, null);
	
	Jar ejbJar = getEJBJar(webbaseURL, sourceJarName, 
	    optionsMeta.getStringArrayValue("usesJars"), sourcesFile, errors);

	ejbJar.getMetaData();
	ModifiedFileList modified = null;
	// The source of modified files depends on -s: without it, the jar's metadata and the database
	// URL are used; a regular file is read as a jar source description; anything else is treated
	// as a directory.
	if (sourcesFile == null) {
	    // This is the default case.
	    modified = new ModifiedFileList(ejbJar.getMetaData(), webbaseURL);
	}
	else {
	    // check to see if we have a newer source jar.
	    if (sourcesFile.isFile()) {
		// A sources jar edited after the deploy time is refused in the same way as a newer plan.
		if (sourcesFile.lastModified() > lastDeployTime) {
		    throw new AgoUsageException(m_ic.getString(EJBDeployerRSrc.ERR_QDEPLOY_JSD_MODIFIED));
		}
		modified = new ModifiedFileList(new JarSourceDesc(sourcesFile));
	    }
	    else {
		modified = new ModifiedFileList(sourcesFile);
	    }
	}
	// Only files modified after lastDeployTime are returned; a null or empty list ends the command
	// with a message and leaves the deployed jar untouched.
	ArrayList modifiedUrls = modified.getModifiedFileUrls(lastDeployTime);
	if (modifiedUrls == null || modifiedUrls.size() == 0) {
	    // nothing was modified since the last deployment
	    m_display.displayMessage(m_ic.getString(EJBDeployerRSrc.ERR_QDEPLOY_NOTHING_TO_DO));
	}
	else {
	    URL modifiedRootUrl = modified.getRootUrl();
	    // Modified URLs become names relative to the list's root, which are later turned into
	    // class names and archive entries.
	    List modifiedRes = DeplHelper.getRelativeUrlNames(modifiedUrls, modifiedRootUrl);
	    PvClassLoader loader = ejbJar.getClassCache().getClassLoader();

	    
		AgoEditBuffer errBuf = new AgoEditBuffer();

		EJBDeplHelper helper = new EJBDeplHelper();
		// The helper gets the same jar, plan, compile cache and loader before quickDeployModified
		// asks it to generate classes.
		helper.init(ejbJar, planMeta, errBuf, compileCache, webbaseURL,
		   loader, false, m_display, null);

		File classesDir = new File(compileCache.getClassesDir());
		AgiResourceRetriever compileCacheRetriever = 
		    PvResourceRetrieverCache.
			getDirResourceRetriever(classesDir, null, true);
		// Both retrievers are added at position 0 of the jar's class loader, with the
		// modified-file retriever added second.
		loader.addRetriever(compileCacheRetriever, 
		    0);
		AgiResourceRetriever modRetriever = 
		    modified.getResourceRetriever();
		loader.addRetriever(modRetriever, 
		    0);

		try {
		    quickDeployModified(webbaseURL, deployedObjectName, 
			deployedMetaURL, deployedMeta, ejbJar, remoteJarName, 
			compileCache, loader, modifiedRes, lastDeployTime,
			helper, errors, msgs);
		}
		finally {
		    // Removing them in finally returns the class loader to its earlier retrievers even
		    // when the update fails.
		    loader.removeRetriever(compileCacheRetriever);
		    loader.removeRetriever(modRetriever);
		} 
	}
	
    }
    /**
     * Loads the EJB jar either from a local file or from the server's metadata; -s is required for
     * a local jar and for a server object of the plain jar content type.
     */
    private Jar getEJBJar(URL webbaseURL, String sourceJarFileName, 
	String[] additionalJars, File sourcesFile, Vector errors)
	throws FileNotFoundException, AgoUnrecoverableSystemException, 
	AgoSecurityException, MalformedURLException, IOException, Exception {
	
	// sourceJarFileName is either a local file or a name within the server.
	File file = new File(sourceJarFileName);
	String ejbJarName = sourceJarFileName;

	if (file.isFile()) {
	    // For a local file, ejbJarName keeps only the base name, which is used in the error
	    // message.
	    ejbJarName = PathHelper.getBaseFileName(sourceJarFileName, false);
	    // a local jar needs a sources file
	    if (sourcesFile == null) {
		throw new AgoUsageException(m_ic.buildMessage(
		    EJBDeployerRSrc.ERR_NO_SOURCES,
		    ejbJarName, null));
	    }
	    else {
		if (!sourcesFile.exists()) {
		    throw new AgoUsageException(m_ic.buildMessage(
			EJBDeployerRSrc.ERR_FILE_DIR_NOT_FOUND,
			sourcesFile.toString(), null));
		}
	    }
	    return  Jar.fromFile(sourceJarFileName, webbaseURL,
		additionalJars, errors);
	}

	URL ejbJarMetaURL = AgoURLHelper.getJarURL(webbaseURL, ejbJarName, true);
	// Without a sources file, the EJB jar must not be a plain jar file.
	if (sourcesFile == null) {
	    String ejbJarContentType = AgoURLHelper.getContentType(ejbJarMetaURL);
	    String baseType = ContentType.getBasicType(ejbJarContentType);
	    // A server object whose basic content type starts with application/x-jar-file is refused
	    // when no sources file is given, matching the rule for local jars.
	    if (baseType.startsWith("application/x-jar-file")) {
		throw new AgoUsageException(m_ic.buildMessage(
		    EJBDeployerRSrc.ERR_NO_SOURCES, ejbJarName, null));
	    }
	}
	else {
	    if (!sourcesFile.exists()) {
		throw new AgoUsageException(m_ic.buildMessage(
		    EJBDeployerRSrc.ERR_FILE_DIR_NOT_FOUND,
		    sourcesFile.toString(), null));
	    }
	}

	return Jar.fromMetaData(ejbJarMetaURL, additionalJars, true, errors);
    }

    /**
     * Returns the command-line value when one is given, otherwise the plan's value for property;
     * if both are null, a usage error names the property.
     */
    private String getNameFromPlan(AgMetaData planMeta, String name, 
				   String property) throws AgoUsageException {
	if (name == null) {
	    name = planMeta.getStringValue(property, null);
	}
	if (name == null) {
	    throw new AgoUsageException(m_ic.buildMessage(
		EJBDeployerRSrc.ERR_EJB_MISSING_ARG, property, null));
	}
	return name;
    }

    private static final int FINDER_METHOD_TYPE_METHOD = 0;
    private static final int FINDER_METHOD_TYPE_EXPRESSION = 1;

    /**
     * Turns modified resource names into class names and regenerates related files only for
     * affected beans. It then always calls updateDeployedJars, so changed resources are stored
     * even when no bean is affected.
     */
    private void quickDeployModified(URL webbaseURL, 
		String deployedObjectName, 
		URL deployedMetaURL, 
		AgMetaData deployedMeta, 
		Jar ejbJar, 
		String remoteJarName, 
		CompileCache compileCache, 
		PvClassLoader loader, 
		List modifiedFileRes, 
		long modifiedTime,
		EJBDeplHelper helper,
		Vector errors, Vector msgs) 
				    throws IOException, Exception {
	ArrayList modifiedClasses = new ArrayList(modifiedFileRes.size());
	PvResourceRetriever.resourceNamesToClassNames(
	    modifiedFileRes, modifiedClasses);
	List affectedBeans = getAffectedBeans(ejbJar, modifiedClasses);
	
	Vector filesToUploadForServer = null;
	Vector filesToUploadForRemote = null;
	PviEJBProtocolCompiler rmic = null;
	if (affectedBeans.size() > 0) {
	    m_display.displayMessage(m_ic.getString(EJBDeployerRSrc.BUILDING_IMPL_CLASSES));
	    helper.updateMetaData();

	    // results holds the server-side files, the remote-side files and the protocol compiler at
	    // indexes 0, 1 and 2; a null result leaves all three null, and updateRemoteJar then
	    // returns at once.
	    Object[] results = helper.createRelatedEJBFiles(
		new AgoIteratorEnumeration(affectedBeans.iterator()),
		modifiedTime,
		msgs,
		errors);
	    if (results != null) {
		filesToUploadForServer = (Vector)results[0];
		filesToUploadForRemote = (Vector)results[1];
		rmic = (PviEJBProtocolCompiler)results[2];
	    }
	}
	updateDeployedJars(webbaseURL, deployedObjectName, deployedMetaURL,
			   deployedMeta, 
			   remoteJarName, rmic, filesToUploadForRemote,
			   modifiedFileRes, filesToUploadForServer, loader);
    }

    /**
     * Collects each bean whose remote or home interface a modified class is an instance of; a bean
     * is added once per matching class, so it can appear more than once. A modified class missing
     * from the jar's class cache throws ClassNotFoundException, and with no beans or no modified
     * classes the list is empty.
     */
    private List getAffectedBeans(Jar ejbJar, List modifiedClasses) 
	    throws ClassNotFoundException {
	ArrayList list = new ArrayList();
	EJBBeans beans = ejbJar.getDeploymentDesc().getJarDesc().getEJBBeans();
	EJBBean bean;
	EJBClass homeCl;
	EJBClass remoteCl;
	EJBClass cl;
	Enumeration e = beans.getEJBBeans();
	EJBClassCache classCache = ejbJar.getClassCache();
	String className;
	int count = modifiedClasses.size();
	while (e.hasMoreElements()) {
	    bean = (EJBBean)e.nextElement();
	    homeCl = bean.getHomeInterface();
	    remoteCl = bean.getRemoteInterface();
	    int ndx = 0;
	    for (; ndx < count; ndx++) {
		className = (String)modifiedClasses.get(ndx);
		cl = classCache.getClass(className);
		if (cl == null) {
		    throw new ClassNotFoundException(className);
		}
		if (cl.instanceOf(remoteCl) || cl.instanceOf(homeCl)) {
		    list.add(bean);
		}
	    }
	}
	return list;
    }

    /**
     * Adds the modified resources and the generated server classes to the deployed jar. When
     * either is present, it deletes the metadata, updates the remote jar, writes the jar and
     * writes the kept metadata back under a new content type. m_activated is set whenever the
     * method finishes, even when nothing was written.
     */
    private void updateDeployedJars(URL webbaseURL, 
        String deployedObjectName, 
        URL deployedMetaURL,
	AgMetaData deployedMeta,
        String remoteJarName, 
	PviEJBProtocolCompiler rmic, 
	List filesToUploadForRemote,
	List modifiedFileRes,
	List filesToUploadForServer,
	PvClassLoader loader)
	    throws ClassNotFoundException, FileNotFoundException, 
	    IOException, MalformedURLException, AgoException, Exception {
	boolean writeJar = false;
	URL deployedJarURL = AgoURLHelper.getJarURL(webbaseURL,
	    deployedObjectName, false);
	// The archive is written back to the same URL it was opened on.
	Archive archive = new Archive(deployedJarURL); 

	if (!Misc.isEmpty(modifiedFileRes)) {
	    archive.add(loader.getRetriever(), modifiedFileRes, null, null, null, true);
	    writeJar = true;
	}
	if (!Misc.isEmpty(filesToUploadForServer)) {
	    ArrayList resNames = 
		new ArrayList(filesToUploadForServer.size());
	    // Generated server files are class names, so they are turned into resource names before
	    // being added.
	    PvResourceRetriever.classNamesToResourceNames(
		filesToUploadForServer, resNames);
	    archive.add(loader.getRetriever(), resNames, null, null, null, true);
	    writeJar = true;
	}

	if (writeJar) {
    	    m_neededUpdate = true;
	    // remove informational meta data
	    AgoURLHelper.deleteURL(deployedMetaURL);
	    // The remote jar is written before the deployed jar, so a failure here leaves the deployed
	    // jar unwritten even though its metadata is already deleted.
	    updateRemoteJar(webbaseURL, remoteJarName, rmic, 
		filesToUploadForRemote, loader);
            archive.write(deployedJarURL, "application/x-silver-jar");
	    String mimeType = "application/x-silver-jar";
	    // The result has the form "application/x-silver-jar" with its subtype set to
	    // EJBDeployedObject, followed by
	    // ";resource-class=com.syrorio.srv.resources.AgEjbJarResource".
	    mimeType  = ContentType.setSubtype(mimeType, 
					   "EJBDeployedObject");
	    mimeType =
		mimeType + ';' + "resource-class" + '=' 
			+ "com.syrorio.srv.resources.AgEjbJarResource";
	    // deployedMeta, read before any change, is written back under the new content type and
	    // replaces the metadata deleted above.
	    MetaDataStreamer.toURL(deployedMeta, deployedMetaURL, 
		null, 0, null, mimeType, null, false);
	}
	m_activated = true;
    }

    /**
     *  Adds the given classes to the remote access jar.
     */
    private void updateRemoteJar(URL webbaseURL, 
		String remoteJarName, PviEJBProtocolCompiler rmic,
		List filesToUploadForRemote, PvClassLoader loader)
			    throws IOException, ClassNotFoundException, 
			    AgoHTTPStatusException, Exception {
	// Nothing is written when no remote files were generated.
	if (filesToUploadForRemote == null) {
	    return;
	}

     	// The ORB vendor retriever, if the compiler has one, is appended to the loader while the
     	// remote archive is built and removed afterwards.
     	AgiResourceRetriever vendorRetriever = 
	    EJBDeplHelper.getOrbVendorJarRetriever(rmic);
	if (vendorRetriever != null) {
	    loader.addRetriever(vendorRetriever);
	}

	URL remoteJarURL = AgoURLHelper.getJarURL(webbaseURL, remoteJarName, false);
	Archive archive = new Archive(remoteJarURL);

	int count = filesToUploadForRemote.size();
	ArrayList resources = new ArrayList(count);
	PvResourceRetriever.classNamesToResourceNames(
	    filesToUploadForRemote, resources);
	archive.add(loader.getRetriever(), resources, null, null, null, true);
	archive.write(remoteJarURL, "application/x-silver-jar");

	if (vendorRetriever != null) {
	    loader.removeRetriever(vendorRetriever);
	}
    }

    /**
     * Resource manager for every message and usage error this class builds.
     */
    private AgoRsrcMgr  m_ic = EJBDeployerRSrc.getIC();
    /**
     * Set when the deployed jar is rewritten; go shows a status line only then.
     */
    private boolean m_neededUpdate;
    /**
     * Set at the end of updateDeployedJars; it decides which status go shows.
     */
    private boolean m_activated;
    /**
     * Verbosity from -v, or 0 when -v is not given.
     */
    private int m_verboseLevel = 0;
    
}
