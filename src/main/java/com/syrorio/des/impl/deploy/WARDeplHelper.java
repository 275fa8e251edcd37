package com.syrorio.des.impl.deploy;

import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.PvIdentifierManager;
import com.syrorio.shr.jspcompiler.JSPCUtil;
import com.syrorio.shr.jspcompiler.JSPCompilerBase;
import com.syrorio.shr.jspcompiler.JspLineNumberUtil;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.resourceloader.ResourceNotFoundException;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarDuplicateEntryException;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.shr.util.ListFilter;
import com.syrorio.shr.util.PathHelper;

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
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class used when deploying a WAR to the app server.  Specifically ...
 *    readWARJar() unpacks the WAR and reads its deployment descriptor.
 *    createDeployedObject() builds the run-time info from the descriptor and the deployment plan.
 *    compileJspResources() compiles the JSPs of the WAR.
 *    uploadServerJars() / uploadQuickServerJars() upload the generated jars.
 *    uploadDeployedObject() uploads the deployed object meta-data.
 */
public class WARDeplHelper extends DeplHelper
  {
  static final String JAVA_SOURCE_CHARSET = "UTF8";
  
  /**
   * Constructor that works in conjunction with the "set" methods to set up deployment.
   * @param sourceWARName The name of the WAR that will be deployed.
   * @param deplPlanMeta A reference to the meta-data representing the top-level deployment plan for the app.
   * @param webbaseURL A reference to a URL containing the webbase parameter, which is the destination for the deployment
   *                   resources.
   */
  public WARDeplHelper(String sourceWARName, AgMetaData deplPlanMeta, URL webbaseURL)
    {
    super(sourceWARName, deplPlanMeta, webbaseURL);
    }
  
  boolean setupWARJarNames(ArrayList names) throws Exception
    {
    // If setupArchiveNames throws, the failure is swallowed and the same result is built from
    // whatever archive fields were set; only a null m_archiveName makes the method return false.
    try { super.setupArchiveNames("warJarName"); }
    catch (Throwable hmm)
      {
      if (m_archiveName == null)  return false;
      setInitialResultNames();
      // The list order is fixed: file name, archive name, archive URL, deployed object URL, then
      // the on-disk flag as a Boolean; callers read it by position.
      names.add(m_archiveFileName);
      names.add(m_archiveName);
      names.add(m_archiveURL);
      names.add(m_deployedObjectURL);
      names.add(new Boolean(m_archiveIsOnDisk));
      return true;
      }
    if (m_archiveName == null)  return false;
    setInitialResultNames();
    names.add(m_archiveFileName);
    names.add(m_archiveName);
    names.add(m_archiveURL);
    names.add(m_deployedObjectURL);
    names.add(new Boolean(m_archiveIsOnDisk));
    return true;
    }
  
  /**
   * Reads this WAR, acquires the necessary resources, and thus builds an initial meta-data object (descriptor) that will
   * contain the run-time info for setting up WAR execution. However, this method DOES NOT add the run-time info to the
   * descriptor from any plan.
   * @param altDD The location (usually from the command-line) of a descriptor to use instead of the one embedded in the
   *              WAR.
   * @return The temporary directory into which the WAR has been unpacked.
   */
  File readWARJar(File altDD) throws Exception
    {
    outputMessage(m_ic.getString(DeployerRSrc.STR_EXTRACTING_WAR), 1);

    boolean foundDeplDesc = false;
    File tempDir = createTempDir();
    
    // Unpack the WAR into the temp directory
    JarUtil.unzip(m_archiveURL, "WEB-INF/lib/*|WEB-INF/classes/*", tempDir);
    // The three unzip passes run in order over the same directory: lib and classes first, then the
    // rest of WEB-INF, then everything; entries matching an earlier pattern are extracted again by
    // the later ones.
    JarUtil.unzip(m_archiveURL, "WEB-INF/*", tempDir);
    JarUtil.unzip(m_archiveURL, "*", tempDir);
    
    outputMessage(m_ic.getString(DeployerRSrc.STR_TASK_COMPLETE), 1);
    
    // Read the embedded deployment descriptor
    outputMessage(m_ic.getString(DeployerRSrc.STR_READING_DESCRIPTOR), 1);
    
    // Use the WAR's web.xml (unless one was provided on the command-line) ...
    // Use a Jar resource manager to read the file
    if (m_archiveIsOnDisk)  m_jarRetriever = PvResourceRetrieverCache.getJarResourceRetriever(new File(m_archiveFileName));
    else                    m_jarRetriever = PvResourceRetrieverCache.getJarResourceRetriever(m_archiveURL);
    
    InputStream fi = null;
    try
      {
      // The embedded descriptor is read through the jar retriever using the lower-case name
      // "web-inf/web.xml"; an altDD file replaces it entirely.
      if (altDD == null)  fi = m_jarRetriever.getResourceAsInputStream("web-inf/web.xml");
      else                fi = new FileInputStream(altDD);
      AgMetaData m = XMLToMetaDataParser.parse(fi);
      // Only the "web-app" child typed as a DOM element is kept; if it is missing m_descMeta is
      // null and createDeployedObject will fail on its first lookup.
      m_descMeta = m.findChild("web-app", "AgDomType", "1", false);
      
      outputMessage(m_ic.getString(DeployerRSrc.STR_TASK_COMPLETE), 1);
      
      return tempDir;
      }
    finally  { if (fi != null)  fi.close(); }
    }
  
  private File createTempDir() throws FileNotFoundException, IOException
    {
    // The shortened base name is used here because it becomes a directory name; compileJSP
    // rebuilds the same path with getBaseName(true), so both must stay in step.
    String baseName = getBaseName(true);
    String rootDir = m_compileCache.getTempDirectory() + baseName;
    File localWarRootDir  = new File(rootDir);
    
    // Any directory left by an earlier deployment of the same base name is removed first.
    if (localWarRootDir.exists()) FileUtil.rm(localWarRootDir);
    localWarRootDir.mkdirs();
    
    return localWarRootDir;
    }
  
  private void setInitialResultNames() throws Exception
    {
    // Build names based on the WAR base name
    //
    // <base name>.war - the deployed object
    //
    // Deployed obj URL is <webbase URL> + AGC.getJarObjectsPath() + <deployed obj name>
    //
    // The names of jars we generate:
    //
    // <base name>-contents.jar
    // <base name>-contents-qd.jar
    // <base name>-classes.jar
    // <base name>-classes-qd.jar
    // <base name>-lib-<war lib name> - for each WAR WEB-INF/lib file
    //
    String baseName = getBaseName(false);
    
    m_deplPlanName = baseName + DeployerRSrc.getIC().getString(DeployerRSrc.STR_DEPLOYED);
    m_deployedObjectName = baseName + ".war";
    // For example, base name "shop" gives a deployed object "shop.war" resolved against the
    // webbase URL under the jar objects path.
    m_deployedObjectURL = new URL(m_webbaseURL, AGC.getJarObjectsPath() + m_deployedObjectName);
    
    m_contentsJarName = baseName + "-contents.jar";
    m_classesJarName = baseName + "-classes.jar";
    m_libJarsPrefix = baseName + "-lib-";
    m_libJarsSuffix = ".jar";

    m_contentsQDJarName = baseName + "-contents-qd.jar";
    m_classesQDJarName = baseName + "-classes-qd.jar";
    }
  
  protected void createDeployedObject() throws AgoException
    {
    // A fresh deployed object is built on every call, so values from a previous run never carry
    // over; m_runMeta is expected to refer to its run-time part after this call.
    setDeployedObject(new AgMetaData());
    
    m_deplObjMeta.setType("WarFile");
    
    m_deplPlanMeta.copyValue("isEnabled", m_runMeta, "EJBActiveRequested");
    // The meta-data version and deployment version are stamped before any other value so the
    // run-time reader can tell which layout follows.
    MDHelper.setMetaDataVersion(m_runMeta, JarConverter.CURRENT_VERSION);
    DeploymentVersion.setDeploymentVersion(m_runMeta, "40EAR12");

    m_runMeta.setValue("Name", m_deployedObjectName);
    m_runMeta.setValue("DeploymentPath", m_deployedObjectName);
    if (m_parentName != null)  m_runMeta.setValue("J2EEParentName", m_parentName);
    
    m_deplPlanMeta.copyValue("deployToFilesystem", m_runMeta, "WarDeployToFilesystem");
    
    // Read the usesJars from the deployment plan.
    ArrayList additionalJars = new ArrayList();
    Misc.addArrayElementsToList(additionalJars, m_deplPlanMeta.getStringArrayValue("usesJars"), true);
    // Any failure while resolving the used jars is wrapped in an AgoException, the only checked
    // exception this method declares.
    try  { DeplHelper.updateUsesJars(m_deplPlanMeta, m_runMeta, null, m_webbaseURL, additionalJars, m_excludedJars, getManifestClassPathList(m_archive)); }
    catch (Exception ex)  { throw new AgoException(ex, null); }
    
    // Copy the urls from the deployment plan to RTS config meta data.
    String[] urls = m_deplPlanMeta.getStringArrayValue("urls");
    // The plan may give URLs under either "urls" or "URL"; "urls" wins when both exist.
    if (urls == null)  urls = m_deplPlanMeta.getStringArrayValue("URL");
    m_runMeta.setValue("URL", urls);

    /***************************************************************************************************************
    * <web-app ... >
    *   <distributable />
    *   <session-config>
    *     <session-timeout>60</session-timeout>
    *   </session-config>
    *   ...
    **********************************************************************************************************************/
    m_runMeta.setValue("WarDistributable", getValue(m_descMeta, "distributable"));
    
    // A plan session timeout overrides the descriptor; the descriptor value is consulted only when
    // the plan gives none or an empty one.
    String sessionTimeout = m_deplPlanMeta.getStringValue("sessionTimeout", null);
    if (Misc.emptyString(sessionTimeout))
      {
      AgMetaData sessionConfigMeta = m_descMeta.findChild("session-config", null, null);
      if (sessionConfigMeta != null)  sessionTimeout = getValue(sessionConfigMeta, "session-timeout");
      }
    // Nothing is written when neither source gives a timeout, leaving the run-time default in
    // place.
    if (!Misc.emptyString(sessionTimeout))  m_runMeta.setValue("WarSessionTimeout", sessionTimeout);
    
    /***************************************************************************************************************
    * <web-app ... >
    *   <login-config>
    *     <auth-method>BASIC|FORM|CLIENT-CERT|...</auth-method>
    *     <realm-name>SomeRealm</realm-name>
    *     <form-login-config>
    *       <form-login-page>/jsp/loginpage.jsp</form-login-page>
    *       <form-error-page>/jsp/errpage.jsp</form-error-page>
    *   ...
    **********************************************************************************************************************/
    AgMetaData loginConfigMeta = m_descMeta.findChild("login-config", null, null);
    if (loginConfigMeta != null)
      {
      m_runMeta.setValue("WarAuthMethod", getValue(loginConfigMeta, "auth-method"));
      m_runMeta.setValue("WarRealmName", getValue(loginConfigMeta, "realm-name"));
      
      AgMetaData formLoginConfigMeta = loginConfigMeta.findChild("form-login-config", null, null);
      if (formLoginConfigMeta != null)
        {  
        m_runMeta.setValue("WarFormLoginPage", getValue(formLoginConfigMeta, "form-login-page"));
        m_runMeta.setValue("WarFormErrorPage", getValue(formLoginConfigMeta, "form-error-page"));
        }
      }
    
    // Copy the JSP Structure map into the deployed object.
    addJSPToClassMap(m_runMeta, m_jspToClassNames);
    
    addContextParams();
    // addRoles must run before addServlets, because it fills m_roleMapList, which addServlets
    // passes to getRoleRefList.
    addRoles();
    addServlets();
    addFilters();
    addServletMapping();
    addFilterMapping();
    addMimeMapping();
    addTaglibMapping();
    addWelcomeFileList();
    addErrorPages();
    addListenerList();
    addResourceRefs();
    addEnvEntries();
    addEJBRefs();
    // Security constraints are added last; validateRoleNames checks their roles against the
    // descriptor's security-role entries, not the plan.
    addSecurityConstraints();
    }
  
  private void addContextParams() throws AgoException
    {
    String[] contextList = getContextList();
    m_runMeta.setValue("WarContextInitParams", contextList);
    }
  
  private void addServlets() throws AgoException
    {
    MetaDataTypeEnumeration servletsDescEnum = getEnum(m_descMeta, "servlet");
    AgMetaData servletsListMeta = m_deplPlanMeta.findChild("servletsList", null, null);
    HashMap servletsDeplMap = null;
    servletsDeplMap = getMap(servletsListMeta, "servlet", "servletName", null);
    
    /***************************************************************************************************************
    * <servlet>
    *   <servlet-name>Catalog</servlet-name>
    *   <servlet-class>com.mycorp.CatalogServlet</servlet-class>
    *   <init-param>
    *     <param-name>catalog</param-name>
    *     <param-value>Spring</param-value>
    *   </init-param>
    * </servlet>
    *
    * <servlet>
    *   <servlet-name>Catalog</servlet-name>
    *     <jsp-file>/catalog/index.jsp</jsp-file>
    *     ...
    **********************************************************************************************************************/
    while (servletsDescEnum.hasMoreElements())
      {
      AgMetaData servletDescMeta = (AgMetaData)servletsDescEnum.nextElement();
      String servletName = getValue(servletDescMeta, "servlet-name");
      
      String className = getValue(servletDescMeta, "servlet-class");
      if (Misc.emptyString(className))
        {
        String jspFileName = getValue(servletDescMeta, "jsp-file");
        // A servlet needs either a class or a JSP file; with neither the whole deployment stops.
        if (Misc.emptyString(jspFileName))
          throw new AgoException("No servlet-class or jsp-file specified for servlet '" + servletName +
                                 "' in WAR '" + m_archiveName + "'");
        // A jsp-file servlet takes the class generated for that JSP; if the JSP was not compiled
        // under exactly this name the class is null.
        className = (String)m_jspToClassNames.get(jspFileName);
        }
      
      AgMetaData servletRunMeta = m_runMeta.addChild();
      servletRunMeta.setType("WarServlet");
      
      servletRunMeta.setValue("Name", servletName);
      servletRunMeta.setValue("WarServletClass", className);
      servletRunMeta.setValue("WarLoadOnStartup", getValue(servletDescMeta, "load-on-startup"));
      
      String[] initParamsList = getInitParamList(servletName, servletDescMeta, servletsDeplMap);
      servletRunMeta.setValue("WarServletInitParams", initParamsList);
      
      String[] roleRefList = getRoleRefList(servletDescMeta, m_roleMapList);
      servletRunMeta.setValue("WarSecurityRoleRefs", roleRefList);
      }
    }

  private void addFilters() throws AgoException
    {
    MetaDataTypeEnumeration filtersDescEnum = getEnum(m_descMeta, "filter");
    AgMetaData filtersListMeta = m_deplPlanMeta.findChild("filtersList", null, null);
    HashMap filtersDeplMap = null;

    filtersDeplMap = getMap(filtersListMeta, "filter", "filterName", null);
    
    /***************************************************************************************************************
    * <filter>
    *   <filter-name>Set Character Encoding</filter-name>
    *   <filter-class>com.mycorp.EncodingFilter </filter-class>
    *   <init-param>  (Optional)
    *     <param-name> ... </param-name>
    *     <param-value> ... </param-value>
    *   </init-param>
    *   ...
    **********************************************************************************************************************/
    while (filtersDescEnum.hasMoreElements())
      {
      AgMetaData filterDescMeta = (AgMetaData)filtersDescEnum.nextElement();
      String filterName = getValue(filterDescMeta, "filter-name");
      
      String className = getValue(filterDescMeta, "filter-class");
      // Unlike servlets, a filter has no JSP alternative, so a missing class always stops the
      // deployment.
      if (Misc.emptyString(className))
        {
        throw new AgoException("No filter-class specified for filter '" +
            filterName + "' in WAR '" + m_archiveName + "'");
        }
      
      AgMetaData filterRunMeta = m_runMeta.addChild();
      filterRunMeta.setType("WarFilter");
      
      filterRunMeta.setValue("Name", filterName);
      filterRunMeta.setValue("WarFilterClass", className);
      
      String[] initParamsList = getInitParamList(filterName, filterDescMeta, filtersDeplMap);
      filterRunMeta.setValue("WarFilterInitParams", initParamsList);
      }
    }
  
  private void addServletMapping() throws AgoException
    {
    String[] servletMappingList = getServletMappingList();
    m_runMeta.setValue("WarServletMapping", servletMappingList);
    }
  
  private void addFilterMapping() throws AgoException
    {
    String[] filterUrlMappingList = getFilterUrlMappingList();
    m_runMeta.setValue("WarFilterURLMapping", filterUrlMappingList);
    String[] filterServletMappingList = getFilterServletMappingList();
    m_runMeta.setValue("WarFilterServletMapping", filterServletMappingList);
    }
  
  private void addMimeMapping() throws AgoException
    {
    String[] mimeMappingList = getMimeMappingList();
    m_runMeta.setValue("WarMimeMapping", mimeMappingList);
    }
  
  private void addTaglibMapping()
    {
    Map taglibMapping = getTldMapping(m_descMeta);
    Set entrySet = taglibMapping.entrySet();
    Iterator entries = entrySet.iterator();
    
    // The array holds uri/location pairs, so it is twice the map size; order follows the HashMap
    // and is not stable.
    String[] taglibMappingList = new String[entrySet.size()*2];
    int i = 0;
    while (entries.hasNext())
      {
      Map.Entry entry = (Map.Entry)entries.next();
      taglibMappingList[i++] = (String)entry.getKey();
      taglibMappingList[i++] = (String)entry.getValue();
      }
    
    m_runMeta.setValue("WarTaglibMapping", taglibMappingList);
    }
  
  private void addWelcomeFileList()
    {
    String[] welcomeFileList = getWelcomeFileList();
    m_runMeta.setValue("WarWelcomeFileList", welcomeFileList);
    }
  
  private void addErrorPages()
    {
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "error-page");
    while(enumeration.hasMoreElements())
      {
      AgMetaData errorPageMeta = (AgMetaData)enumeration.nextElement();
      
      AgMetaData errorPageRunMeta = m_runMeta.addChild();
      errorPageRunMeta.setType("WarErrorPage");
      
      errorPageRunMeta.setValue("WarErrorCode", getValue(errorPageMeta, "error-code"));
      errorPageRunMeta.setValue("WarExceptionType", getValue(errorPageMeta, "exception-type"));
      errorPageRunMeta.setValue("WarLocation", getValue(errorPageMeta, "location"));
      }
    }
  
  private void addListenerList()
    {
    String[] listenerList = getListenerList();
    m_runMeta.setValue("WarListenerList", listenerList);
    }
  
  /**
   * Copy deployment descriptor env entries to run-time, taking values from the plan where given.
   */
  private void addEnvEntries()
    {
    AgMetaData envEntryPlanMeta = m_deplPlanMeta.findChild("environmentList", null, null);
    HashMap envEntryPlanMap = getMap(envEntryPlanMeta, "environmentEntry", "name", "value");
    
    // Copy DD env entries to run-time.
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "env-entry");
    // With no env-entry in the descriptor, no EJBEnvironment node is created at all.
    if (!enumeration.hasMoreElements())  return; // Nothing here
    
    AgMetaData envListMeta = m_runMeta.getTypedMetaData("EJBEnvironment", true);
    while (enumeration.hasMoreElements())
      {
      AgMetaData envEntryMeta = (AgMetaData)enumeration.nextElement();
      
      AgMetaData envEntryRunMeta = envListMeta.addChild();
      envEntryRunMeta.setType("EJBEnvEntry");
      
      String name = getValue(envEntryMeta, "env-entry-name");
      envEntryRunMeta.setValue("Name", name);
      envEntryRunMeta.setValue("Type", getValue(envEntryMeta, "env-entry-type"));
      
      // Get the value from the plan map, if it's there, or get it from DD.
      String value = (String)envEntryPlanMap.get(name);
      // A plan value that is null or empty falls back to the descriptor value.
      if (Misc.emptyString(value))
        value = getValue(envEntryMeta, "env-entry-value");
      envEntryRunMeta.setValue("Value", value);
      }
    }
  
  /**
   * Copy deployment descriptor EJB refs to run-time, taking links from the plan where given.
   */
  private void addEJBRefs()
    {
    AgMetaData ejbRefPlanMeta = m_deplPlanMeta.findChild("beanReferenceList", null, null);
    HashMap ejbRefPlanMap = getMap(ejbRefPlanMeta, "beanReference", "name", "beanLink");
    
    // Copy DD EJB refs to run-time.
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "ejb-ref");
    // With no ejb-ref in the descriptor, no EJBRefs node is created.
    if (!enumeration.hasMoreElements())  return; // Nothing here
    
    AgMetaData refListMeta = m_runMeta.getTypedMetaData("EJBRefs", true);
    while (enumeration.hasMoreElements())
      {
      AgMetaData ejbRefMeta = (AgMetaData)enumeration.nextElement();
      
      AgMetaData ejbRefRunMeta = refListMeta.addChild();
      ejbRefRunMeta.setType("EJBRef");
      
      String name = getValue(ejbRefMeta, "ejb-ref-name");
      ejbRefRunMeta.setValue("Name", name);
      
      // Get the link from the plan map, if it's there, or get it from DD.
      String link = (String)ejbRefPlanMap.get(name);
      // A plan link that is null or empty falls back to the descriptor ejb-link.
      if (Misc.emptyString(link))
        link = getValue(ejbRefMeta, "ejb-link");
      ejbRefRunMeta.setValue("EJBLink", link);
      }
    }
  
  /**
   * Copy descriptor resource refs to run-time, but fill in values from plan.
   */
  private void addResourceRefs() throws AgoException
    {
    AgMetaData refRefPlanMeta = m_deplPlanMeta.findChild("resourceReferenceList", null, null);
    HashMap resRefPlanMap = getMap(refRefPlanMeta, "resourceReference", "name", null);
    
    // Copy (partially) DD refs to run-time.
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "resource-ref");
    // With no resource-ref in the descriptor, no J2EEResRefs node is created.
    if (!enumeration.hasMoreElements())  return; // Nothing here
    
    AgMetaData resRefMeta = m_runMeta.getTypedMetaData("J2EEResRefs", true);
    while (enumeration.hasMoreElements())
      {
      String resRefName = null;
      
      AgMetaData resRefEntryMeta = (AgMetaData)enumeration.nextElement();
      
      AgMetaData resRefEntryRunMeta = resRefMeta.addChild();
      resRefEntryRunMeta.setType("J2EEResRef");
      
      resRefEntryRunMeta.setValue("Name", resRefName = getValue(resRefEntryMeta, "res-ref-name"));
      String resRefType = getValue(resRefEntryMeta, "res-type");
      resRefEntryRunMeta.setValue("Type", resRefType);
      String authType = getValue(resRefEntryMeta, "res-auth");
      
      Integer value = null;
      if (authType != null)
        {
        int intVal = -1;
        // res-auth is matched case-insensitively: SERVLET maps to 1, CONTAINER to 0, and any other
        // value stops the deployment.
        if (authType.equalsIgnoreCase("SERVLET"))
          intVal = 1;
        else if (authType.equalsIgnoreCase("CONTAINER"))
          intVal = 0;
        else
          throw new AgoException("Error: resource reference '" + resRefName + "' in WAR '" +
                                 m_archiveName + "' has invalid auth-type '" + authType + "'");
        value = new Integer(intVal);
        }

      // Store the auth value (null if the descriptor gives none).
      resRefEntryRunMeta.setValue("J2EEResAuth", value);
      
      // Do the resource-specific logic based on resource type.
      AgMetaData resRefPlanMeta = (AgMetaData)resRefPlanMap.get(resRefName);
      // Every resource reference must have a plan entry with the same name; an unmapped one stops
      // the deployment.
      if (resRefPlanMeta == null)
        throw new AgoException("Error: unmapped resource reference '" + resRefName + "' in WAR '" +
                               m_archiveName + "'");
      // Only mail sessions, data sources, JMS queue or topic factories and URLs are accepted; each
      // takes a different plan value, and any other type stops the deployment.
      if ("javax.mail.Session".equals(resRefType))
        {
        String[] mailProps = resRefPlanMeta.getStringArrayValue("mailRefProperties");
        resRefEntryRunMeta.setValue("J2EEResMailProps", mailProps);
        }
      else if("javax.sql.DataSource".equals(resRefType))
        {
        String dataSource = resRefPlanMeta.getStringValue("dataSource");
        resRefEntryRunMeta.setValue("DataSource", dataSource);
        }
      else if ("javax.jms.QueueConnectionFactory".equals(resRefType) || "javax.jms.TopicConnectionFactory".equals(resRefType))
        {
        String jndiName = resRefPlanMeta.getStringValue("resourceJNDIName");
        resRefEntryRunMeta.setValue("jndi-name", jndiName);
        }
      else if ("java.net.URL".equals(resRefType))
        {
        String url = resRefPlanMeta.getStringValue("resourceURL");
        // The plan may give the URL as "resourceURL" or "URL"; "resourceURL" wins.
        if (url == null)  url = resRefPlanMeta.getStringValue("URL");
        resRefEntryRunMeta.setValue("URL", url);
        }
      else throw new AgoException("Error: resource reference '" + resRefName + "' in WAR '" +
                                  m_archiveName + "' has invalid type '" + resRefType + "'");
      }
    }
  
  private void addRoles() throws AgoException
    {
    AgMetaData rolesPlanMeta = m_deplPlanMeta.findChild("roleMap", null, null);
    m_roleMapList = getRoleList(rolesPlanMeta);
    // With no roles nothing is written, and m_roleMapList may stay null for the servlets that read
    // it.
    if (m_roleMapList == null || m_roleMapList.length == 0)  return;

    // Prepare role list
    String[] roleList = new String[ m_roleMapList.length / 2 ];
    // m_roleMapList alternates role name and principal, so the role count is half its length; for
    // example 6 entries give 3 roles.
    int count = roleList.length;

    for (int i = 0; i < count; i++)
      roleList[i] = m_roleMapList[i * 2];

    // Prepare role mapping; m_roleMapList holds role name / principal pairs
    AgMetaData metadata = new AgMetaData("RoleMappingList");
    AgMetaData md;
    m_runMeta.addChild(metadata);

    // The i + 1 bound keeps an odd trailing entry from being read past the end.
    for (int i=0; i + 1 < m_roleMapList.length; i+=2)
      {
      md = new AgMetaData("RoleMapping");
      md.setValue("Name", m_roleMapList[i]);

      String[] principals = new String[1];
      principals[0] = m_roleMapList[i+1];
      md.setValue("Principals", principals);
      
      metadata.addChild(md);
      }
    
    // Set the list of global roles
    m_runMeta.setValue("WarGlobalRoleNames", roleList);
    }
  
  private void addSecurityConstraints() throws AgoException
    {
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "security-constraint");
    while(enumeration.hasMoreElements())
      {
      AgMetaData securityConstraint = (AgMetaData)enumeration.nextElement();
      AgMetaData securityConstraintRunMeta = m_runMeta.addChild();
      securityConstraintRunMeta.setType("WarSecurityConstraint");
      
      AgMetaData userConstraintMeta = securityConstraint.findChild("user-data-constraint", null, null);
      if (userConstraintMeta != null)
        securityConstraintRunMeta.setValue("WarTransportGurarantee", getValue(userConstraintMeta, "transport-guarantee"));
      
      AgMetaData authConstraintMeta = securityConstraint.findChild("auth-constraint", null, null);
      if (authConstraintMeta != null)
        {
        String[] authConstraintRoleNames = getValueList(authConstraintMeta, "role-name");
        validateRoleNames(authConstraintRoleNames);
        
        securityConstraintRunMeta.setValue("WarSecurityRoleNames", authConstraintRoleNames);
        }

      addWebResourceCollections(securityConstraint, securityConstraintRunMeta);
      }
    }
  
  private void validateRoleNames(String[] usedRoleNames) throws AgoException
    {
    ArrayList definedRoles = new ArrayList();
    ArrayList undefinedRoles = new ArrayList();
    
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "security-role");
    while(enumeration.hasMoreElements())
      {
      AgMetaData securityRole = (AgMetaData)enumeration.nextElement();
      // Each security-role is expected to have a role-name child; one without it makes this lookup
      // fail.
      definedRoles.add(securityRole.findChild("role-name", null, null).getStringValue("AgXMLValue"));
      }
    
    int count = usedRoleNames.length;
    for (int i = 0; i < count; i++)
      {
      if (!definedRoles.contains(usedRoleNames[i]))
        undefinedRoles.add(usedRoleNames[i]);
      }
    // All undefined role names are collected before failing, so one error lists every missing
    // role.
    if (undefinedRoles.size() > 0)
      throw new AgoException("Error: role names '" + undefinedRoles.toString() + "' in auth-constraint" + 
                             " of WAR '" + m_archiveName + "' are not defined in the security-roles");
    }
  
  private void addWebResourceCollections(AgMetaData securityConstraintDescMeta, AgMetaData securityConstraintRunMeta)
    {
    MetaDataTypeEnumeration enumeration = getEnum(securityConstraintDescMeta, "web-resource-collection");
    while(enumeration.hasMoreElements())
      {
      AgMetaData webResourceEntryDescMeta = (AgMetaData)enumeration.nextElement();
      AgMetaData webResourceEntryRunMeta = securityConstraintRunMeta.addChild();
      webResourceEntryRunMeta.setType("WarWebRsrcCollection");
      webResourceEntryRunMeta.setValue("Name", getValue(webResourceEntryDescMeta, "web-resource-name"));
      webResourceEntryRunMeta.setValue("WarURLPatterns", getValueList(webResourceEntryDescMeta, "url-pattern"));
      webResourceEntryRunMeta.setValue("WarHTTPMethods", getValueList(webResourceEntryDescMeta, "http-method"));
      }
    }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////  Private utilities  /////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private String[] getContextList() throws AgoException
    {
    AgMetaData contextParamsList = m_deplPlanMeta.findChild("contextParamsList", null, null, false);
    return constructArray(getEnum(m_descMeta, "context-param"),
                          getMap(contextParamsList, "contextParamEntry", "Name", "Value"),
                          "param-name", "param-value",
                          false); // Context params are not required
    }
  
  private String[] getInitParamList(String name, AgMetaData descMeta, HashMap deplMap) throws AgoException
    {
    MetaDataTypeEnumeration initParamsDescEnum = getEnum(descMeta, "init-param");
    // A null enumeration gives null, which the caller stores as the init params.
    if(initParamsDescEnum == null)  return null;
    
    HashMap initParamMap = null;
    // The plan entry is looked up by the servlet or filter name; with none, only the descriptor
    // values are used.
    AgMetaData planMeta = (AgMetaData)deplMap.get(name);
    if(planMeta != null)
      {
      AgMetaData initParamsList = planMeta.findChild("initParamsList", null, null, false);
      initParamMap = getMap(initParamsList, "initParamEntry", "Name", "Value");
      }
    
    // fixed names of init param mapping in DD/plan XML for both servlets and filters
    return constructArray(initParamsDescEnum, initParamMap, "param-name", "param-value", false); // Init params are not required
    }
  
  private String[] getServletMappingList() throws AgoException
    {
    return constructArray(getEnum(m_descMeta, "servlet-mapping"), null, "url-pattern", "servlet-name", true);
    }
  
      private String[] getFilterUrlMappingList() throws AgoException
    {
    return constructArray(getEnum(m_descMeta, "filter-mapping"), null, "url-pattern", "filter-name", true);
    }

     private String[] getFilterServletMappingList() throws AgoException
    {
    return constructArray(getEnum(m_descMeta, "filter-mapping"), null, "servlet-name", "filter-name", true);
    }
  
  private String[] getMimeMappingList() throws AgoException
    {
    String[] mimeMappings = constructArray(getEnum(m_descMeta, "mime-mapping"), null, "extension", "mime-type", true);
    if (mimeMappings == null) return null;

    int count = mimeMappings.length;
    for (int i = 0; i < count; i+=2)
      {
      // A leading dot is stripped from each extension, so ".html" and "html" map alike; only even
      // indexes hold extensions.
      if (mimeMappings[i] != null && mimeMappings[i].charAt(0) == '.')
        mimeMappings[i] = mimeMappings[i].substring(1);
      }

    return mimeMappings;
    }
  
  private String[] getWelcomeFileList()
    {
    AgMetaData welcomeMeta = m_descMeta.findChild("welcome-file-list", null, null);
    return getValueList(welcomeMeta, "welcome-file");
    }
  
  private String[] getListenerList()
    {
    MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "listener");
    ArrayList list = new ArrayList();
    
    while(enumeration.hasMoreElements())
      {
      AgMetaData listenerMeta = (AgMetaData)enumeration.nextElement();
      AgMetaData classMeta = listenerMeta.findChild("listener-class", null, null);
      // Each listener is expected to have a listener-class child; one without it makes this lookup
      // fail.
      String className = classMeta.getStringValue("AgXMLValue");
      list.add(className);
      }
    
    return (String[])list.toArray(new String[list.size()]);
    }

  private String[] getRoleList(AgMetaData rolesPlanMeta) throws AgoException
    {
    // It's a 1:1 mapping here ...
    return constructArray(getEnum(m_descMeta, "security-role"), getMap(rolesPlanMeta, 
                      "roleMapping", "name", "userOrGroupName"),
                      "role-name", "userOrGroupName",
                      true); // Roles are required
    }

  /**
   * Uploads jars for quick server built from the modified resources.  The name of each jar is built from the
   * WAR base name plus "-contents-qd" or "-classes-qd".<BR>
   * Only the resources that have been modified are added to the jars.
   */
  void uploadQuickServerJars(File localRootDir, List modifiedRes, AgiResourceRetriever modRetriever) throws MalformedURLException, FileNotFoundException, IOException, AgoHTTPStatusException, JarDuplicateEntryException, AgoUnrecoverableSystemException, AgoSecurityException, ClassNotFoundException, ResourceNotFoundException, Exception
    {
    outputMessage(m_ic.getString(DeployerRSrc.STR_UPLOADING_SERVER_FILES), 1);

    String jarsPath = m_webbaseURL.toString() + AGC.getJarsPath();
    
    // [2-qdjars] contents-qd jar for quick server
    String jarURLStr = jarsPath + m_contentsQDJarName;
    Archive jar = new Archive();
    // The contents quick jar is written and recorded only when at least one modified resource was
    // added.
    if (addModifiedFiles(jar, modifiedRes, modRetriever, null, null, null) > 0)
      {
      debugMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURLStr, null), 3);
      jar.write(new URL(jarURLStr));
      m_runMeta.setValue("WarContentsQDJar", m_contentsQDJarName);
      }
    
    // [3-qdjars] classes-qd jar for quick server
    jarURLStr = jarsPath + m_classesQDJarName;
    jar = new Archive();
    // Only modified resources under WEB-INF/classes go in this jar, with that prefix removed from
    // entry names.
    if (addModifiedFiles(jar, modifiedRes, modRetriever, "WEB-INF/classes/", null, "WEB-INF/classes/*") > 0)
      {
      debugMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURLStr, null), 3);
      jar.write(new URL(jarURLStr));
      m_runMeta.setValue("WarClassesQDJar", m_classesQDJarName);
      }
    
    uploadModifiedWebInfJars(modifiedRes);
    }
  
  private int addModifiedFiles(Archive jar, List modifiedResNames, AgiResourceRetriever modifiedRetriever, String startFrom, String path, String pattern) throws JarDuplicateEntryException, ClassNotFoundException, Exception
    {
    int count = jar.size();
    jar.add(modifiedRetriever, modifiedResNames, startFrom, path, pattern, false);
    // The count of entries added is the size change, so a jar that already held entries is not
    // miscounted.
    return jar.size() - count;
    }
  
  /**
   * Uploads the contents and classes jars built from the WAR and the unpacked temp directory, after removing the
   * previously uploaded ones.  The name of each jar is built from the WAR base name plus "-contents" or "-classes".
   * The WEB-INF/lib jars are uploaded as well.
   */
  void uploadServerJars(File localRootDir) throws MalformedURLException, FileNotFoundException, IOException, AgoHTTPStatusException, JarDuplicateEntryException, AgoUnrecoverableSystemException, AgoSecurityException, ClassNotFoundException, ResourceNotFoundException, Exception
    {
    // [3] remove old one
    removeServerJars();
    
    outputMessage(m_ic.getString(DeployerRSrc.STR_UPLOADING_SERVER_FILES), 1);

    String jarsPath = m_webbaseURL.toString() + AGC.getJarsPath();
    
    // contents jar
    String jarURLStr = jarsPath + m_contentsJarName;
    Archive jar = new Archive();
    jar.add(m_jarRetriever, (String)null, (String)null, null, false);
    // The contents jar takes the whole WAR plus the unpacked directory, excluding WEB-INF and any
    // .java source; files from the directory include the compiled JSP output.
    jar.add(localRootDir, null, "!(WEB-INF/*|*.java)", true);
    if (jar.size() > 0)
      {
      outputMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURLStr, null), 3);
      jar.write(new URL(jarURLStr));
      m_runMeta.setValue("WarContentsJar", m_contentsJarName);
      }
    
    // classes jar
    jarURLStr = jarsPath + m_classesJarName;
    jar = new Archive();
    jar.add(m_jarRetriever, "WEB-INF/classes/", null, "WEB-INF/classes/*", false);
    
    // Excluded bean reference classes are taken out of the classes jar after it is built, so they
    // are not deployed with the WAR.
    if(m_excludedBeanRefClasses != null)
        jar.remove(classToResourceList("", m_excludedBeanRefClasses));
    
    if (jar.size() > 0)
      {
      outputMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURLStr, null), 3);
      jar.write(new URL(jarURLStr));
      m_runMeta.setValue("WarClassesJar", m_classesJarName);
      }
    
    outputMessage(m_ic.getString(DeployerRSrc.STR_UPLOADING_WEB_INF_LIB_JARS), 1);
    
    uploadWebInfJars(localRootDir, 0);
    }
  
  public void uploadModifiedWebInfJars(List modifiedFiles) throws MalformedURLException, AgoSecurityException, IOException, AgoUnrecoverableSystemException, AgoHTTPStatusException, ResourceNotFoundException
    {
    // Find all modified jar files that are located in "WEB-INF/lib" and create new names for them 
    ArrayList jars = ListFilter.filter(modifiedFiles, "*/WEB-INF/lib/*.jar", true);
    // With no modified WEB-INF/lib jars the recorded jar list is left untouched.
    if (jars == null || jars.size() == 0)  return;
    
    int count = jars.size();
    
    // Create a map of the names or existing web-inf/lib/*.jar
    String[] jarNames = m_runMeta.getStringArrayValue("WarLibJars");
    HashMap newJarNames = new HashMap();
    String jarsPath = m_webbaseURL.toString() + AGC.getJarsPath();
    
    // The HashMap keeps names unique, so a re-uploaded jar already in the list is not added twice;
    // the resulting order is not stable.
    for (int ndx = 0; jarNames != null && ndx < jarNames.length; ndx++)
      newJarNames.put(jarNames[ndx], jarNames[ndx]);
  
    // Upload each modified jar under its prefixed name, replacing the existing one.
    for (int ndx = 0; ndx < count; ndx++)
      {
      URL jarSrcURL = (URL)jars.get(ndx);
      String jarName = AgoURLHelper.getUrlName(jarSrcURL);
      // The stream is closed even when the upload fails.
      InputStream input = AgoURLHelper.openStream(jarSrcURL);
      try
        {
        // A lib jar named "util.jar" in WAR "shop" is uploaded as "shop-lib-util.jar".
        String newJarName = m_libJarsPrefix + jarName;
        newJarNames.put(newJarName, newJarName);
        URL jarURL = new URL(jarsPath + newJarName);
        debugMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURL, null), 3);
        AgoURLHelper.copyToURL(input, jarURL, "application/x-jar-file");
        }
      finally  { input.close(); }
      }
    
    // Reset the run-time meta-data with the existing and new web-inf/lib jar names.
    Collection values = newJarNames.values();
    jarNames = new String[values.size()];
    values.toArray(jarNames);
    m_runMeta.setValue("WarLibJars", jarNames);
    }
  
  /**
   * Uploads jars from the WEB-INF/lib directory within the unpacked WAR.  Each jar gets its own name. The jars are
   * also added as a String[] to the run-time info meta-data.  This method should only be called when a WAR is being
   * uploaded.
   */
  private void uploadWebInfJars(File localRootDir, long since) throws MalformedURLException, AgoException, IOException, ResourceNotFoundException, MalformedMetaDataException
    {
    // If a web-inf/lib folder exists, write the files 
    ArrayList jars = getWebInfJarNames(localRootDir);
    // When no file list can be read, nothing is uploaded and WarLibJars is not set.
    if (jars == null)  return;
    
    int count = jars.size();
    
    String[] jarNames = new String[count];
    String[] origJarNames = new String[count];
      
    String jarsPath = m_webbaseURL.toString() + AGC.getJarsPath();
    
    for (int ndx = 0; ndx < jarNames.length; ndx++)
      {
      String jarName = (String)jars.get(ndx);
      // The jar is read from the WAR itself, not from the unpacked directory; only the name list
      // comes from disk.
      InputStream input = m_jarRetriever.getResourceAsInputStream("WEB-INF/lib/" + jarName);
      try
        {
        // [5 * lib] lib jars ...
        // deployed-object-name-lib-(something from web-inf/lib jars name)
        jarNames[ndx] = m_libJarsPrefix + jarName;
        origJarNames[ndx] = jarName;
        URL jarURL = new URL(jarsPath + jarNames[ndx]);
        debugMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURL, null), 3);
        AgoURLHelper.copyToURL(input, jarURL, "application/x-jar-file");
        }
      finally  { input.close(); }
      }
    
    // Add the jar names to the meta-data.
    m_runMeta.setValue("WarLibJars", jarNames);
    // Original and prefixed names are stored in parallel arrays with the same index.
    m_runMeta.setValue("WarLibOrigJars", origJarNames);
    }
  
  /**
   * Get the list of jar and zip files within "WEB-INF/lib" of a local unpacked WAR.
   */
  private ArrayList getWebInfJars(File localRootDir) throws IOException
    {
    File webInfLibDir = new File(localRootDir, "WEB-INF" + File.separator + "lib");
    // Both .jar and .zip files in WEB-INF/lib are included.
    return FileUtil.getFiles(webInfLibDir, "*.jar|*.zip");
    }
  
  /**
   * Get the list of jar file names (without paths) from within a local unpacked WAR in "WEB-INF/lib".  Null is
   * returned if no file list could be obtained.
   */
  private ArrayList getWebInfJarNames(File localRootDir) throws IOException
    {
    ArrayList files = getWebInfJars(localRootDir);
    if (files == null)  return null;
    
    int count = files.size();
    ArrayList result = new ArrayList(count);
    
    for (int ndx = 0; ndx < count; ndx++)
      {
      File file = (File)files.get(ndx);
      result.add(file.getName());
      }
    
    return result;
    }

  /**
   * Deletes the jars uploaded by a previous deployment of this WAR.
   * Uses the contents of the saved deployed object to find the lib jars to remove.
   */
  void removeServerJars() throws Exception
    {
    outputMessage(m_ic.getString(DeployerRSrc.STR_REMOVING_SERVER_FILES), 1);
    try
      {
      // [1] Read the deployed object to get the names of its jars.
      AgMetaData meta = MetaDataParser.fromURL(m_deployedObjectURL);
      
      // [2] remove the deployed jars.
      removeDeployedJar(m_contentsJarName);
      removeDeployedJar(m_classesJarName);
      removeDeployedJar(m_contentsQDJarName);
      removeDeployedJar(m_classesQDJarName);
      
      // Remove the war lib jar files (if any).
      String[] jarNames = meta.getStringArrayValue("WarLibJars");
      if(!Misc.isEmpty(jarNames))
        {
        for (int ndx = 0; ndx < jarNames.length; ndx++)
          removeDeployedJar(jarNames[ndx]);
        }
      }
    // When removing we don't have to worry if it's not here. The upload will correct the problem.
    catch (AgoUnrecoverableSystemException ex)
      { if (ex.getStatus() != 404)  throw ex; }
    }
  
  private void removeDeployedJar(String jarName) throws Exception
    {
    String jarURLStr = m_webbaseURL.toString() + AGC.getJarsPath() + jarName;
    outputMessage(m_ic.buildMessage(DeployerRSrc.STR_FILE_ARG, Misc.getIndent(1) + jarURLStr, null), 3);
    AgoURLHelper.deleteURL(jarURLStr, true);
    }
  
  /**
   * If the WAR unpacked at localRootDir contains any JSP pages, they are compiled here.  If no JSP pages exist, nothing happens.
   * @return  0 if compilation went ok, any other value otherwise
   */
  int compileJspResources(File localRootDir,
                          List jspFiles,
                          AgiResourceRetriever retriever,
                          URL webbaseURL,
                          boolean ignoreErrors) throws Exception
    {
    outputMessage(m_ic.getString(DeployerRSrc.STR_COMPILING_JSPS), 1);
    
    int result = compileJsps(localRootDir, localRootDir.toString(), jspFiles, retriever, webbaseURL, ignoreErrors);
    
    outputMessage(m_ic.getString(DeployerRSrc.STR_TASK_COMPLETE), 1);
    
    return result;
    }
  
  /**
   * Return a classpath for compiling, including the classes from the top level local temp directory where this WAR is unpacked, and the
   * jars contained in web-inf/lib. Manifest classpath entries are used too if there are any. If the 'includeSystem' parameter is true,
   * the system classpath is included too.<BR>
   * Jars listed in the plan's 'UsesJars' are also included.
   */
  private String getCompileClasspath(File localRootDir, URL webbaseURL, boolean includeSystem) throws FileNotFoundException, AgoException, MalformedURLException, MalformedMetaDataException, IOException
    {
    // Get a list of jars already in place within the folder for this WAR.
    ArrayList jarsDirs = getWebInfJars(localRootDir);
    
    // Note that this *could* be null, so we need to create it.
    if (jarsDirs == null)  jarsDirs = new ArrayList();
    
    // Add the classes folder and the unpack root dir of this WAR, so the classes already in place can be found by the compiler.
    jarsDirs.add(new File(localRootDir, "WEB-INF" + File.separator + "classes"));
    jarsDirs.add(localRootDir);
    
    ArrayList manifestJars = getManifestClassPathList(m_archive);
    if (manifestJars != null)
      {
      // Manifest Class-Path entries are relative names resolved against the compile cache temp
      // directory.
      File warParentFile = new File(m_compileCache.getTempDirectory());
      int count = manifestJars.size();
      for (int i = 0; i < count; i++)
        {
        // Manifest jars are resolved against the temp directory ...
        File jar = new File(warParentFile, (String)manifestJars.get(i));
        jarsDirs.add(jar);
        }
      }
    
    // Add the jars listed in the plan's UsesJars
    addUsedJars(jarsDirs, webbaseURL);
    
    String cp = null;
    // Code generation uses the classpath without the system classpath, while javac compiles with
    // it.
    if (includeSystem) cp = AgoClassGenerator.getClassPath(m_compileCache, jarsDirs);
    else               cp = AgoClassGenerator.getClassPathNoSystem(m_compileCache, jarsDirs);
    
    return cp;
    }
  
  private void addUsedJars(ArrayList jarsDirs, URL webbaseURL) throws FileNotFoundException, AgoException, MalformedURLException, MalformedMetaDataException, IOException
    {
    String[] usedJars = m_deplPlanMeta.getStringArrayValue("UsesJars");
    if ( usedJars != null)
      {
      int count = usedJars.length;
      for (int i = 0; i < count; i++)
        {
        JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(usedJars[i], null, webbaseURL);
        if (retriever != null)  jarsDirs.add(retriever.getLocalFile());
        }
      }
    }
  
  /**
   * Return a classloader for loading resources when the compilation is performed.
   */
  private PvClassLoader getCompileClassloader(String classpath, AgiResourceRetriever resRetriever, URL webbaseURL) throws AgoSecurityException, IOException, AgoUnrecoverableSystemException, MalformedURLException, AgoException, MalformedMetaDataException
    {
    MultiSrcResourceRetriever multRet = resRetriever.getClosureRetriever(null, webbaseURL);
    multRet.addRetriever(PvResourceRetrieverCache.getClasspathRetriever(classpath, false));
    return PvClassLoader.createChildLoader(multRet);
    }
  
  /**
   * Perform the JSP compilation for the specified set of resources.
   * @param localRootDir The local root directory (i.e. the installation root).
   * @param comparisonRootDir The destination directory for the compiled classes.
   * @param jspFiles The complete list of JSPs to compile.
   * @param retriever The resource retriever to use.
   * @return  0 if compilation went ok, any other value otherwise
   */
  private int compileJsps(File localRootDir,
                          String comparisonRootDir,
                          List jspFiles,
                          AgiResourceRetriever retriever,
                          URL webbaseURL,
                          boolean ignoreErrors) throws Exception
    {
    // Nothing to do? ...
    int size = jspFiles.size();
    int result = 0;
    // The map is cleared before compiling, so it holds only the JSPs of this run; the recorded map
    // is merged later in updateJSPToClassMap.
    m_jspToClassNames.clear();
    
    if (size > 0)
      {
      // Create an instance of the ago compiler we want to use
      AgoClassGenerator cgen = new AgoClassGenerator(m_compileCache);
      cgen.setEncoding(JAVA_SOURCE_CHARSET);
      
      // Create a classloader, using the retriever, for code generation
      String codegenClasspath = getCompileClasspath(localRootDir, webbaseURL, false);
      PvClassLoader loader = getCompileClassloader(codegenClasspath, retriever, webbaseURL);
      
      String compileClasspath = getCompileClasspath(localRootDir, webbaseURL, true);
      
      String[] usedJars = m_deplPlanMeta.getStringArrayValue("UsesJars");
      if (usedJars != null)
        {
        MultiSrcResourceRetriever usesJarsRet = PvResourceRetrieverCache.getMultiSrcResourceRetriever(null, null, webbaseURL, usedJars, true);
        loader.addRetriever(usesJarsRet);

        // Add these jars to the codegen classpath and to the compile classpath.
        String[] names = usesJarsRet.getRetrieverRelativeNames(null);
        if (!Misc.isEmpty(names))
          {
          compileClasspath = compileClasspath + File.pathSeparator + StringMisc.join(names, File.pathSeparator);
          // The UsesJars names are appended to both classpaths so code generation and compilation
          // see the same jars.
          codegenClasspath = codegenClasspath + File.pathSeparator + StringMisc.join(names, File.pathSeparator);
          }
        }
      
      debugMessage("ignoreErrors for JSP compile: " + ignoreErrors, 5);
      debugMessage("classpath for JSP codegen:\n[" + codegenClasspath + "]", 5);
      debugMessage("classpath for JSP compile:\n[" + compileClasspath + "]", 5);
      outputMessage(m_ic.getString(DeployerRSrc.STR_TASK_COMPLETE), 1);
      
      // Compile each file
      File sourcesDir = getJspSourcesDir(localRootDir, m_compileCache);
      
      for (int ndx = 0; ndx < size; ndx++)
        {
        String jspName = (String)jspFiles.get(ndx);
        int compileResult = compileJSP(sourcesDir, loader, cgen, compileClasspath, comparisonRootDir, jspName, ignoreErrors);
        if (compileResult != 0)
          {
          // Without ignoreErrors the first failing JSP stops the loop; with it every JSP is tried
          // and the first error code is kept.
          if (!ignoreErrors)
            return compileResult;
          else
            if (result == 0) result = compileResult;
          }
        }
      }
    
    // 0, or the first error code when errors are ignored.
    return result;
    }
  
  private static File getJspSourcesDir(File localRootDir, CompileCache compileCache)
    {
    String baseName = PathHelper.getBaseFileName(localRootDir.toString(), true);
    return new File(compileCache.getTempDirectory() + "sources" + File.separator + baseName + File.separator +
                    StringMisc.packageNameToFilePath(JSP_PACKAGE_NAME, File.separatorChar));
    }
  
  /**
   * Removes from the list of jsps the ones the user has excluded.
   */
  void removeExcludedJsps(List jsps)
    {
    // Exclude the jsps the user wants us to exclude.
    String[] excludedJSPs = m_deplPlanMeta.getStringArrayValue("excludedJSPs");
    if (excludedJSPs == null || excludedJSPs.length == 0)  return;
    
    // Remove excluded JSPs ...
    for (int ndx = 0; ndx < excludedJSPs.length; ndx++)
      excludedJSPs[ndx] = StringMisc.removeLeadingSeparator(excludedJSPs[ndx], '/');
    for (int ndx = 0; ndx < excludedJSPs.length; ndx++)
      jsps.remove(excludedJSPs[ndx]);
    }
  
  private static Map getTldMapping(AgMetaData webXml)
    {
    Map taglibLocations = new HashMap();

    for ( AgMetaData child = webXml.getFirstChild(); null != child; child = child.getNextMetaData() )
      {
      String type = child.getType();
      if ( "taglib".equals(type) )
        {
        String uri = null;
        AgMetaData uriNode = child.findChild("taglib-uri", null, null);
        if ( null != uriNode )
          {
          uri = (String)uriNode.getProperty("AgXMLValue");
          }

        String location = null;
        AgMetaData locationNode = child.findChild("taglib-location", null, null);
        if ( null != locationNode )
          {
          location = (String)locationNode.getProperty("AgXMLValue");
          }

        if ( null != uri && null != location )
          {
          taglibLocations.put(uri.trim(), location.trim());
          }
        }
      }
    
    return taglibLocations;
    }
  
  public ArrayList getJSPFiles(File localRootDir)
    {
    ArrayList list = new ArrayList();
    
    // All JSP files are assumed to be here ...
    if (m_jarRetriever != null)
      {
      try
        {
        String[] names = m_jarRetriever.getResourceNames("*.jsp");
        if (names != null && names.length > 0)  Misc.addArrayElementsToList(list, names, false);
        }
      catch (Exception ex)  { ex.printStackTrace(); }
      }

    // Also add those from JSP servlets
    if (m_descMeta != null)
      {
      Enumeration e = new MetaDataTypeEnumeration(m_descMeta, "servlet", false, false, true);
      while (e.hasMoreElements())
        {
        AgMetaData servletMeta = (AgMetaData)e.nextElement();
        String jspName = getValue(servletMeta, "jsp-file");
        if (jspName != null && !list.contains(jspName))
          list.add(jspName);
        }
      }

    return list;
    }

  private int compileJSP(File sourcesDir,
                         ClassLoader codegenLoader,
                         AgoClassGenerator cgen,
                         String compileClasspath,
                         String comparisonRootDir,
                         String jspFileName,
                         boolean ignoreErrors) throws Exception
    {
    debugMessage(Misc.getIndent(1) + jspFileName, 3);
    
    // The class name is the JSP path with non-identifier characters replaced by '_' plus the
    // absolute hash, so "/a/b.jsp" becomes "_a_b_jsp_" followed by digits.
    String jspBaseFileName = jspToBaseJavaName(jspFileName);
    String javaClassName = JSP_PACKAGE_NAME + "." + jspBaseFileName;
    // The mapping is recorded before compilation, so it is present even when this JSP fails.
    m_jspToClassNames.put(jspFileName, javaClassName);
    
    // Strip leading '/' out of resource name
    if (jspFileName.charAt(0) == '/')  jspFileName = jspFileName.substring(1);
    
    // Get the reader ready.
    InputStream reader = codegenLoader.getResourceAsStream(jspFileName);
    
    // Location of the JSP within the unpacked WAR.
    String baseName = getBaseName(true);
    String rootDir = m_compileCache.getTempDirectory() + baseName;
    // The JSP file is read from the same temp directory createTempDir built, which is why both use
    // getBaseName(true).
    File fTmp = new File(rootDir, jspFileName);
    
    System.out.println("Compiling " + jspFileName + "...");
    
    int resultCode = 0;
    String errorStr = null;
    
    JSPCompilerBase jspCompiler = null;
    
    try  { jspCompiler = JSPCUtil.createJSPCompiler(new File(rootDir), codegenLoader, null); }
    catch (Exception ex)
      {
      resultCode = 1;
      ex.printStackTrace();
      m_display.displayError(ex.getMessage());
      errorStr = ex.getMessage();
      }
    
    // Compile this JSP.
    if (resultCode == 0)
      {
      File javaSrcFile = new File(sourcesDir, jspBaseFileName + ".java");
      String javaSrc = javaSrcFile.getCanonicalPath();
      File sourceDir = javaSrcFile.getParentFile();
      // The source directory is created on demand because this package path does not exist in a
      // fresh cache.
      sourceDir.mkdirs();
      // UTF8 for JSPs.
      PrintWriter javaSrcWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(javaSrcFile), JAVA_SOURCE_CHARSET)));
      // Generate with the codegen loader as context class loader, restoring the previous one afterwards.
      ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
      try
        {
        // The JSP compiler may load tag classes through the context class loader, so it is set to
        // the codegen loader and always restored.
        Thread.currentThread().setContextClassLoader(codegenLoader);
        jspCompiler.compile(javaSrcWriter, jspBaseFileName, fTmp);
        }
      catch (Exception ex)
        { resultCode = 1; ex.printStackTrace(); m_display.displayError(ex.getMessage()); }
      finally { javaSrcWriter.close(); Thread.currentThread().setContextClassLoader(savedClassLoader); }
      
      StringBuffer report = new StringBuffer();
      if (resultCode == 0)
        {
        // Compile and if there are errors, display these
        resultCode = compileServlet(javaSrc, compileClasspath, comparisonRootDir, cgen, report);
        errorStr = report.toString();
        }
      
      if (resultCode != 0)
        {
        m_display.displayError(errorStr);
        if (ignoreErrors)
          {
          // Write the servlet into the file and compile.
          PrintWriter javaErrorSrcWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(javaSrcFile), JAVA_SOURCE_CHARSET)));
          GenErrorServlet errorServlet = new GenErrorServlet(jspFileName, m_archiveName, javaClassName, errorStr);
          try { errorServlet.toPrintWriter(javaErrorSrcWriter); }
          finally { javaErrorSrcWriter.close(); }
          // Compile.
          resultCode = compileServlet(javaSrc, compileClasspath, comparisonRootDir, cgen, report);
          if (resultCode != 0)
            {
            errorStr = report.toString();
            m_display.displayError(errorStr);
            }
          }
        }
      
      // Cleanup the bad java source file to avoid possible compilation during deployment.
      if (resultCode != 0)  javaSrcFile.delete();
      }

    return resultCode;
    }
  
  private int compileServlet(String javaSource, String classpath, String classesDir, AgoClassGenerator cgen, StringBuffer report) throws Exception
    {
    report.delete(0, report.length());
    return compileJavaFile(classpath, classesDir, javaSource, cgen, report);
    }
  
  /**
   * Compiles a java source code file.
   * @param classpath The classpath to compile with.
   * @param classesDir The destination (base) folder for the compiled class file.
   * @param javaSourceFile The path to the java source code file.
   * @param cgen The compiler to use.
   * @param report Receives the error report.
   * @return 0 on success, -1 if there were compile errors.
   * @exception Exception Upon failure.
   */
  private int compileJavaFile(String classpath, String classesDir, String javaSourceFile, AgoClassGenerator cgen, StringBuffer report)
      throws Exception
    {
    File javaFile = new File(javaSourceFile);
    File[] sources = { javaFile };
    // The compiler reports at most 10 errors for the file.
    AgoCompilerError[] errs = cgen.compileJavaFiles(sources, classpath, classesDir, 10);

    report.delete(0, report.length());
    if(errs != null)
      {
      String[] jspLines = null;
      int[] javaLines = new int[errs.length];

      for (int i = 0; i < errs.length; i++)
       javaLines[i] = new Integer(errs[i].m_line).intValue();

      // Java error lines are mapped back to JSP lines so the report points at the page source.
      jspLines = JspLineNumberUtil.getJspSourceLineNumbers(javaFile,javaLines);
      
      // Compile errors, with the matching JSP line.
      int count = errs.length;
      for (int i = 0; i < count; i++)
        {
        report.append("Error: " + errs[i].m_faultyJavaFileName + ".java(" + errs[i].m_line + ") " +
                      errs[i].m_errorMessage + " -> "+ jspLines[i] + "\n");
        }
      }
    // Return result code.
    return (null == errs ? 0 : -1);
    }
  
  /**
   * Transforms a JSP name into a unique Java file name.
   * @return The Java class name generated from the JSP file name.
   */
  private static String jspToBaseJavaName(String jspName)
    {
    int len = jspName.length();
    StringBuffer sb = new StringBuffer(len);
    for(int i = 0; i < len; ++i)
      {
      char c = jspName.charAt(i);
      if(Character.isJavaIdentifierPart(c))
        {
        sb.append(c);
        }
      else
        {
        sb.append('_');
        }
      }
    sb.append('_');
    // Math.abs of Integer.MIN_VALUE stays negative, so the suffix can then carry a minus sign.
    sb.append(Math.abs(jspName.hashCode()));
    
    return sb.toString();
    }

  /**
   * Turns the given names into legal Java identifiers.  A leading separator char is removed from the first
   * name; the first and third names may be null.
   * @param parts The String array to modify.
   */
  private void makeLegalJavaNames(String[] parts)
    {
    // If a name begins with a file separator, remove it ...
    if (parts[0] != null)
      {
      // A leading separator is removed before fixing the name; an empty first name becomes null.
      String name = parts[0].charAt(0) == File.separatorChar ? parts[0].substring(1) : parts[0];
      parts[0] = PvIdentifierManager.fixJavaIdentifier(name, true, true);
      
      if (StringMisc.isEmpty(parts[0]))
        parts[0] = null;
      }
    
    // Make the other names into legal java identifiers.
    parts[1] = PvIdentifierManager.fixJavaIdentifier(parts[1], true, true);
    if (parts[2] != null)
      parts[2] = PvIdentifierManager.fixJavaIdentifier(parts[2], true, true);
    }

  /**
   * Writes the current deployed object meta-data out to the deployed object URL.
   * On failure the exception generated is returned (in the exception array).
   * @return true if the deployed object was saved.
   */
  public boolean uploadDeployedObject(File localRootDir,
                                      String resourceType,
                                      boolean fullDeployment,
                                      boolean doingSaveAs,
                                      int msgId,
                                      Exception[] exceptions)
    {
    outputMessage(m_ic.buildMessage(msgId, m_deployedObjectName, null), 1);
    
    boolean saveok = false;
    boolean saveanyway = false;
    
    // Get a mime type appropriate for the category of resource being dealt with
    String mimeType = getMimeType(resourceType);
    
    // Save to URL
    try
      {
      if (fullDeployment)  setLastDeployTime(m_runMeta);
      MetaDataStreamer.toURL(m_runMeta, m_deployedObjectURL, null, 0, null, mimeType, null, false);
      saveok = true;
      }
    catch (Exception ex)
      {
      exceptions[0] = ex;
      // In standalone mode only exceptions[0] is set; otherwise the failure is also stored at
      // index 2, so the array needs at least three slots.
      if (m_standAlone)  return false; // Fail right away when in standalone
      exceptions[2] = ex;
      }
    
    // If failed but it's ok to re-save at the provided resource type URL, do this.
    if (!saveok && saveanyway)
      {
      try
        {
        MetaDataStreamer.toURL(m_runMeta, m_deployedObjectURL, null, 0, resourceType, mimeType, null, false);
        saveok = true;
        }
      catch (Exception exx)
        {
        // Replace an already set saved exception ...
        exceptions[2] = exx;
        }
      }
    
    return saveok;
    }
  
  private String addExtension(String name, String ext)
    {
    if (name != null && StringMisc.getExtension(name) == null)
      name += ext;
    return name;    
    }
  
  /**
   * Gets a mime type appropriate for the category of the resource being written.
   * @param resourceClass The class of the server resource (e.g. DeployedObject, AdminConfig, ...).
   */
  private String getMimeType(String resourceClass)
    {
    String contentType = "text/x-silver-deployed-obj";
    contentType = ContentType.setSubtype(contentType, "WAR");
    // For example resource class "DeployedObject" gives the WAR subtype with
    // ";resource-class=DeployedObject" appended.
    contentType += ";" + "resource-class" + "=" + resourceClass;
    
    return contentType;
    }

  // Sets m_deplPlanMeta and then tries to set up the archive names from it; failures are ignored.
  public void setDeplPlanMeta(AgMetaData topLevelDeplPlanMeta)
    {
    m_topLevelDeplPlanMeta = topLevelDeplPlanMeta;
    m_deplPlanMeta = getMetaData(m_topLevelDeplPlanMeta, "warJar");
    // Plan-based names are set up when possible; any failure leaves the previous names in place.
    try { this.setupArchiveNames("warJarName");}
    catch(Exception ex){}
    }

  void fillInBeanRefs(HashMap beanRefToLinkMap) throws AgoException
    { fillInBeanRefs(beanRefToLinkMap, m_descMeta, m_deplPlanMeta, m_archiveName); }
  
  /**
   * Gets a base name for building other related names.  The base name is built from the plan's deployedObject
   * value, or from the archive name if that is empty.
   * @param shorten if 'true' then a base name longer than 40 characters is replaced by a short name built from
   * its hash code, so it is appropriate for use in file names.
   */
  private String getBaseName(boolean shorten)
    {
    String baseName = m_deplPlanMeta.getStringValue("deployedObject", null);
    if (Misc.emptyString(baseName))   baseName = m_archiveName; // Use the JAR name.
    baseName = PathHelper.getBaseFileName(baseName, true);
    // Base names over 40 characters become "p" plus the hex hash, keeping temp paths short; for
    // example a 50-character name gives "p" and up to eight hex digits.
    if (shorten && baseName.length() > 40)
      baseName = "p" + Integer.toHexString(baseName.hashCode());
    return baseName;
    }
  
  /**
   * Updates the WarJspStructureMapping meta-data with the JSPs compiled so far.
   */
  public void updateJspToServletMap()
    { updateJSPToClassMap(m_runMeta, m_jspToClassNames); }

  public static void addJSPToClassMap(AgMetaData runMeta, HashMap jspToClassNames)
    {
    // Always start clean ...
    runMeta.deleteProperty("WarJspStructureMapping");
    updateJSPToClassMap(runMeta, jspToClassNames);
    }
  
  private static void updateJSPToClassMap(AgMetaData runMeta, HashMap jspToClassNames)
    {
    HashMap currentMap = new HashMap();
    String[] currentList = runMeta.getStringArrayValue("WarJspStructureMapping");
    if (currentList != null)
      {
      int count = currentList.length;
      // The stored list alternates JSP name and class name; new entries replace existing ones with
      // the same JSP name.
      for (int ndx = 0; ndx < count; ndx += 2)
        currentMap.put(currentList[ndx],  currentList[ndx+1]);
      }
    // Add the JSP to class names compiled so far.
    currentMap.putAll(jspToClassNames);
    
    // Add them to the run-time meta-data.
    int count = currentMap.size();
    currentList = new String[count * 2];
    int ndx = 0;
    Iterator jspNameIter = currentMap.keySet().iterator();
    while (jspNameIter.hasNext())
      {
      String jspName = (String)jspNameIter.next();
      currentList[ndx++] = jspName;
      currentList[ndx++] = (String)currentMap.get(jspName);
      }
    runMeta.setValue("WarJspStructureMapping", currentList);
    }
  
  public void setExcludedItems(ArrayList excludedBeanRefClasses, ArrayList excludedJars)
  {
      m_excludedBeanRefClasses = excludedBeanRefClasses;
      m_excludedJars = excludedJars;
  }
  
  void setParentName(String parentName)
    {
    m_parentName = parentName;
    }
  
  
  private HashMap m_jspToClassNames = new HashMap();
  
  final String kCLASSPATH = "CLASSPATH";
  private static final String JSP_PACKAGE_NAME = "com.syrorio.gen.jsp";
  
  private String m_libJarsPrefix;
  private String m_libJarsSuffix;
  private String m_contentsJarName;       // jar of main content
  private String m_classesJarName;        // jar of WEB-INF/classes
  private String m_contentsQDJarName;     // "-qd" jar of modified main content
  private String m_classesQDJarName;      // "-qd" jar of modified WEB-INF/classes
  
  private String[] m_roleMapList;
  private ArrayList m_excludedBeanRefClasses;
  private ArrayList m_excludedJars;
  
  private String m_parentName;
  
} // end of class WARDeplHelper
