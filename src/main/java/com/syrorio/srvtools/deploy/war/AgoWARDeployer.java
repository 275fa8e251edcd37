/*
 * Takes one web archive through init, resolve, code generation, compilation, packaging and upload,
 * and builds the runtime metadata that describes it to the server. init parses the deployment
 * plan's warJar element and the web.xml root, and every later step reads those two trees. codegen
 * turns each JSP into a Java source and records the JSP-to-class pairs in m_structureMap and
 * m_jspMap. compile builds those sources, maps compiler errors back to JSP lines and, when errors
 * are ignored, swaps in generated error servlets. createDeploymentObjects then packs the contents
 * and classes jars and turns the descriptor, plan and structure map into an AgMetaData tree, which
 * deploy uploads after the jars. buildRuntimeMetaData returns null unless codegen has run, and
 * deploy then sends no metadata.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.jspcompiler.JSPCUtil;
import com.syrorio.shr.jspcompiler.JSPCompilerBase;
import com.syrorio.shr.jspcompiler.JspLineNumberUtil;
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
  * This is the Object for the WAR Deployer.
  *
  */

public class AgoWARDeployer extends AgoDeployer {

  /**
   * Sent as the resource-class parameter of the MIME type that getMimeType builds for the metadata
   * upload.
   */
  private static final String WAR_RESOURCE_TYPE = "com.syrorio.srv.resources.AgWarResource";
  /**
   * Package of every generated JSP class; getJSPSourcesDir turns it into the output folder, and
   * compileJSP and generateErrorServlets prefix class names with it.
   */
  private static final String JSP_PACKAGE_NAME   = "com.syrorio.gen.jsp";
  /**
   * Java charset alias used both to write the generated JSP and error-servlet sources and to
   * compile the JSP sources, so the two must agree.
   */
  private static final String JAVA_SOURCE_CHARSET = "UTF8";  


  /**
   * Caches getBaseName; whatever the first call computes is returned from then on.
   */
  private String  m_baseName = null;

  /**
   * Built lazily by getArchiveURL from the archive's absolute path; only toString reads it.
   */
  private URL     m_archiveURL = null;
  /**
   * Cached by getArchiveName once a non-null name is found; a null result is recomputed on the
   * next call.
   */
  private String  m_archiveName = null;

  /**
   * Cached by getDisplayName after the first call.
   */
  private String m_displayName = null;

  /**
   * EAR classpath plus this WAR's lib jars, classes dir and exploded dir, set by setClasspath;
   * when non-null it replaces the locally built classpath in codegen, generateStubs and compile.
   */
  private String  m_earClasspath = null;

  private File    m_explodedWarDir = null;

  /**
   * Root element of web.xml (or of the alternate descriptor), set by init and read by nearly every
   * later step.
   */
  private Element m_ddRootElement = null;
  /**
   * Whole plan document; only its warJar child is kept in m_dpRootElement.
   */
  private Document m_dpDocument = null;
  /**
   * The plan's warJar element; being non-null also tells parseDeploymentPlan that parsing already
   * happened.
   */
  private Element m_dpRootElement = null;

  /**
   * Metadata built by createDeploymentObjects; the add* helpers write into this field directly,
   * not into a parameter.
   */
  private AgMetaData m_runtimeMeta = null;

  /**
   * Set by buildServerJars only when the contents jar had entries; when null, neither the
   * WarContentsJar value nor the upload is produced.
   */
  private String m_contentsJarName = null;
  /**
   * Same rule as m_contentsJarName, for the jar built from WEB-INF/classes.
   */
  private String m_classesJarName = null;
  private String m_webinfJarName = null;
  /**
   * Holds the result of the most recent successful WEB-INF/lib listing made by
   * getWebinfLibJarFiles.
   */
  private ArrayList m_webinfLibJarFiles = null;

  // An ArrayList of Strings (JSP file names)
  private List m_jspList = null;

  /**
   * Absolute paths of the Java files generated from JSPs, filled by compileJSP and compiled by
   * compile().
   */
  private List m_javaList = null;

  /**
   * Java sources produced by the stub generator in codegen, compiled after the JSP sources in
   * compile().
   */
  private List m_stubJavaList = null;

  /**
   * Maps a generated base name (no .java, no folder) to its JSP path without a leading slash;
   * generateErrorServlets uses it to find the JSP that a failing Java file came from.
   */
  private Map m_jspMap = null;

  // key value pairs of jsp name (with preceding slash)
  // to class name to be used for that JSP
  private HashMap m_structureMap = null;

  // role-name to user-or-group name
  private Map m_earRoleMap = null;

  // the security roles declared in the deployment descriptor
  private String[] m_globalSecurityRoles = null;

  /**
   * EJB reference map resolved in resolve() and written into the metadata by
   * DeployUtil.addEJBRefs.
   */
  private Map m_ejbRefs = null;

  
  /**
   * Resolved local EJB references; buildRuntimeMetaData casts each element to AgMetaData and
   * attaches it under EJBLocalRefs.
   */
  private ArrayList m_ejbLocalRefs = null; 
  /**
   * AgoWARDeployer Constructor
   * @param mdis the display requester.
   * @param deployer the parent deployer.
   */
  public AgoWARDeployer(AgiMessageDisplay mdis, AgiDeployer deployer) {
  	super(WARResources.getIC(), mdis, deployer);
  }

  
 
 
  /**
   * Initializes the AgoWARDeployer
   * @param deployinfo <code>AgiDeployInfo</code> object holds deployment client information.
   */
  public void init(AgiDeployInfo deployinfo) throws AgoDeploymentException {
    // The plan is parsed before anything else because getArchiveName, and so getDisplayName, read
    // m_dpRootElement in deploy mode.
    super.init(deployinfo);

    parseDeploymentPlan();

    if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
      displayMessage("Initializing WAR deployer "+getDisplayName());
    }

    File filewebxml = null;
    // An alternate descriptor from the deploy info wins; otherwise WEB-INF/web.xml under the
    // exploded archive is used.
    filewebxml = deployinfo.getAltDeploymentDescriptor();
    if (filewebxml == null) {
      filewebxml = new File(getExplodedDir(),"WEB-INF/web.xml");
    }
    // Validation is on unless the deploy info asks to skip it; a null document means parsing
    // failed and deployment stops here.
    Document doc = DeployUtil.parseXMLFile(filewebxml, !getDeployInfo().skipXMLValidation());
    if (doc == null) {
    	throw new AgoDeploymentException(WARResources.getString(WARResources.VALID_DD_NOT_FOUND),
    	                                 getDisplayName());
    }

    m_ddRootElement = doc.getRootElement();
    // Root name is compared without case, so "Web-App" is accepted too.
    if (!m_ddRootElement.getName().equalsIgnoreCase("web-app")) {
    	throw new AgoDeploymentException(WARResources.getString(WARResources.INCORRECT_DD_ROOT_NODE),
    	                                 getDisplayName());
    }
    try {
    	// The check uses the same location the metadata will be uploaded to (jar objects path,
    	// parent prefix, archive name); a malformed URL is only printed at debug level and init
    	// carries on.
    	if (!ifPermitDeploy(getDeployedObjectLocation())) {
        throw new AgoDeploymentException(
                 DeployResources.getIC().buildMessage(DeployResources.ERROR_OBJECT_ALREADY_EXIST, getArchiveName(), null),
                                      getDisplayName());
    	}
    } catch (MalformedURLException ex) {
    	if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) ex.printStackTrace();
    }


    if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
      displayMessage("The deployment descriptor for the WAR "+getDisplayName()+" is ");
      com.syrorio.shr.xml.JDOMUtil.dumpElement(m_ddRootElement);

      displayMessage("The deployment plan for the WAR "+getDisplayName()+" is ");
      com.syrorio.shr.xml.JDOMUtil.dumpElement(m_dpRootElement);

    }
    if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
      displayMessage("Finished initializing WAR deployer "+getDisplayName());
    }
  }

    /** 
      * No-op method since no AgiUndeployInfo is passed to a WARDeployer from an EARDeployer.
	  * @param undeployinfo <code>AgiUndeployInfo</code> holds undeployment client information.
	  */
	public void init(AgiUndeployInfo undeployinfo) throws AgoDeploymentException {
		// Only delegates to the base class; nothing WAR-specific is prepared for undeployment.
		super.init(undeployinfo);
	}
	
    /** 
      * This deployer does not hand out a classpath.
      * @return always <code>null</code>
	  */

	public String getClasspath() {
		// Unlike setClasspath, this deployer never hands its classpath to others.
		return null;
	}

    /** 
      * Sets the EAR classpath for this deployer; the WAR's own compile
	  * classpath is appended to it.
	  * @param classpath <code>String</code> classpath
	  */

	public void setClasspath(String classpath) {
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("EAR classpath handed to "+getDisplayName()+" deployer is: "+classpath);
		}
		// The WAR's own entries (lib jars, classes dir, exploded dir, no system classpath) are
		// appended, e.g. "ear.jar" becomes "ear.jar" + pathSeparator + "<lib jars>" +
		// pathSeparator + "<classes>" + pathSeparator + "<exploded>".
		classpath = classpath + File.pathSeparator + getCompileClasspath(false, true, true);
		m_earClasspath = classpath;
	}

    /** 
      * No-op method since no ClassLoader information is passed to a WARDeployer from an EARDeployer.
	  * @param cl <code>ClassLoader</code> holds classloader information used by JSP compiler.
	  */

    public void setClassLoader(ClassLoader cl) {
    }    

    /** 
      * Resolves the role names in a deployment plan to user and group names
      * in the deployment server's security system. Role name declared in application.xml
	  * of the EAR are used to get mapping between the role names in a deployment plan.
	  * @param earEJBRefList <code>List</code> of all resolved EJBRefs, a List of
	  *        EJBRefInfo objects.
	  * @param earRoleMap <code>Map</code> role-user/group name mapping found in the
	  *                    J2EE application.xml.
      * @exception <code>AgoDeploymentException</code> if cannot resolve.
	  */
	public void resolve(List earEJBRefList, Map earRoleMap) throws AgoDeploymentException {

		// References are resolved against both the descriptor and the plan, using the EAR-wide
		// list, and the results are kept for buildRuntimeMetaData.
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Entering resolve in WAR deployer for "+getDisplayName());
		}

        // Resolve the EJB references
		m_ejbRefs = createResolvedEJBRefMap(
		               m_ddRootElement, m_dpRootElement, earEJBRefList);
        
        // resolve EJB local ref 
        m_ejbLocalRefs = getResolvedEJBLocalRefs(
        		m_ddRootElement, m_dpRootElement, earEJBRefList);
	
		//Resolve the security roles and security role references
		m_earRoleMap = earRoleMap;
		// m_earRoleMap must be assigned first, because resolveRoles merges the plan's mappings
		// into it.
		resolveRoles();

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished resolve in WAR deployer for "+getDisplayName());
		}
	}

    /** 
      * Nothing happen in this method.
	  */

	public void validate() throws AgoDeploymentException {

		// Only logs on entry and exit; no checks are made in this step.
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Entering validate in WAR deployer for "+getDisplayName());
		}

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished validate in WAR deployer for "+getDisplayName());
		}
	}

    /** 
      * Compiles all JSPs and generates the EJB client stub and skel files needed
	  * for EJBs which this WAR might access.
	  */

	public void codegen() throws AgoDeploymentException {

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Entering code generation step in WAR deployer for "+getDisplayName());
		}

		// The reason we need a classpath is that the RMI compilers become Java classes
		// and we have to reference the classes that still need to be compiled. These
		// references are what the classpath is used for
		String classpath = m_earClasspath;
		// Without an EAR classpath, the JSP compiler gets lib jars, the classes dir and the
		// exploded dir so that JSPs can reference classes and resources found in the archive.
		if (classpath == null) {
			classpath = getCompileClasspath(false, true, true);
		}
		ClassLoader loader = getCompileClassLoader(classpath);

		// A fresh map each run; its non-null state is what buildRuntimeMetaData uses to tell that
		// code generation ran.
		m_structureMap = new HashMap();

		// getJSPFiles reads m_ddRootElement, so this must run after init.
		m_jspList = getJSPFiles();
		m_javaList = new ArrayList();
		m_stubJavaList = new ArrayList();
		m_jspMap = new HashMap();

		// all the compilation occurs from here
		File jspBaseDir = getExplodedDir();

        // Eliminate JSPs that were specified in the deployment plan
		Element dpExcludedJSPsElement = m_dpRootElement.getChild("excludedJSPs");
		// Plan entries may carry a leading slash while getJSPFiles returns names without one, so
		// "/admin/x.jsp" is trimmed to "admin/x.jsp" before removal; List.remove drops only the
		// first equal entry.
		if (dpExcludedJSPsElement != null) {
			// This an array of "el".
			// The el value is the JSP name
			String[] jsps = DeployUtil.getElementChildrenTextAsStringArray(
			                              dpExcludedJSPsElement, "el");
			for (int i=0; jsps!=null && i<jsps.length; i++) {
				String jspName = jsps[i];
				if (jspName.charAt(0) == '/') jspName = jspName.substring(1);
				m_jspList.remove(jspName);
			}
		}

		// if there is no directory for the JSP source files, make one.
		File sourdir = getJSPSourcesDir();
		// The generated sources go into base/sources/<package path>, which may not exist on a
		// first run.
		if (!sourdir.exists()) {
			sourdir.mkdirs();
		}

		// At medium verbosity the header is followed by one line per JSP printed from compileJSP;
		// at low verbosity only the header appears.
		if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
			displayMessage("Compiling the following JSPs into Java files in WAR "+getDisplayName()+":");
		} else if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
			displayMessage("Compiling JSPs into Java files in WAR "+getDisplayName());
		}

		JSPCompilerBase jspCompiler = null;
		try {
			File filewebxml = null;
			// The compiler gets the same descriptor file that init parsed, alternate or default.
			filewebxml = getDeployInfo().getAltDeploymentDescriptor();
			if (filewebxml == null) {
				filewebxml = new File(getExplodedDir(),"WEB-INF/web.xml");
			}
			jspCompiler = JSPCUtil.createJSPCompiler(jspBaseDir, loader,
			                                          getWebinfLibJarNames(),
			                                          filewebxml);
		} catch (Exception ex) {
			ex.printStackTrace();
			// With ignoreErrors set, a failure here is only printed and jspCompiler stays null
			// while the loop below still runs.
			if (!ignoreErrors()) {
				throw new AgoDeploymentException(
				      "Unable to create the JSP compiler: " +ex.getMessage(),
				      ex, getDisplayName());
			}
		}
		int numflds = m_jspList.size();
		// JSPs are translated in list order; with ignoreErrors set, a failing JSP is printed and
		// the loop moves on, otherwise the first failure stops code generation and names the JSP.
		for (int i=0; i<numflds; i++) {
			String jspFileName = (String)m_jspList.get(i);
			try {
				compileJSP(jspCompiler, jspBaseDir, jspFileName,
				           sourdir, m_javaList, m_jspMap);
			} catch (Exception ex) {
				ex.printStackTrace();
				if (!ignoreErrors()) {
					throw new AgoDeploymentException(
					              "JSP compilation failed: " +ex.getMessage(),
					              ex, getDisplayName(), jspFileName);
				}
			}
		}
		if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
			displayMessage("Finished compiling JSPs in WAR "+getDisplayName());
		}

		// Set classpath for stubs -- should init with just libs and classes dir here
		classpath = m_earClasspath;
		// The stub classpath leaves out the exploded dir (third argument false), unlike the JSP
		// classpath above.
		if (classpath == null) {
			classpath = getCompileClasspath(false, true, false);
		}
		loader = getCompileClassLoader(classpath);

		// Generate the stub and tie for the EJB component and other J2EE pieces
		List declaredInterfaces = getDeclaredEJBInterfaces(m_ddRootElement, loader, false);
		if (declaredInterfaces != null) {
			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
				displayMessage("List of declared EJB reference interfaces in the WAR "+
				                getDisplayName()+" is:\n" + declaredInterfaces);
			}
		}

		File outputDir = getSourcesDir();
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Running the RMI2IIOP compiler on the following EJB interfaces in WAR "+
			               getDisplayName());
		} else if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
			displayMessage("Running the RMI2IIOP compiler on EJB interfaces in WAR "+
			               getDisplayName());
		}

		// Generated stub sources go under base/sources and their names are collected into
		// m_stubJavaList for compile().
		generateStubs(declaredInterfaces, classpath, outputDir,
		              m_stubJavaList, loader, getClassesDir());
		
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished code generation step in WAR deployer for "+getDisplayName());
		}
	}

    /** 
      * This method should be called to regenerate the EJB client stubs and
	  * ties for the EJBs used by this WAR. Most of the steps of regenerating
	  * the stubs are also performed by the codegen() method so you should call
	  * this method only after you've done all the work of the code generation
	  * step.
	  */

	public void generateStubs() throws AgoDeploymentException {
		// This path includes the exploded dir in the classpath, while the stub step inside codegen
		// leaves it out.
		String classpath = m_earClasspath;
		if (classpath == null) {
			classpath = getCompileClasspath(false, true, true);
		}

		generateStubs(classpath, getClassesDir());
	}

    /** 
      * Compiles the Java files generated from the JSPs and the EJB client stubs
	  * needed for the EJBs this WAR might access.
	  */

	public void compile() throws AgoDeploymentException {

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Entering Java compilation step in WAR deployer for "+getDisplayName());
		}

		// Without an EAR classpath the system classpath and classes dir are included but not the
		// exploded dir; with one, only the system classpath is appended.
		String classpath = m_earClasspath;
		if (classpath == null) {
			// use the current classpath set up when the deployer was initialized
			classpath = getCompileClasspath(true, true, false);
		} else {
			classpath = m_earClasspath + File.pathSeparator + getSystemClasspath();
		}

		if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
			displayMessage("Beginning Java compilation in WAR "+getDisplayName());
		}
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Classpath for Java compilation in WAR "+getDisplayName()+
			               " is: " +classpath);
			displayMessage("List of generated JSP files to be Java compiled in WAR "+
			                getDisplayName()+ " is: "+m_javaList);
		}

		File classesDir = getClassesDir();

		AgoCompilerError[] compilerErrors = null;
		// A null result is treated below as a clean compile; any array means errors were reported.
		compilerErrors = compileJavaFiles(classpath, classesDir,
		                                  m_javaList, JAVA_SOURCE_CHARSET, ignoreErrors(), deployDebug(AgiDeployInfo.VERBOSE_LOW), true);

		// if we got compiler errors and we are not ignoring them, print out the JSP lines
		if (compilerErrors != null) {
			// Errors are split into groups of consecutive entries with the same file name, e.g. A,
			// A, B gives [[A, A], [B]]; A, B, A gives three groups.
			ArrayList separatedErrors = new ArrayList();

			// sort out the compiler errors into groups belonging to each file
			String curJavaFile = null;
			ArrayList errorTemp = new ArrayList();

			// The loop runs one step past the end so that the last open group is added when i
			// reaches the length.
			for (int i=0; i<=compilerErrors.length; i++) {
				if (i==compilerErrors.length) {
					separatedErrors.add(errorTemp);
					break;
				}
				if (curJavaFile == null) {
					curJavaFile = compilerErrors[i].m_faultyJavaFileName;
				} else {
					if (i==compilerErrors.length ||
					        !curJavaFile.equals(compilerErrors[i].m_faultyJavaFileName)) {
						separatedErrors.add(errorTemp);
						errorTemp = new ArrayList();
						curJavaFile = compilerErrors[i].m_faultyJavaFileName;
					}
				}
 				// Each error goes into the current group, which is started fresh whenever the file
 				// name changes.
 				errorTemp.add(compilerErrors[i]);
			}

			// get error message line numbers and JSP translations
			// output the error messages for the file
			StringBuffer errorReport = new StringBuffer();

			// Each m_line is parsed as an int and the Java lines are mapped back to JSP lines by
			// reading the generated "<name>.java" file, e.g. "Error: X.java(42) msg -> <jsp
			// line>".
			if (!ignoreErrors()) {
				for (int i=0; i<separatedErrors.size(); i++) {
					ArrayList curFile = (ArrayList)separatedErrors.get(i);
					int[] javalines = new int[curFile.size()];
					for (int j=0; j<javalines.length; j++) {
						javalines[j] = Integer.parseInt(((AgoCompilerError)curFile.get(j)).m_line);
					}
					String[] jsplines = null;
					try {
						jsplines = JspLineNumberUtil.getJspSourceLineNumbers(new File(
						               ((AgoCompilerError)curFile.get(0)).m_faultyJavaFileName+".java"),
						               javalines);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					for (int j=0; j<jsplines.length; j++) {
						AgoCompilerError curErr = (AgoCompilerError)curFile.get(j);
						errorReport.append( "Error: "+curErr.m_faultyJavaFileName+".java("+curErr.m_line+") "
						                      +curErr.m_errorMessage+" -> "+jsplines[j]+"\n");
					}
				}
			}
			if (!ignoreErrors()) {
				// When errors are not ignored the report is thrown and no error servlets are
				// produced.
				throw new AgoDeploymentException(
				          WARResources.getIC().buildMessage(WARResources.JAVA_COMPILATION_FAILED_REPORT, errorReport.toString(), null),
				          getDisplayName());
			}

			// generate the error servlets
			try {
				if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) debugMessage("Generating error servlets for failed compilation");
				// One *_error.java is written per failing file, and m_structureMap is re-pointed
				// so the JSP path resolves to that error class.
				List errorServlets = generateErrorServlets(separatedErrors, classesDir, m_jspMap, getArchiveName());
				if (errorServlets!=null && errorServlets.size()>0) {
					if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
						displayMessage("List of generated error servlets to be Java compiled in WAR "+
						                getDisplayName()+ " is: "+errorServlets);
					}
				}
				// Error servlets are compiled without the JSP charset argument; a failure here is
				// fatal even though JSP errors were being ignored.
				compilerErrors = compileJavaFiles(classpath, classesDir,
				                                  errorServlets, false, true);
			} catch (Exception ex) {
				throw new AgoDeploymentException(WARResources.getString(WARResources.JAVA_COMPILATION_FAILED), ex, getDisplayName());
			}
			if (compilerErrors != null) {
				throw new AgoDeploymentException(WARResources.getString(WARResources.ERROR_SERVLET_COMPILATION_FAILED), getDisplayName());
			}
		}

		if ((m_stubJavaList!=null) && (m_stubJavaList.size()>0)) {
			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
				displayMessage("List of generated EJB stubs to be Java compiled in WAR "+
				               getDisplayName()+ " is: "+m_stubJavaList);
			}
		}

		// Stub sources are compiled after the JSP step, and their errors are fatal regardless of
		// ignoreErrors.
		compilerErrors = compileJavaFiles(classpath, classesDir,
		                                  m_stubJavaList, false, true);
		if (compilerErrors != null) {
			throw new AgoDeploymentException(WARResources.getString(WARResources.JAVA_COMPILATION_FAILED),
			                                 getDisplayName());
		}

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished Java compilation step in WAR deployer for "+getDisplayName());
		}
	}

    /** 
      * Builds the JAR files needed for deploying to the server and builds the 
	  * component meta data object.
      * @exception <code>AgoDeploymentException</code> if cannot build jar files. 
	  */

	public void createDeploymentObjects() throws AgoDeploymentException {
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Entering the 'create deployment objects' step in WAR deployer for "+
			               getDisplayName());
		}

		// Build the server JAR files containing the class files and resources of
		// the WAR
		try {
			// Any failure while building jars is wrapped with this WAR's display name.
			buildServerJars();
		} catch (Exception ex) {
			throw new AgoDeploymentException(
			      "Unable to build the JAR files for deployment", ex, getDisplayName());
		}

		// Build the runtime metadata used for the Deployed Object to be uploaded to the
		// server
		m_runtimeMeta = buildRuntimeMetaData();

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished the 'create deployment objects' step in WAR deployer for "+
			                getDisplayName());
		}
	}

    /** 
      * Deploys this WAR to the deployment server passed in when init() was called.
	  */

	public void deploy() throws AgoDeploymentException {
		// Contents and classes jars are uploaded first, then the WEB-INF/lib jars, then the
		// metadata.
		if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
			displayMessage("Beginning deployment to the server for the WAR "+getDisplayName());
		}

		try {
			if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
				displayMessage("Uploading the following deployment files to the server for the WAR "+
				                getDisplayName()+":");
			} else if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
				displayMessage("Uploading deployment files to the server for the WAR "+
				                getDisplayName());
			}

			// Upload the contents and classes jars
			uploadServerJars();
			
			// Upload the lib jars
			uploadLibJars();

			// Steps run in order: server jars, lib jars, metadata; the metadata names those jars,
			// so it goes last.
			if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
				displayMessage("Uploading deployment data for the WAR "+
				                getDisplayName());
			}

			// Check for upload errors
			if (this.standalone()) {
				// In standalone mode the target is asked for any exception recorded during the jar
				// uploads, and a non-null one stops deployment before the metadata is sent.
				Exception ex = m_deploymentTarget.getDeploymentException();
				if (ex != null) {
					throw new AgoDeploymentException("Upload of JAR files to the server failed", ex, getDisplayName());
				}
			}

			// Upload the deployed object to the server which is of type AgMetaData
			if (m_runtimeMeta != null) {
				// Only sent when createDeploymentObjects produced metadata.
				uploadServerDeployedObject();
			}

			if (this.standalone()) {
				// Same check again, this time covering the metadata upload.
				Exception ex = m_deploymentTarget.getDeploymentException();
				if (ex != null) {
					throw new AgoDeploymentException("Upload of deployment data to the server failed.", ex, getDisplayName());
				}
			}
		} catch (AgoDeploymentException ex) {
			// Deployment exceptions pass through unchanged; anything else is wrapped.
			throw ex;
		} catch (Exception ex) {
			throw new AgoDeploymentException(ex);
		}
		if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
			displayMessage("Completed deployment to the server for the WAR "+getDisplayName());
		}
	}


    /** 
      * Undeploys the application.
	  */
	public void undeploy() throws AgoDeploymentException {
		// Undeploy is not supported on this deployer and always throws IllegalStateException.
		throw new IllegalStateException();
	}

    /** 
      * This method removes the objects related to this deployment from
	  * the server. This method should be called if an error occured during
	  * deployment, leaving the server in an unknown state.
	  */

	public void cleanup() {
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Beginning deployment removal for the WAR "+getDisplayName());
		}

		try {
			// Delete the Deployed Object first
			AgMetaData metadata = m_runtimeMeta;
			removeServerDeployedObject();

			// Remove the JAR files
			removeServerJars(metadata);
		} catch (Exception ex) {
			if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
				ex.printStackTrace();
			}
		}
		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
			displayMessage("Finished deployment removal for the WAR "+getDisplayName());
		}
		// Printed whenever standalone at low verbosity, even if a removal step above failed.
		if (standalone() && deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
			displayMessage("Deployment failed. Server has been restored to previous state.");
		}
	}


    /** 
      * This method return the name of the resource being deloyed by this deployer.
	  * @return <code>String</code> name of the resource.
	  */

	public String getName() {
		// The resource name and the deployed name are both the archive name from getArchiveName.
		return getArchiveName();
	}

    /** 
      * This method return the name of a deployed object on a server. For example,
	  * for EJB JarFile, the deployed object is the container namespace, which is
	  * different from the resource it is trying to deploy.
	  * @return <code>String</code> name of the deployed J2EE resource.
	  */

	public String getDeployedName() {
		// Same value as getName; for a WAR the deployed object carries the archive name.
		return getArchiveName();
	}


    /** 
      * This method return the Deployer Type
	  * @return int representation of the resource type.
	  */

	public int getDeployerType() {
		// Fixed type code for WAR deployers.
		return 3;
	}

    public String toString() {
    	// Any failure building the URL is swallowed so toString never throws; a null URL gives the
    	// "unknown archive" text.
    	URL aurl = null;
    	try {
        aurl = getArchiveURL();
      } catch (Exception ex) {};
    	if (aurl == null) {
        return getClass().getName()+": Deploying unknown archive";
    	}
    	return "AgoWARDeployer: Deploying " + aurl;
    }

    // Resolve role information, both those in deployment plan and in EAR's app.xml
    private void resolveRoles() throws AgoDeploymentException {

        // Plan-level role mappings; may be absent.
        Element dpRoleMap = m_dpRootElement.getChild("roleMap");

        // Role names declared by security-role elements in the descriptor, later written as
        // WarGlobalRoleNames.
        List dd = JDOMUtil.findChildren(m_ddRootElement, "security-role", false);
        if ((dd != null) && (dd.size() > 0)) {
            m_globalSecurityRoles = DeployUtil.getElementListChildrenTextAsStringArray(dd, "role-name");
        }

        // Print out warning if security-role was not found
        if (((dpRoleMap != null)||((m_earRoleMap!=null)&&(m_earRoleMap.size()>0))) &&
            ((dd==null)||(dd.size()==0))) {
        	displayMessage(
"!!!WARNING!!! There are security mappings defined in the deployment plan " +
"and/or the EAR, but there are no security-role Elements declared in " +
"the deployment descriptor. " +
"Please add the security-role Elements to the deployment descriptor.");
        }

        // Print out warning if there were no role mappings
        if (  (dpRoleMap==null) && ((m_earRoleMap==null)||((m_earRoleMap!=null)&&(m_earRoleMap.size()==0)))
             && (dd!=null) && (dd.size()!=0) ) {
        	displayMessage(
"!!!WARNING!!! All security roles declared in the deployment descriptor must " +
"be mapped to a user or group name on the server. " +
"This mapping should be put in the deployment plan " +
"or in the EAR's deployment descriptor.");
        }

        // Plan mappings are put in after the EAR's, so for the same role name the plan's
        // principals win.
        HashMap warRoleMap = getRoleMap(dpRoleMap);

        // After this, m_earRoleMap is never null, so addRoles emits a RoleMappingList once resolve
        // has run; because it holds the map passed to resolve, the merge is also seen by that
        // caller.
        if (m_earRoleMap == null) {
            m_earRoleMap = new HashMap();
        }
        if (warRoleMap != null) {
            m_earRoleMap.putAll(warRoleMap);
        }
        // Returning here only skips the debug print below.
        if (m_earRoleMap.size() == 0) {
        	return;
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
            displayMessage("The final list of role to user-or-group name mappings is "+m_earRoleMap);
        }
    }

    // Builds a Map of roles to user-or-group names from deployment plan DOM
    private HashMap getRoleMap(Element xmlElement) {
        // A missing roleMap element yields null, which resolveRoles treats as nothing to merge.
        if (null == xmlElement) return null;
        HashMap theMap = new HashMap();
        for (Iterator itr=xmlElement.getChildren("roleMapping").iterator(); 
                                                     itr.hasNext();) {
            Element el = (Element)itr.next();
            // A single userOrGroupName becomes a one-element array, e.g. "admins" maps to
            // {"admins"}; otherwise the el children of principalList become the array.
            String name = el.getChildText("name");
            String strval = el.getChildText("userOrGroupName");
            if (null != strval) {
                String[] nameArray = new String[] {strval};
                theMap.put(name, nameArray);
            } else {
                String[] valArray = 
                                  DeployUtil.getElementChildrenTextAsStringArray(
                                  el.getChild("principalList"), "el");
                theMap.put(name, valArray);
            }
        }

        return theMap;
    }

    // return a list of .jsp file names relative to the top-most WAR directory,
    // plus the jsp-file names of servlets in web.xml that don't end in ".jsp".
      public ArrayList getJSPFiles() {
        ArrayList jspfiles = null;
        try {
          jspfiles = FileUtil.getFiles(getExplodedDir(), "*.jsp");
        } catch (Exception e) {
          e.printStackTrace();
        }

        ArrayList jspvcts = new ArrayList();
        if (jspfiles != null) {
          int numflds = jspfiles.size();
          for (int i=0; i<numflds; i++) {
              String fname = null;
              try {
                // The relative path comes back with one leading character that is stripped below,
                // so "/dir/a.jsp" is stored as "dir/a.jsp".
                fname = com.syrorio.shr.util.FileUtil.getParentRelativePath(getExplodedDir(), (File)jspfiles.get(i), true);
              } catch (java.io.IOException ex) {
              }
              if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                displayMessage("getJSPFiles(): Adding "+fname.substring(1)+" to JSP file list");
              }
              jspvcts.add(fname.substring(1));
          }
        }

        // Now that all the FILESYSTEM-based JSPs have been added to the list,
        // also add the JSP files declared for servlets in web.xml.

        if (m_ddRootElement != null) {
        	  // A servlet whose jsp-file doesn't end in ".jsp" is missed by the *.jsp scan, so
        	  // it's added here, e.g. "/views/page.jspx" becomes "views/page.jspx".
        	  for (Iterator itr=m_ddRootElement.getChildren("servlet").iterator();
        	                                                  itr.hasNext();) {
        		    Element elservlet = (Element)itr.next();
        		    String jspfile = elservlet.getChildText("jsp-file");
        		    if (jspfile != null) {
        			    if (!jspfile.endsWith(".jsp")) {
        					if (jspfile.startsWith("/")) jspfile = jspfile.substring(1);
        					jspvcts.add(jspfile);
        				}
        			}
        		}
        }

        return jspvcts;
    }

    private void compileJSP(JSPCompilerBase jspCompiler, File jspFileBase,
                                      String jspFileName,File outputBase,
                                      List javaFileList, Map jspMap)
                                          throws Exception {
        if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
            displayMessage("  "+jspFileName);
        }

        // Example: "dir/a.jsp" gives base name "dir_a_jsp_<hash>" and class
        // "com.syrorio.gen.jsp.dir_a_jsp_<hash>".
        String jspBaseFileName = jspToBaseJavaName(jspFileName);
        String  javaClassName = JSP_PACKAGE_NAME+"."+jspBaseFileName;
        // The mapping under "/dir/a.jsp" is what addServlets and the runtime use to find the class
        // for that JSP.
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Mapping the JSP file name, /"+jspFileName+
                                                " to the class "+javaClassName+
                                                " in WAR deployer "+getDisplayName());
        }
        // The JSP name with a leading slash is the key
        m_structureMap.put("/"+jspFileName, javaClassName);

        // The mapping above is recorded even when the file is missing and this throws.
        File jspFile = new File(jspFileBase, jspFileName);
        if (!jspFile.exists()) {
        	throw new AgoDeploymentException(
        	     WARResources.getIC().buildMessage(WARResources.JSP_FILE_DOESNOT_EXIST, jspFile.getName(), null));
        }

        // The path is listed before translation so that, when errors are ignored, the error
        // servlet written to the same path is compiled in its place.
        String javaFileName = outputBase.getAbsolutePath() + File.separator + jspBaseFileName + ".java";
        File javaFile = new File(javaFileName);
        javaFileList.add(javaFileName);

        // Put the JSP file name associated with the Java file.
        // This is used later if an error servlet needs to be
        // generated.
        jspMap.put(jspBaseFileName, jspFileName);

	  // The writer uses the same charset compile() passes to the Java compiler.
	  PrintWriter sourceStream = new PrintWriter(new BufferedWriter(
		    new OutputStreamWriter(new FileOutputStream(javaFile), JAVA_SOURCE_CHARSET)));
        try {
            // The JSP compiler writes the generated source through sourceStream.
            jspCompiler.compile(sourceStream, jspBaseFileName, jspFile);
        } catch (Exception ex) {
            // Delete the java file so that there is no mistake
            javaFile.delete();

            // Without ignoreErrors the original exception reaches codegen, which wraps it with the
            // JSP name.
            if (!ignoreErrors()) {
                throw ex;
            }

            ex.printStackTrace();
            displayError(ex.getMessage());

            // Create an error servlet
            PrintWriter sourceStream2 =
                               new PrintWriter(new BufferedWriter(
            		new OutputStreamWriter(new FileOutputStream(javaFile), JAVA_SOURCE_CHARSET)));
            // The error servlet reuses the JSP's class name, so the structure map entry above
            // stays valid.
            GenErrorServlet genErrorServlet = new GenErrorServlet(
                                              jspFileName, getArchiveName(),
                                              javaClassName, ex.getMessage());
            try {
                genErrorServlet.toPrintWriter(sourceStream2);
            } finally {
                sourceStream2.close();
            }
        }
    }

    /**
     * Each character that can't appear in a Java identifier becomes '_', then "_" and the absolute
     * hash of the full name are added, e.g. "a/b-c.jsp" becomes "a_b_c_jsp_" followed by the
     * digits of its hash; the hash keeps names apart that map to the same characters.
     */
    private static String jspToBaseJavaName(String jspFileName) {
        int len = jspFileName.length();
        StringBuffer sb = new StringBuffer(len);
        for(int i = 0; i < len; i++) {
            char c = jspFileName.charAt(i);
            if (Character.isJavaIdentifierPart(c)) {
                sb.append(c);
            } else {
                sb.append('_'); // replace with an underscore
            }
        }
        // Append an underscore and a hash to make this unique
        sb.append('_');
        sb.append(Math.abs(jspFileName.hashCode()));
        return sb.toString();
    }

    /**
     * Entries are added in order: WEB-INF/lib jars, then classes dir, then exploded dir, then
     * optionally the system classpath; each call starts from a fresh lib listing, so adding to it
     * changes no shared list.
     */
    private String getCompileClasspath(boolean isIncludeSystemClasspath,
                    boolean isIncludeClassesDir, boolean isIncludeBaseDir){

        ArrayList vctdirs = getWebinfLibJarFiles();
        if (null == vctdirs) {
            vctdirs = new ArrayList();
        }

        if (isIncludeClassesDir) {
            vctdirs.add(getClassesDir());
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                displayMessage("getCompileClasspath(): Adding "+
                                getClassesDir()+" to classpath");
            }
        }
        if (isIncludeBaseDir) {
            vctdirs.add(getExplodedDir());
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                displayMessage("getCompileClasspath(): Adding "+
                                getExplodedDir()+" to classpath");
            }
        }

        String classpath = getClasspathFromList(vctdirs);

        if (isIncludeSystemClasspath) {
            classpath = classpath + File.pathSeparator +
                         getSystemClasspath();
        }

        return classpath;
    }

    /**
     * errorList holds one group per failing Java file, as built in compile(); empty groups are
     * skipped.
     */
    private List generateErrorServlets(ArrayList errorList, File dest, Map jspMap, String archiveName) throws Exception {
      int i,j;

        String[] jsplines = null;
        ArrayList errorServlets = new ArrayList();
        StringBuffer errorSrcLines = new StringBuffer();

        // One entry per Java file, each a list of its compiler errors
        for (i=0; i<errorList.size(); i++) {
            ArrayList curFile = (ArrayList)errorList.get(i);
            if (curFile.size() == 0) {
                continue;
            }

            int[] javalines = new int[curFile.size()];
            for (j=0; j<javalines.length; j++) {
                javalines[j] = Integer.parseInt(((AgoCompilerError)curFile.get(j)).m_line);
            }

            // The JSP line lookup reads the generated "<name>.java" file named by the first error
            // of the group.
            jsplines = JspLineNumberUtil.getJspSourceLineNumbers(new File(
                  ((AgoCompilerError)curFile.get(0)).m_faultyJavaFileName+".java"), javalines);
            for (j=0; j<jsplines.length; j++) {
                AgoCompilerError curErr = (AgoCompilerError)curFile.get(j);
                errorSrcLines.append( "Error: "+curErr.m_faultyJavaFileName+".java("+curErr.m_line+") "
                                      +curErr.m_errorMessage+" -> "+jsplines[j]+"\n");
            }

            AgoCompilerError curErr = ((AgoCompilerError)curFile.get(0));
            // Example: errors in ".../dir_a_jsp_123" give file ".../dir_a_jsp_123_error.java" and
            // class "com.syrorio.gen.jsp.dir_a_jsp_123_error".
            File javaFile = new File(curErr.m_faultyJavaFileName+"_error.java");
            String errServletShortName = new File(curErr.m_faultyJavaFileName).getName()+"_error";
            errorServlets.add(javaFile.toString());
            // get the jsp file for the Java file
            String curFileName = curErr.m_faultyJavaFileName;
            // The key is the part after the last separator, which matches the base names
            // compileJSP stored in jspMap, e.g. "dir_a_jsp_123" maps to "dir/a.jsp" and then
            // "/dir/a.jsp".
            int lastSlashPos = curFileName.lastIndexOf(File.separator);
            if (lastSlashPos!=-1) {
            	curFileName = curFileName.substring(lastSlashPos+1);
            }
            String jspFileName = (String)jspMap.get(curFileName);
            jspFileName = "/" + jspFileName;

            // generate the error servlet file
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                displayMessage("Generating error servlet for "+jspFileName);
            }
            String errorServletClassName = JSP_PACKAGE_NAME + "." +
                                              errServletShortName;
            GenErrorServlet errorServlet = new GenErrorServlet(
                                        jspFileName, archiveName,
                                        errorServletClassName, errorSrcLines.toString());
            // Replaces the class recorded by compileJSP, so the JSP path now resolves to the error
            // servlet.
            m_structureMap.put(jspFileName, errorServletClassName);
    
	      PrintWriter sourceStream2 = new PrintWriter(new BufferedWriter(
		      new OutputStreamWriter(new FileOutputStream(javaFile), JAVA_SOURCE_CHARSET)));
			try {
				// The servlet is built with all error lines of this file so the report can show
				// them.
				errorServlet.toPrintWriter(sourceStream2);
			} finally {
				sourceStream2.close();
			}
            // Cleared so the next file's servlet doesn't carry these lines.
            errorSrcLines.setLength(0);
        }

        return errorServlets;
    }

    /**
     * Formats one error as "Error: <archive>(<line>): <message>" followed by a newline.
     */
    private void writeErrorToBuf(AgoCompilerError errorDetails, String archiveName, StringBuffer errbuf) {
        errbuf.append("Error: ");
        errbuf.append(archiveName);
        errbuf.append("(");
        errbuf.append(errorDetails.m_line);
        errbuf.append("): ");
        errbuf.append(errorDetails.m_errorMessage);
        errbuf.append("\n");
    }

    private File getJarsDir() {
        return new File(getJarsDirName());
    }

    /**
     * Local staging folder for built jars: <base dir>/jars.
     */
    private String getJarsDirName() {
        String jarsDirName = getBaseDir().getAbsolutePath() +
                             File.separator + "jars";
        return jarsDirName;
    }

    /**
     * Returns the parent name plus separator, or "" when there is no parent, so names get no
     * prefix at top level.
     */
    private String getParentString(String separator) {
        String parentString = getParentName();
        if (parentString!=null) {
            return parentString + separator;
        }
        return "";
    }

    /**
     * Example: parent "app", not standalone, base "shop" gives "app/shop-contents.jar"; the
     * separator argument lets one name serve both local paths and server paths.
     */
    private String getContentsJarName(String separator) {

        return getParentString(separator) + getWARClassesJarsFolderName() + getBaseName(false) + "-contents.jar";
    }  

    /**
     * Same layout as the contents jar with suffix "-classes.jar".
     */
    private String getClassesJarName(String separator) {

        return getParentString(separator) + getWARClassesJarsFolderName() + getBaseName(false) + "-classes.jar";
    }

    /**
     * Example: base "shop" and lib jar "util.jar" give "<prefix>shop-lib-util.jar", so lib jars of
     * different WARs don't collide.
     */
    private String getLibJarName(String lib_jar, String separator) {

        return getParentString(separator) + getWARClassesJarsFolderName() + getBaseName(false) + "-lib-" + lib_jar;
    }

    /**
     * Same layout with "-contents-qd.jar"; removeServerJars deletes it when the metadata carries
     * WarContentsQDJar.
     */
    private String getContentsQDJarName(String separator) {

        return getParentString(separator) + getWARClassesJarsFolderName() + getBaseName(false) + "-contents-qd.jar";
    }  

    /**
     * Same layout with "-classes-qd.jar", matched by WarClassesQDJar in removeServerJars.
     */
    private String getClassesQDJarName(String separator) {

        return getParentString(separator) + getWARClassesJarsFolderName() + getBaseName(false) + "-classes-qd.jar";
    }  

    // A standalone WAR will have a prefix under its jars
    private String getWARClassesJarsFolderName() {
        // A standalone WAR groups its jars under "<base of archive name>_WAR/"; inside an EAR no
        // folder is added.
        if (standalone()) {
            return PathHelper.getBaseFileName(getArchiveName(),true)+"_WAR/";
        } else {
            return "";
        }
    }

    //Returns a list of JAR names that this WAR uses
    private List buildUsesJars(List additionalJars, File manifestFile) throws IOException {
        List usesJars = new ArrayList();
        if (additionalJars!=null && additionalJars.size()>0) {
            usesJars.addAll(additionalJars);
        }

        String[] manifestJarNames = null;
        if (manifestFile != null && manifestFile.exists()) {
            AgManifest manifest = new AgManifest(manifestFile);
            if (manifest != null) {
                String classpath = manifest.getClasspath();
                if (classpath != null) {
                    manifestJarNames = StringMisc.split(classpath, " ");
                }
            }
            if (manifestJarNames != null) {

                int numflds = manifestJarNames.length;
                for (int i=0; i<numflds; i++) {
                    if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                        displayMessage("Adding "+mangleJarName(manifestJarNames[i])+" from manifest");
                    }
                    usesJars.add(mangleJarName(manifestJarNames[i]));
                }
            }
        }
        return usesJars;
    }

    /**
     * Returns null when codegen didn't run, since the servlet and JSP mappings depend on
     * m_structureMap.
     */
    private AgMetaData buildRuntimeMetaData() throws AgoDeploymentException {

        if ( m_structureMap  == null) {
            // this happens when the code generation step is skipped
            return null;
        }

        AgMetaData metadata = new AgMetaData();
        // Assigned before the add* helpers run, because they write into m_runtimeMeta rather than
        // into the local variable.
        m_runtimeMeta = metadata;
        metadata.setType("WarFile");

        // Stamps the metadata format version and the deployment version that the server checks.
        com.syrorio.rt.util.MDHelper.setMetaDataVersion(metadata, com.syrorio.des.impl.jarconverter.JarConverter.CURRENT_VERSION);
        com.syrorio.rt.util.DeploymentVersion.setDeploymentVersion(metadata, "40EAR");
        metadata.setValue("Name", getArchiveName());

        String warDisplayName = m_ddRootElement.getChildText("display-name");
        if (warDisplayName != null) {
            metadata.setValue("WarDisplayName",warDisplayName);
        }

        // Example: parent "app" and archive "shop_war" give "app/shop_war".
        metadata.setValue("DeploymentPath", getParentString("/") + getArchiveName());

        AgiDeployer parent = getParentDeployer();
        if (parent != null) {
            metadata.setValue("J2EEParentName", parent.getDeployedName());
        }

        Element deployToFilesElement = m_dpRootElement.getChild("deployToFilesystem");
        if (deployToFilesElement != null) {
            // Only a case-insensitive "true" sets the flag; any other text leaves it unset.
            if ((deployToFilesElement.getTextTrim()).equalsIgnoreCase("true")) {
                metadata.setValue("WarDeployToFilesystem", true);
         }
    	  }

        metadata.setValue("DeployedTime", java.lang.System.currentTimeMillis());

        // Optional classpath settings; excludeJ2EEXMLJars and userlibJars are copied only when
        // present and non-empty.
        Element classpathJarsElement = m_dpRootElement.getChild("classpathJars");
        if (classpathJarsElement != null) {
            String excludeJ2EEXMLJars = classpathJarsElement.getChildTextTrim("excludeJ2EEXMLJars");
            if (excludeJ2EEXMLJars != null) {
                if ("true".equalsIgnoreCase(excludeJ2EEXMLJars)) {
                    metadata.setValue("J2EEExcludeJ2EEXMLJars", true);
                }
            }

            Element userlibJarsElement = classpathJarsElement.getChild("userlibJars");
            if (userlibJarsElement != null) {
                String[] userlibJars =
                           DeployUtil.getElementChildrenTextAsStringArray(userlibJarsElement, "el");
                if (userlibJars != null && userlibJars.length>0) {
                    metadata.setValue("J2EEUserlibJars", userlibJars);
                }
            }
        }

        // Server-side names always use "/" whatever the local separator.
        if (m_contentsJarName != null) {
            String contentsJarName = getContentsJarName("/");
            metadata.setValue("WarContentsJar", contentsJarName);
        }

        if (m_classesJarName != null) {
            String classesJarName = getClassesJarName("/");
            metadata.setValue("WarClassesJar", classesJarName);
        }

        // get jar name for the lib jars
        List lib_jars = getMangledWebinfLibJarNames();
        // WarLibJars holds server names and WarLibOrigJars the file names; both come from separate
        // lib listings, so the two arrays line up index by index.
        if (lib_jars != null) {
            String[] webinfLibJarArray = (String[]) lib_jars.toArray(new String[lib_jars.size()]);
            metadata.setValue("WarLibJars", webinfLibJarArray);
        }

        // get original jar name for the lib jars
        lib_jars = getWebinfLibJarNames();
        if (lib_jars != null) {
            String[] webinfLibOrigJarArray = (String[]) lib_jars.toArray(new String[lib_jars.size()]);
            metadata.setValue("WarLibOrigJars", webinfLibOrigJarArray);
        }

        // get list of jar names that the WAR's lib jars use
        ArrayList additionalJars = new ArrayList();
        // Plan usesJars entries are added first; buildUsesJars then appends the manifest
        // Class-Path entries.
        Element usesJarsElement = m_dpRootElement.getChild("usesJars");
        if (usesJarsElement != null) {
            String[] usesJars = DeployUtil.getElementChildrenTextAsStringArray(usesJarsElement, "el");
            com.syrorio.rt.util.Misc.addArrayElementsToList(additionalJars, usesJars, true);
        }

        try {
            // The file MANIFEST will be looked up for the jarNames
            File file = new File(getExplodedDir(), "META-INF/MANIFEST.MF");

            List listUsesJars = buildUsesJars(additionalJars,file);
            if (listUsesJars != null && listUsesJars.size() > 0) {
                String[] jarNames = DeployUtil.stringArrayFromList(listUsesJars);
                if (jarNames != null) {
                    metadata.setValue("UsesJars",jarNames);
                }
            }
        } catch (Exception ex) {
        	// Any manifest read or parse failure aborts metadata building.
        	throw new AgoDeploymentException(WARResources.getString(WARResources.UNABLE_UPDATE_USESJARS_LIST), ex);
        }

        // add in URL info
        List urlsEls = JDOMUtil.findChildren(m_dpRootElement, "urls", false);
        // Exactly one urls element is required in the plan; none or several throw.
        if ((urlsEls == null) || (urlsEls.size()==0) ||
              (urlsEls.size()>1)) {
        	throw new AgoDeploymentException(WARResources.getString(WARResources.URLS_LIST_INVALID));
        }

        Element urlsEl = (Element)urlsEls.get(0);
        String[] url = DeployUtil.getElementChildrenTextAsStringArray(
                                            urlsEl, null);
        // When the urls element yields nothing, URL children of the warJar root are tried; if
        // neither has values, deployment fails.
        if (url == null) {
            url = DeployUtil.getElementChildrenTextAsStringArray(
                                          m_dpRootElement, "URL");
        }
        if (url == null) {
        	throw new AgoDeploymentException(WARResources.getString(WARResources.NO_URLS_DEPLOY_TO));
        }
        metadata.setValue("URL", url);

        // add in distributable flag
        Element elementDistributable = m_ddRootElement.getChild("distributable");
        // The distributable element's text, often empty, is stored as is; its presence is what
        // marks the flag.
        if ( elementDistributable != null) {
          metadata.setValue("WarDistributable", elementDistributable.getText() );
        }

        //add in WAR SessionTimeout
        String sessionTimeoutVal = m_dpRootElement.getChildText("sessionTimeout");
        // A plan sessionTimeout wins; only when it's missing or empty does the descriptor's
        // session-config/session-timeout apply.
        if (com.syrorio.rt.util.Misc.emptyString(sessionTimeoutVal)) {
            Element elemSessionConfig = m_ddRootElement.getChild("session-config");
            if ( null != elemSessionConfig ) {
                sessionTimeoutVal = elemSessionConfig.getChildText("session-timeout");
            }
        }
        if (!com.syrorio.rt.util.Misc.emptyString(sessionTimeoutVal)) {
            metadata.setValue("WarSessionTimeout", sessionTimeoutVal);
        }

        //Add in recoverable element from the deployment plan.
        //Default value is false
        String warRecoverable = m_dpRootElement.getChildText("recoverable");
        if (warRecoverable != null) {
            // Only a case-insensitive "TRUE" sets RecoverableApp; otherwise it's left unset.
            if (warRecoverable.equalsIgnoreCase("TRUE")) {
                metadata.setValue("RecoverableApp", true);
            }
        }

    	  // Add in backgroundThreadsMax, which is the max backgrounds threads
    	  // allowed for this WAR
    	  String dpBackgroundThreadMax = m_dpRootElement.getChildTextTrim("backgroundThreadsMax");
    	  if (dpBackgroundThreadMax != null) {
    	  	  // The trimmed text must parse as an int, or NumberFormatException escapes metadata
    	  	  // building.
    	  	  Integer val = new Integer(dpBackgroundThreadMax);
          metadata.setValue("WarBackgroundThreadsMax", val);
    	  }

        // add in login-config authentication info
        Element loginConfigXML = m_ddRootElement.getChild("login-config");
        if (loginConfigXML != null) {
            // Auth method and realm name are copied as is and may be null.
            metadata.setValue("WarAuthMethod",loginConfigXML.getChildText("auth-method"));
            metadata.setValue("WarRealmName",loginConfigXML.getChildText("realm-name"));

            Element formLoginConfigXML = loginConfigXML.getChild("form-login-config");
            if (formLoginConfigXML != null) {
                String formLoginPageVal = formLoginConfigXML.getChildText("form-login-page");
                // A missing leading slash is added with a warning, e.g. "login.jsp" becomes
                // "/login.jsp"; the same holds for form-error-page below.
                if (!formLoginPageVal.startsWith("/")) {
                  displayWarning("The deployer is adding a '/' "+
                                 "prefix to the value for the "+
                                 "deployment descriptor <form-login-page> "+
                                 "element, '"+formLoginPageVal+"', in the WAR "+
                                 getDisplayName()+". (Servlet 2.3, SRV.13.3)");
                  formLoginPageVal = "/"+formLoginPageVal;
                }
                metadata.setValue("WarFormLoginPage", formLoginPageVal);

                String formErrorPageVal = formLoginConfigXML.getChildText("form-error-page");
                if (!formErrorPageVal.startsWith("/")) {
                  displayWarning("The deployer is adding a '/' "+
                                 "prefix to the value for the "+
                                 "deployment descriptor <form-error-page> "+
                                 "element, '"+formErrorPageVal+"', in the WAR "+
                                 getDisplayName()+". (Servlet 2.3, SRV.13.3)");
                  formErrorPageVal = "/"+formErrorPageVal;
                }
                metadata.setValue("WarFormErrorPage", formErrorPageVal);
            }
        }

        // add all structure mapping
        addStructureMap(metadata,m_structureMap);
        //add all context params
        addContextParams();

        // add all security roles in the deployment descriptor
        addRoles();

        // add all servlets
        addServlets(metadata);

        // add all filers
        addFilters();

        // add all servlet mappings
        addServletMapping();

        // add all filter mappings
        addFilterMapping();

        // add all mime mappings
        addMimeMapping();

        // add welcome file list
        addWelcomeFileList();

        // add error page information
        addErrorPages();

        // add listenerList
        addListenerList();

        // add all resource references
        addResourceRefs();

        // add all resource env references
        addResourceEnvRefs();

        // add all environment entries
        addEnvEntries();
            
        // add all EJB references
        DeployUtil.addEJBRefs(m_ejbRefs, metadata);
        
        // add EJB Local References
        if ((null != m_ejbLocalRefs) && (0 != m_ejbLocalRefs.size())) {
        	// Local references go under one EJBLocalRefs child, which is created only when at
        	// least one exists.
        	AgMetaData ejbLocalRefs = new AgMetaData("EJBLocalRefs");
        	metadata.addChild(ejbLocalRefs);

        	for (int i=0, size=m_ejbLocalRefs.size(); i<size; i++) {
        		ejbLocalRefs.addChild((AgMetaData)m_ejbLocalRefs.get(i));
        	}
        }
            
        // Add in security constraints
        addSecurityConstraints();

        return metadata;
    }

    /**
     * The map becomes a flat array of pairs: [jspPath1, class1, jspPath2, class2, ...].
     */
    public void addStructureMap(AgMetaData metadata, HashMap structureMap) {
        metadata.setValue("WarJspStructureMapping",getNameValueStringArrayFromMap(structureMap));
    }

    /**
     * Stored only when at least one context-param is present; plan values override the
     * descriptor's.
     */
    private void addContextParams() throws AgoDeploymentException {
        String[] contextList = getContextList();
        if (contextList != null) {
            m_runtimeMeta.setValue("WarContextInitParams", contextList);
        }
    }

    /**
     * One WarServlet child per descriptor servlet; plan servletsList entries, keyed by
     * servletName, supply init param overrides.
     */
    private void addServlets(AgMetaData metadata) throws AgoDeploymentException {
        
        Element servletsPlanElement = m_dpRootElement.getChild("servletsList");
        HashMap mapServletsPlan = DeployUtil.getMap(servletsPlanElement, "servlet", "servletName", null);

        for (Iterator itr=m_ddRootElement.getChildren("servlet").iterator(); itr.hasNext();) {
            Element elementServlet = (Element)itr.next();

            String strServletName = elementServlet.getChildText("servlet-name");   

            String strServletClassName = elementServlet.getChildText("servlet-class");
            // A servlet without servlet-class must name a jsp-file, whose class is taken from the
            // structure map.
            if (com.syrorio.rt.util.Misc.emptyString(strServletClassName)) {
                String strJspFileName = elementServlet.getChildText("jsp-file");
                if (com.syrorio.rt.util.Misc.emptyString(strJspFileName)) 
                    throw new AgoDeploymentException(
                                  WARResources.getIC().buildMessage(WARResources.NO_SERVLETCLASS_JSPFILE, strServletName, getArchiveName()));
                // A leading slash is added so the key matches compileJSP's, e.g. "dir/a.jsp"
                // becomes "/dir/a.jsp"; the lookup yields null when no entry exists for that path.
                if (strJspFileName.charAt(0) != '/') {
                    strJspFileName = "/" + strJspFileName;
                }
                strServletClassName = (String)m_structureMap.get(strJspFileName);
            }

            AgMetaData aMetaData = metadata.addChild();
            aMetaData.setType("WarServlet");
            aMetaData.setValue("Name", strServletName);
            aMetaData.setValue("WarServletClass", strServletClassName);
            aMetaData.setValue("WarLoadOnStartup", elementServlet.getChildText("load-on-startup"));
            
            // check for role associated with servlet
            Element elementRunAs = elementServlet.getChild("run-as");
            if (elementRunAs != null) {
                // run-as role is stored only when its trimmed text is non-empty.
                String runAsRole = elementRunAs.getChildTextTrim("role-name");
                if (!com.syrorio.rt.util.Misc.emptyString(runAsRole)) 
                    aMetaData.setValue("J2EERunAsIdentity", runAsRole);
            }

            Element servletPlanElement = null;
            if (mapServletsPlan != null) {
                servletPlanElement = (Element)mapServletsPlan.get(strServletName);
            }

            HashMap initParamMap = null;
            if (servletPlanElement != null) {
                Element initParamElement = servletPlanElement.getChild("initParamsList");
                // Plan init params for this servlet, keyed by name, override the descriptor values
                // in getInitParamList.
                initParamMap = DeployUtil.getMap(initParamElement, "initParamEntry", "name", "value");
            }
            String[] strInitParamsList = getInitParamList(elementServlet, initParamMap);
            aMetaData.setValue("WarServletInitParams", strInitParamsList);

            // Null when no roles are mapped at all; otherwise role-name/role-link pairs.
            String[] roleRefList = getRoleRefList(elementServlet, m_earRoleMap);
            aMetaData.setValue("WarSecurityRoleRefs", roleRefList);
        }
    }
        
    /**
     * Same pattern as addServlets: one WarFilter child per descriptor filter, with plan
     * filtersList entries overriding init params.
     */
    private void addFilters() throws AgoDeploymentException {
        Element filtersPlanElement = m_dpRootElement.getChild("filtersList");
        HashMap filterPlanMap = DeployUtil.getMap(filtersPlanElement, "filter", "filterName", null);
        for(Iterator ddFilterItr=m_ddRootElement.getChildren("filter").iterator(); 
                                                       ddFilterItr.hasNext();) {
            Element elementfilterDD = (Element)ddFilterItr.next();

            String filterName = elementfilterDD.getChildText("filter-name");   

            String className = elementfilterDD.getChildText("filter-class");
            // A filter must name its class; there is no JSP fallback as there is for servlets.
            if (com.syrorio.rt.util.Misc.emptyString(className)) {
                throw new AgoDeploymentException("No filter-class specified for filter '"+
                                                  filterName+
                                                  "' in WAR '"+
                                                  getArchiveName()+"'");
            }

            AgMetaData aMetaData = m_runtimeMeta.addChild();
            aMetaData.setType("WarFilter");
            aMetaData.setValue("Name", filterName);
            aMetaData.setValue("WarFilterClass", className);

            // find the filter name in the mapping list
            HashMap initParamPlanMap = null;
            if (filterPlanMap!=null) {
                Element filterPlanElement = (Element)filterPlanMap.get(filterName);
                if (filterPlanElement != null) {
                    Element intParamsElement = filterPlanElement.getChild("initParamsList");
                    if (filterPlanElement != null) {
                        initParamPlanMap = DeployUtil.getMap(intParamsElement, "initParamEntry", "name", "value");
                    }
                }
            }

            String[] initParamsList = getInitParamList(elementfilterDD, initParamPlanMap);

            aMetaData.setValue("WarFilterInitParams", initParamsList);
        }
    }

    /**
     * Returns null when no role mappings exist; otherwise pairs role-name with role-link, taking
     * the link from the plan's securityRoleReferenceList when present.
     */
    private String[] getRoleRefList(Element elementServlet, Map roleMap) throws AgoDeploymentException {

        if ( (roleMap == null) || (roleMap.size() == 0)) {
            return null;
        }

        Element eRoleReflist=m_dpRootElement.getChild("securityRoleReferenceList");
        HashMap securityRoleMap = DeployUtil.getMap(eRoleReflist, "securityRoleReference", "name", "roleLink");
        String[] roleRefList = _constructArray(elementServlet, "security-role-ref", securityRoleMap, "role-name", "role-link", true);
        if (null == roleRefList) return null;

        int len = roleRefList.length;
        // Pairs sit at even indexes; a link with no principal mapping only produces a warning, not
        // an error.
        for (int i = 0; i < len; i += 2) {
            String roleName = roleRefList[i];
            String roleLink =  roleRefList[i+1];
            if (roleMap.get(roleLink)==null) {
                displayWarning("Unable to map the deployment descriptor role, "+
                                roleName+", to a user-or-group name in the WAR "+
                                getDisplayName());
            }
        }
        return roleRefList;
    }
        
    private void addServletMapping() throws AgoDeploymentException {
        // Pairs are url-pattern then servlet-name; an empty servlet-name throws because
        // bThrowOnFail is true.
        String[] servletMappingList = getServletMappingList();
        
        if (servletMappingList != null) {
          m_runtimeMeta.setValue("WarServletMapping", servletMappingList);
        }
    }


    /**
     * URL-pattern and servlet-name filter mappings are stored under separate keys, each only when
     * non-null.
     */
    private void addFilterMapping() throws AgoDeploymentException {
        String[] filterUrlMappingList = getFilterUrlMappingList();
        if (filterUrlMappingList != null) {
          m_runtimeMeta.setValue("WarFilterURLMapping", filterUrlMappingList);
        }
        String[] filterServletMappingList = getFilterServletMappingList();
        if (filterServletMappingList != null) {
          m_runtimeMeta.setValue("WarFilterServletMapping", filterServletMappingList);
        }
    }
        
    private String[] getFilterUrlMappingList() throws AgoDeploymentException {
        // Pairs url-pattern with filter-name from each filter-mapping.
        return _constructArray(m_ddRootElement, "filter-mapping", null, "url-pattern", "filter-name", true);
    }
        
    private String[] getFilterServletMappingList() throws AgoDeploymentException {
        // Pairs servlet-name with filter-name from the same filter-mapping elements.
        return _constructArray(m_ddRootElement, "filter-mapping", null, "servlet-name", "filter-name", true);
    }

    private void addMimeMapping() throws AgoDeploymentException {
        String[] mimeMappingList = getMimeMappingList();
        
        if (mimeMappingList!=null) {
          m_runtimeMeta.setValue("WarMimeMapping", mimeMappingList);
        }
    }

    private void addWelcomeFileList() {
        String[] welcomeFileList = getWelcomeFileList();
        
        if (welcomeFileList!=null) {
          m_runtimeMeta.setValue("WarWelcomeFileList", welcomeFileList);
        }
    }

    /**
     * One WarErrorPage child per error-page; error-code and exception-type are both stored, and
     * either may be null.
     */
    private void addErrorPages() {

        // Create MetaData for each error page
        for(Iterator itr=m_ddRootElement.getChildren("error-page").iterator();
                                     itr.hasNext();) {
            Element elementError = (Element)itr.next();

            AgMetaData errorRunMeta = m_runtimeMeta.addChild();
            errorRunMeta.setType("WarErrorPage");

            String errorCode = elementError.getChildText("error-code");   
            String exceptionType = elementError.getChildText("exception-type");   
            errorRunMeta.setValue("WarErrorCode",errorCode);
            errorRunMeta.setValue("WarExceptionType",exceptionType);
    
            String location = elementError.getChildText("location");   
            // A missing leading slash is added, e.g. "err.html" becomes "/err.html"; the warning
            // names the exception type when present, else the code.
            if (!location.startsWith("/")) {
              String suffixMeth = null;
              if (exceptionType!=null) {
                suffixMeth = "exception-type element for the exception "+exceptionType;
              } else {
                suffixMeth = "error-code element for the code "+errorCode;
              }
              displayWarning("The deployer is adding a '/' prefix "+
                             "to the location value for the deployment "+
                             "descriptor's error-page "+suffixMeth+
                             " in the WAR "+getDisplayName()+
                             " (Servlet 2.3, SRV.13.3).");
              location = "/"+location;
            }
            errorRunMeta.setValue("WarLocation",location);
        }
    }

    private void addListenerList() {
        String[] strings = getListenerList();
        
        if (strings!=null) {
          m_runtimeMeta.setValue("WarListenerList", strings);
        }
    }

    private String[] getListenerList() {
        // Class names of all listener elements, in descriptor order.
        List children = DeployUtil.getElementChildrenAsList(m_ddRootElement, "listener");
        return DeployUtil.getElementListChildrenTextAsStringArray(children, "listener-class");
    }

    /**
     * Descriptor resource-env-refs are matched against plan resourceEnvReference entries; a child
     * is added only when a result is produced.
     */
    private void addResourceEnvRefs() throws AgoDeploymentException {

        List ddResEnvRefs = DeployUtil.getElementChildrenAsList(m_ddRootElement, "resource-env-ref");

        Element resEnvRefElements = m_dpRootElement.getChild("resourceEnvReferenceList");    
        List dpResEnvRefs = DeployUtil.getElementChildrenAsList(resEnvRefElements, "resourceEnvReference");

        AgMetaData resEnvRefs = getResourceEnvRefs(ddResEnvRefs, dpResEnvRefs);

        if (null != resEnvRefs) {
            m_runtimeMeta.addChild(resEnvRefs);
        }
    }

    /**
     * Plan environmentList values, keyed by name, override descriptor values; no EJBEnvironment
     * child is created when the descriptor has no env-entry.
     */
    private void addEnvEntries() {

        Element elementEnvEntryPlan = m_dpRootElement.getChild("environmentList");
        HashMap envEntryPlanMap = DeployUtil.getMap(elementEnvEntryPlan, "environmentEntry", "name", "value");

        Iterator itr = m_ddRootElement.getChildren("env-entry").iterator();
        if (!itr.hasNext()) return;

        AgMetaData envListMeta = m_runtimeMeta.getTypedMetaData("EJBEnvironment", true);

        while (itr.hasNext()) {
            Element elemEnvEntry = (Element)itr.next();

            String name = elemEnvEntry.getChildText("env-entry-name");
            // Entries without a name are skipped.
            if ((null == name) || (0 == name.length())) continue;

            AgMetaData envEntryMeta = envListMeta.addChild();
            envEntryMeta.setType("EJBEnvEntry");
            envEntryMeta.setValue("Name", name);
            envEntryMeta.setValue("Type", elemEnvEntry.getChildText("env-entry-type"));

            // Look in deployment plan for name and set a value to it
            String strval = null;
            if (envEntryPlanMap != null) {
                strval = (String)envEntryPlanMap.get(name);
            }

            // Get data from deployment descriptor instead if no
            // value was filled in the deployment plan
            if (com.syrorio.rt.util.Misc.emptyString(strval)) {
                strval = elemEnvEntry.getChildText("env-entry-value");
            }
            envEntryMeta.setValue("Value", strval);
        }
    }

    /**
     * Builds one J2EEResRef per descriptor resource-ref; each must have a plan resourceReference
     * of the same name supplying its binding.
     */
    private void addResourceRefs() throws AgoDeploymentException {


        Element resElements = m_dpRootElement.getChild("resourceReferenceList");
        HashMap resPlanMap = DeployUtil.getMap(resElements, "resourceReference", "name", null);

        Iterator itr = m_ddRootElement.getChildren("resource-ref").iterator();
        if (!itr.hasNext()) return;

        AgMetaData j2eeResRefMeta = m_runtimeMeta.getTypedMetaData("J2EEResRefs", true);

        while (itr.hasNext()) {

            Element ddResRefEntry = (Element)itr.next();
            AgMetaData resRefEntryMeta = j2eeResRefMeta.addChild();
            resRefEntryMeta.setType("J2EEResRef");

            String name = ddResRefEntry.getChildText("res-ref-name");
            resRefEntryMeta.setValue("Name", name);

            String typeval = ddResRefEntry.getChildText("res-type");
            resRefEntryMeta.setValue("Type", typeval);

            String strval = ddResRefEntry.getChildText("res-auth");
            Integer authVal = null;
            if (strval != null) {
                int val = -1;
                // Case-insensitive mapping: SERVLET or Application gives 1, CONTAINER gives 0,
                // anything else throws; a missing res-auth stores a null value.
                if (strval.equalsIgnoreCase("SERVLET")) {
                    val = 1;
                } else if (strval.equalsIgnoreCase("CONTAINER")) {
                    val = 0;
                } else if (strval.equalsIgnoreCase("Application")) {
                    val = 1;
                } else if (strval.equalsIgnoreCase("Container")) {
                    val = 0;
                } else {
                    throw new AgoDeploymentException("Error: resource reference '"+name+"' in WAR '"+getArchiveName()+
                                                     "' has invalid auth-type '"+strval+"'");
                }
                authVal = new Integer(val);
            }
            resRefEntryMeta.setValue("J2EEResAuth", authVal);

            Element resElement = (Element)resPlanMap.get(name);
            if (null == resElement) {
                throw new AgoDeploymentException("Error: unmapped resource reference '"+name+
                                                 "' in WAR '"+getArchiveName()+"'");
            }

            // The binding for this resource reference comes from the
            // deployment plan: a JNDI name, or data depending on the type.
            String strJNDIName = resElement.getChildText("resourceJNDIName");
            // A JNDI name takes precedence; without one, the binding depends on res-type: mail
            // properties, a data source name, or a URL.
            if (null != strJNDIName) {
            	resRefEntryMeta.setValue("jndi-name", strJNDIName);
            } else if ("javax.mail.Session".equals(typeval)) {
                Element mailProps = resElement.getChild("mailRefProperties");
                List children = mailProps.getChildren();
                String[] mailRefs =
                        DeployUtil.getElementListTextAsStringArray(children);
                resRefEntryMeta.setValue("J2EEResMailProps", mailRefs);
            } else if ("javax.sql.DataSource".equals(typeval)) {
                String dataSourceStr = resElement.getChildText("dataSource");
                resRefEntryMeta.setValue("DataSource", dataSourceStr);
            } else if ("java.net.URL".equals(typeval)) {
                // resourceURL is tried first, then a URL child.
                String url = resElement.getChildText("resourceURL");
                if (null == url) {
                    url = resElement.getChildText("URL");
                }
                resRefEntryMeta.setValue("URL", url);
            } else {
            	// Any other resource type without a JNDI name is rejected.
            	throw new AgoDeploymentException("Error: resource reference '" +name+
                                                 "' in WAR '"+getArchiveName()+"' has invalid type '"+typeval+"'");
            }
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
            j2eeResRefMeta.DEBUGDump();
        }
    }

    private void addRoles() throws AgoDeploymentException {
        // Null only when resolve hasn't run, since resolveRoles always leaves a map.
        if (m_earRoleMap == null) return;

        AgMetaData roleMap = new AgMetaData("RoleMappingList");
        m_runtimeMeta.addChild(roleMap);

        for (Iterator itr=m_earRoleMap.keySet().iterator(); itr.hasNext();) {
            String roleName = (String)itr.next();
            AgMetaData mappingMd = new AgMetaData("RoleMapping");
            mappingMd.setValue("Name", roleName);
            // Each value is the principal array built by getRoleMap or supplied in the EAR map.
            String[] principals = (String[])m_earRoleMap.get(roleName);
            if (null != principals) {
                mappingMd.setValue("Principals", principals);
            }
            roleMap.addChild(mappingMd);
        }
        if (m_globalSecurityRoles != null) {
            m_runtimeMeta.setValue("WarGlobalRoleNames", m_globalSecurityRoles);
        }
    }

    /**
     * One WarSecurityConstraint child per descriptor security-constraint, holding transport
     * guarantee, role names and web resource collections.
     */
    private void addSecurityConstraints() {

        for (Iterator itr=m_ddRootElement.getChildren("security-constraint").iterator();
                                              itr.hasNext();) {

            Element elementSecurityConstraint = (Element) itr.next();
            AgMetaData securityConstraintMeta = m_runtimeMeta.addChild();
            securityConstraintMeta.setType("WarSecurityConstraint");

            Element elementUserDataConstraint = elementSecurityConstraint.getChild("user-data-constraint");
            if ( elementUserDataConstraint != null ) {
                String transportGuarantee = elementUserDataConstraint.getChildText("transport-guarantee");
                securityConstraintMeta.setValue("WarTransportGurarantee",transportGuarantee);        
            }

            Element elementAuthConstraint = elementSecurityConstraint.getChild("auth-constraint");
            if ( elementAuthConstraint != null ) {
                String[] strRoleNames = DeployUtil.getElementChildrenTextAsStringArray(
                                                   elementAuthConstraint, "role-name");
                securityConstraintMeta.setValue("WarSecurityRoleNames", strRoleNames);
            }

            addWebResourceCollections(elementSecurityConstraint, securityConstraintMeta);
        }
    }

    private void addWebResourceCollections(Element elementSecurityConstraintDesc, AgMetaData securityConstraintMeta) {

        // One WarWebRsrcCollection child per collection, with its URL patterns and HTTP methods as
        // arrays.
        for (Iterator aItr=elementSecurityConstraintDesc.getChildren("web-resource-collection").iterator();
                                      aItr.hasNext();) {
            Element elemWebResourceEntryDesc = (Element) aItr.next();
            AgMetaData webResourceEntryMeta = securityConstraintMeta.addChild();
            webResourceEntryMeta.setType("WarWebRsrcCollection");
            webResourceEntryMeta.setValue("Name",elemWebResourceEntryDesc.getChildText("web-resource-name"));

            String[] strURLPatterns = DeployUtil.getElementChildrenTextAsStringArray(
                                                             elemWebResourceEntryDesc, "url-pattern");
            webResourceEntryMeta.setValue("WarURLPatterns", strURLPatterns);

            String[] strHTTPMethods = DeployUtil.getElementChildrenTextAsStringArray(
                                                             elemWebResourceEntryDesc, "http-method");
            webResourceEntryMeta.setValue("WarHTTPMethods", strHTTPMethods);
        }
    }

      private String[] getContextList() throws AgoDeploymentException {
        Element elementContextParamPlan = m_dpRootElement.getChild("contextParamsList");
        // Pairs param-name with param-value, taking the value from the plan's contextParamsList
        // when present; an empty value is allowed, a missing one throws.
        return _constructArray(m_ddRootElement, "context-param", DeployUtil.getMap(elementContextParamPlan, "contextParamEntry", "name", "value"), "param-name", "param-value", false);
      }


      private String[] getInitParamList(Element el, HashMap planMap) throws AgoDeploymentException {

        // Same rule as context params, using the given plan map, which may be null.
        return _constructArray(el, "init-param", planMap, "param-name", "param-value", false);
      }

      /**
       * Collects name/value pairs from the children named strKey, e.g. two init-params give {"a",
       * "1", "b", "2"}; a plan value for the same name replaces the child's value.
       */
      private String[] _constructArray(Element element, String strKey, HashMap planMap, String strName, 
                                                  String strVal, boolean bThrowOnFail) throws AgoDeploymentException {
        Iterator itr;
        ArrayList al;

        String strResVal;

        itr = element.getChildren(strKey).iterator();
        al = new ArrayList();
        while(itr.hasNext()) {
            Element el = (Element)itr.next();
            String strResName = el.getChildText(strName);
  
            // A value from the deployment plan takes precedence
            if (  (null != planMap)
                  && (null != (strResVal = (String)planMap.get(strResName))) ) {
            } else {
                strResVal = el.getChildText(strVal);
            }
  
            // A null value always throws; an empty value throws only when bThrowOnFail is set.
            if (strResVal == null || (strResVal.equals("") && bThrowOnFail)) {
                String[] args = {strVal, el.getName(), strName, strResName};
                throw new AgoDeploymentException(buildMessage(WARResources.ERROR_VALUE_NOT_FOUND, args));
            }

            // Entries with an empty name are dropped, but only after the value check above.
            if (!com.syrorio.rt.util.Misc.emptyString(strResName)) {
                al.add(strResName);
                al.add(strResVal);
            }
        }


        int count = al.size();
        // Returns null rather than an empty array when nothing was collected, and callers test for
        // null.
        if (0 == count) return null;

        return (String[])al.toArray(new String[al.size()]);
    }

    private String[] getServletMappingList() throws AgoDeploymentException {
        return _constructArray(m_ddRootElement, "servlet-mapping", null, "url-pattern", "servlet-name", true);
    }

    private String[] getMimeMappingList() throws AgoDeploymentException {
        // mimetypes used should have no '.' for their extensions

        String[] mimeMappings = _constructArray(m_ddRootElement, "mime-mapping", null, "extension", "mime-type", true);
        // Leading dots are removed from extensions, e.g. ".pdf" becomes "pdf".
        if (mimeMappings == null) return null;

        int num = mimeMappings.length;
        for (int i = 0; i < num; i += 2) {
            if (mimeMappings[i]!=null) {
                if (mimeMappings[i].charAt(0) == '.') {
                     mimeMappings[i] = mimeMappings[i].substring(1);
                }
            }
        }
        return mimeMappings;
    }

    private String[] getWelcomeFileList() {
        Element welcomeFileListElement = m_ddRootElement.getChild("welcome-file-list");
        // Null when the descriptor has no welcome-file-list.
        if ( welcomeFileListElement == null ) return null;
        return DeployUtil.getElementChildrenTextAsStringArray(welcomeFileListElement, "welcome-file");
    }



    // Remove the jar files deployed for the WAR
    protected void removeServerJars(AgMetaData metadata) throws AgoDeploymentException {
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW)) {
            displayMessage(buildMessage(WARResources.STR_REMOVING_SERVER_FILES));
        }

        // Every jar name recorded in the metadata is removed; each removal swallows its own
        // errors, and anything else is only printed.
        try {
            if (metadata != null) {
                String contentsJarName = metadata.getStringValue("WarContentsJar", null);
                if (contentsJarName != null) {
                    removeDeployedJar(contentsJarName);
                }
                String contentsQDJarName = metadata.getStringValue("WarContentsQDJar", null);
                if (contentsQDJarName != null) {
                    removeDeployedJar(contentsQDJarName);
                }
                String classesJarName = metadata.getStringValue("WarClassesJar", null);
                if (classesJarName != null) {
                    removeDeployedJar(classesJarName);
                }
                String classesQDJarName = metadata.getStringValue("WarClassesQDJar", null);
                if (classesQDJarName != null) {
                    removeDeployedJar(classesQDJarName);
                }
                
                // lib jars
                String[] libJarNames = metadata.getStringArrayValue("WarLibJars");
                if (!com.syrorio.rt.util.Misc.isEmpty(libJarNames)) {
                  for (int i = 0; i < libJarNames.length; i++) {
                    removeDeployedJar(libJarNames[i]);
                  }
                }
            
                // remove the war Directory if standalone
                if (this.standalone() && contentsJarName!=null) {
                   // The standalone folder is the contents jar name up to its first slash, e.g.
                   // "shop_WAR/shop-contents.jar" gives "shop_WAR/".
                   int i = contentsJarName.indexOf("/");
                   if (i != -1) {
                     String strWARClassesJarsFolderName = contentsJarName.substring(0,i) + "/";
                     removeDeployedDir(strWARClassesJarsFolderName);
                   }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes jars path + name on the target; failures are printed at debug level only, so cleanup
     * goes on.
     */
    private void removeDeployedJar(String jarName) {
        if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
            displayMessage(buildMessage(WARResources.STR_FILE_ARG, getJarsPath() + jarName));
        }
        AgiDeploymentTarget target = getDeploymentTarget();
        try {
            target.undeploy(getJarsPath() + jarName);
        } catch (Exception ex) {
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
               ex.printStackTrace();
            }
        }
    }

    /**
     * Same as removeDeployedJar, for a folder name.
     */
    private void removeDeployedDir(String dirName) {
        if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
            displayMessage(buildMessage(WARResources.STR_FILE_ARG, getJarsPath() + dirName));
        }
        AgiDeploymentTarget target = getDeploymentTarget();
        try {
            target.undeploy(getJarsPath() + dirName);
        } catch (Exception ex) {
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
               ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the deployed metadata from the target at the usual location; returns null on any
     * failure.
     */
    protected AgMetaData retrieveMetaData() throws Exception {
        try {
            AgiDeploymentTarget target = getDeploymentTarget();
            AgMetaData metadata = (AgMetaData)target.getDeployedObject(
                                                    getDeployedObjectLocation());
            return metadata;
        } catch (Exception e) {
            if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void removeServerDeployedObject() throws Exception {
        AgiDeploymentTarget target = getDeploymentTarget();
        // Same location that uploadServerDeployedObject writes to.
        target.undeploy(getDeployedObjectLocation());
    }

    private void buildServerJars() throws Exception {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Building JAR files for deployment to server in WAR "+
                            getDisplayName());
        }

        // The contents jar skips WEB-INF/lib jars and WEB-INF/classes .class files, which travel
        // as lib jars and in the classes jar.
        String jarsDirName = getJarsDirName();

        // Remove all old jar files in the jar object directory and
        // create the jar object directory
        File jarObjects = new File(getJarsDir(), getParentString(File.separator)+getWARClassesJarsFolderName());
        if (jarObjects.exists()) {
            // Old jars from an earlier run are removed so that an empty jar this time doesn't
            // leave a stale one behind.
            FileUtil.rm(jarObjects);
        }
        jarObjects.mkdirs();

        // Contents jar
        com.syrorio.srvtools.deploy.JarCreator jarc =
                new com.syrorio.srvtools.deploy.JarCreator(jarsDirName+File.separator+
                                      getContentsJarName(File.separator));
        jarc.addFile(getExplodedDir(), null, "!(WEB-INF/lib/*.jar|WEB-INF/classes/*.class)",false);

        // Only a non-empty jar is closed and recorded; an empty one leaves m_contentsJarName null,
        // so it's neither listed nor uploaded.
        if ( (jarc != null) && !jarc.ifEmpty()) {
                if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
                    displayMessage("Building JAR file, "+getContentsJarName(File.separator)+
                                   " in WAR "+getDisplayName());
                }
                jarc.close();

                // This will get used for the component meta data
                m_contentsJarName = getContentsJarName("/");
        }

        // Classes Jar
        jarc = new com.syrorio.srvtools.deploy.JarCreator(jarsDirName+File.separator+
                                     getClassesJarName(File.separator));


        // A child path with a leading slash still resolves under the exploded dir.
        File basedir = new File(getExplodedDir(), "/WEB-INF/classes");
        if (basedir!=null) {
            jarc.addFile(basedir, (String)null, "*", false);
        }
        // Same rule as the contents jar: only non-empty classes jars are recorded.
        if ( (jarc!=null) && !jarc.ifEmpty()) {
            if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
                displayMessage("Building JAR file, "+getClassesJarName(File.separator)+
                               " in WAR "+getDisplayName());
            }
            jarc.close();

            // This will get used for the component meta data.
            m_classesJarName = getClassesJarName("/");
        }

        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH)) {
            displayMessage("Finished building JAR files for deployment to server in WAR "+
                            getDisplayName());
        }
    }

    /**
     * Each jar is read from the local jars folder using the platform separator and uploaded under
     * the jars path with "/"-separated names.
     */
    private void uploadServerJars() throws AgoDeploymentException {
        AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
        InputStream input = null;

        File jarDest = getJarsDir();
        try {
            if (m_contentsJarName != null) {
                input = new FileInputStream(new File(jarDest, getContentsJarName(File.separator)));
                target.deploy(getJarsPath()+getContentsJarName("/"),
                                                   input, "application/x-jar-file");
                if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
                    displayMessage("  "+getContentsJarName(File.separator));
                }
            }

            if (m_classesJarName != null) {
                input = new FileInputStream(new File(jarDest, getClassesJarName(File.separator)));
                target.deploy(getJarsPath()+getClassesJarName("/"),
                                                     input, "application/x-jar-file");
                if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
                    displayMessage("  "+getClassesJarName(File.separator));
                }
            }

        } catch (FileNotFoundException fnfex) {
            throw new AgoDeploymentException(fnfex);
        }
    }
    
    /**
     * Lib names and files come from two separate listings of WEB-INF/lib and are paired by index;
     * each is uploaded as jars path + getLibJarName.
     */
    private void uploadLibJars() throws AgoDeploymentException {
        List list_jarFiles = getWebinfLibJarFiles();
        List list_jarNames = getWebinfLibJarNames();
        if (list_jarNames != null && list_jarNames.size() != 0) {
            File jarDest = new File(getExplodedDir(), "/WEB-INF/lib");
            InputStream input = null;

            AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
            int numJars = list_jarNames.size();

            for (int i = 0; i < numJars; i++) {
                String jarName = (String) list_jarNames.get(i);
                File jarFile = (File)list_jarFiles.get(i);
                try {
                    input = new FileInputStream(jarFile);
                    target.deploy(getJarsPath()+getLibJarName(jarName,"/"),
                              input, "application/x-jar-file");
                    if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM)) {
                        displayMessage("  "+jarName);
                     }
                  } catch(Exception ex) {
                      throw new AgoDeploymentException(ex);
                  }
            }
        }
    }

    /**
     * Names are rewritten in place on a fresh list, so later calls to getWebinfLibJarNames are
     * unaffected.
     */
    private ArrayList getMangledWebinfLibJarNames() {
        ArrayList libNames = getWebinfLibJarNames();
        if (libNames == null) return null;
    
        int numJars = libNames.size();
        for (int i = 0; i < numJars; i++) {
                String jarName = (String) libNames.get(i);
                libNames.set(i, getLibJarName(jarName, "/"));
        }
        return libNames; 
    }

    /**
     * File names only, in listing order, e.g. "util.jar".
     */
    private ArrayList getWebinfLibJarNames() {
        ArrayList vctFiles = getWebinfLibJarFiles();
        if (vctFiles == null) {
            return null;
        }

        int numFiles = vctFiles.size();
        ArrayList vctNames = new ArrayList(numFiles);
        File curfile;
        for (int i = 0; i < numFiles; i++) {
            curfile = (File)vctFiles.get(i);
            vctNames.add(curfile.getName());
        }

        return vctNames;
    }



    /**
     * Lists *.jar and *.zip under WEB-INF/lib; an IOException gives an empty list and leaves
     * m_webinfLibJarFiles unchanged.
     */
    private ArrayList getWebinfLibJarFiles() {
        File webinfLibDir = new File(getExplodedDir(),"WEB-INF/lib");
        ArrayList jars = null;

        try {
            jars = FileUtil.getFiles(webinfLibDir, "*.jar|*.zip");
        } catch (IOException ex) {
            ex.printStackTrace();
            return new ArrayList();
        }

        m_webinfLibJarFiles = jars;
        return jars;
    }

    private void uploadServerDeployedObject() throws AgoDeploymentException {
        if ( deployDebug(AgiDeployInfo.VERBOSE_HIGH) ) {

            displayMessage("----- Completed Runtime AgMetaData -----");

            m_runtimeMeta.DEBUGDump();

            displayMessage("--------------------------------------");
        }

        // Built the same way as getDeployedObjectLocation, so cleanup and init check the same
        // path.
        String urlLocation = getJarObjectsPath() +
                             getParentString("/") +
                             getArchiveName();

        try {
            AgiDeploymentTarget target = getDeployInfo().getDeploymentTarget();
            // The MIME type tells the target which resource class describes this object.
            target.deploy(urlLocation, m_runtimeMeta,
                          getMimeType(WAR_RESOURCE_TYPE));
            return;
        } catch (AgoDeploymentException ambiguousEx) {
            throw ambiguousEx;
        } catch (Exception ambiguousEx) {
            throw new AgoDeploymentException(ambiguousEx);
        }
    }

    private String getMimeType(String resourceClass) {
        // The subtype is set to WAR, then the resource-class parameter is appended.
        String mimeType = "text/x-silver-deployed-obj";
        mimeType = ContentType.setSubtype(mimeType, "WAR");
        mimeType = mimeType + ";" +
                   "resource-class"+ "=" + resourceClass ;
        return mimeType;
    }

    private boolean ignoreErrors() {
        // The deploy info must be an AgoWARDeployInfo, or the cast throws ClassCastException.
        return ((AgoWARDeployInfo)getDeployInfo()).getIgnoreErrors();
    }

    /**
     * A supplied plan document wins; otherwise the plan file from the deploy info, else
     * WEB-INF/appserver.xml, is parsed; the root must have a warJar child.
     */
    private void parseDeploymentPlan() throws AgoDeploymentException {
        // If we already parsed the DP, just return
        if (m_dpRootElement != null) return;

        // Use the DP document supplied by the deploy info first
        m_dpDocument = getDeployInfo().getDeploymentPlanDocument();

        // Otherwise parse the DP from a File
        if (m_dpDocument == null) {
            File dpFile = getDeployInfo().getDeploymentPlanFile();
            if (dpFile == null) {
                dpFile = new File(getExplodedDir(),"WEB-INF/appserver.xml");
            }

            m_dpDocument = DeployUtil.parseXMLFile(dpFile, !getDeployInfo().skipXMLValidation());
        }

        if (m_dpDocument == null) {
        	throw new AgoDeploymentException(WARResources.getString(WARResources.INVALID_OR_MISSING_DP));
        }

        m_dpRootElement = m_dpDocument.getRootElement().getChild("warJar");
        if (m_dpRootElement == null) {
        	throw new AgoDeploymentException(WARResources.getString(WARResources.INVALID_DP));
        }
    }

    /**
     * Jar objects path, then the parent prefix, then the archive name, e.g. "<path>app/shop_war".
     */
    private String getDeployedObjectLocation() throws MalformedURLException {
        return getJarObjectsPath() + getParentString("/") + getArchiveName();
    }

    /**
     * Example: archive file "shop.war" with no deployedObject gives archive name "shop_war", so
     * the display name becomes "shop_war(shop.war)"; when both match, only one is shown.
     */
    protected String getDisplayName() {
        if (m_displayName != null) return m_displayName;

        String agArchiveName = getDeployInfo().getDeploymentArchive().getName();
        String deployName = getArchiveName();

        String strDisplayName = null;
        if (agArchiveName.equals(deployName)) {
            strDisplayName = agArchiveName;
        } else {
            strDisplayName = deployName + "(" + agArchiveName + ")";
        }
        m_displayName = strDisplayName;
        return m_displayName;
    }

    
    /**
     * Deploy mode takes the plan's deployedObject, which must contain no space and not be empty,
     * or else the archive file name with its dots replaced by underscores; undeploy mode keeps the
     * last segment of the deployment name.
     */
    private String getArchiveName() {
        if (m_archiveName != null) return m_archiveName;
        String strArchiveName = null;
        if ( getDeploymentMode() == MODE_DEPLOY ) {
            // Check for deployedOjbect in the DP
            strArchiveName = m_dpRootElement.getChildText("deployedObject");
            if (strArchiveName != null) {
                if (strArchiveName.indexOf(" ") != -1) {
                    throw new IllegalStateException("deployedObject in Deployment Plan"+
                                                    " shouldn't contain white space.");
                } else if (strArchiveName.equals("")) {
                    throw new IllegalStateException("deployedOjbect in Deployment Plan"+
                                                    " shouldn't be an empty string.");
                }
            } else {
                // Get archive name for the deployedObject
                strArchiveName = getDeployInfo().getDeploymentArchive().getName();
                // The archive file name may not contain spaces either; it's checked before dots
                // are replaced.
                if (strArchiveName.indexOf(" ") != -1) {
                    throw new IllegalStateException("Deployed object shouldn't contain"+
                                                    " white space, please either specify"+
                                                    " deployedObject in Deployment Plan"+
                                                    " or modify your archive file name"+
                                                    " to meet this requirement.");
                }
                strArchiveName = strArchiveName.replace('.','_');
            }
            if (strArchiveName == null) {
                return null;
            }
        } else if (getDeploymentMode() == MODE_UNDEPLOY ) {
            strArchiveName = getUndeployInfo().getDeploymentName();

            if (strArchiveName == null) {
                return null;
            } else {
                // in case strArchiveName is '/test-ejb/TestBean',
                // we need to get 'TestBean' from it.
                int pos = strArchiveName.lastIndexOf("/");
                if (pos != -1) {
                    strArchiveName = strArchiveName.substring(pos+1);
                }
            }
        } else {
            // Any other mode is rejected.
            throw new IllegalStateException();
        }
        m_archiveName = strArchiveName;
        return m_archiveName;
    }
    
    private URL getArchiveURL() throws MalformedURLException {
        if (m_archiveURL != null) return m_archiveURL;

        // Example: "/tmp/shop.war" gives "file:/tmp/shop.war".
        m_archiveURL = new URL("file:"+getDeployInfo().getDeploymentArchive().getAbsolutePath());
        return m_archiveURL;
    }

    
    protected File setupClassesDir() {
        // Compiled classes go into WEB-INF/classes of the exploded archive, which buildServerJars
        // then packs into the classes jar.
        return new File(getExplodedDir(),"WEB-INF/classes");
    }

    private File getJSPSourcesDir() {
        // Example: <base>/sources/com/syrorio/gen/jsp with the platform separator.
        return new File(getBaseDir(), 
                        "sources"+
                        File.separator+
                        StringMisc.packageNameToFilePath(JSP_PACKAGE_NAME,
                                                         File.separatorChar));
    }

    // used for RMI2IIOP generated Java files
    private File getSourcesDir() {
        // Root for stub sources; the JSP sources sit in a package folder under the same root.
        return new File(getBaseDir(),"sources");
    }

    /**
     * When shorten is set and the name is over 40 characters, it becomes "p" plus the hex of its
     * hash; every call in this class passes false.
     */
    private String getBaseName(boolean shorten) {
        if (null != m_baseName) return m_baseName;

        String strArchiveName = getDeployInfo().getDeploymentArchive().getName();
        String baseName = PathHelper.getBaseFileName(strArchiveName, true);

        if ( shorten ) {
            if ( baseName.length() > 40 ) {
                baseName = "p" + Integer.toHexString(baseName.hashCode());
            }
        }
        
        if (deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
            displayMessage("The deployment base name is "+baseName);
        }

        m_baseName = baseName;
        return m_baseName;
    }

    /**
     * Prefixes the parent name and flattens slashes, e.g. parent "app" and "lib/x.jar" give
     * "app/lib_x.jar"; without a parent the name is returned unchanged.
     */
    private String mangleJarName( String jarName ) {
        if ( jarName == null ) return null;
        String parentName = getParentName();
        if ( parentName == null ) return jarName;

        return parentName + "/" + jarName.replace('/','_');
    }

    /**
     * Flattens the map into [key, value, key, value, ...] in keySet iteration order; a null map
     * throws IllegalArgumentException.
     */
    private String[] getNameValueStringArrayFromMap( Map map ) {
        
        if ( map == null ) throw new IllegalArgumentException();

        int size = map.size();
        String[] nameValueArray = new String[ size * 2 ];

        Iterator itr = map.keySet().iterator();
        int index=0;
        while (itr.hasNext()) {
            String name = (String)itr.next();
            nameValueArray[index++] = name;
            nameValueArray[index++] = (String)map.get(name);
        }
        return nameValueArray;
    }
}
