/*
 * Looks up tool settings in a preferences metadata file for a server's ORB key, and caches both
 * the parsed file and the last matched Protocol entry in static fields. The public getters for
 * RMIC and IDL2JAVA walk from that entry to a tool child, then a Path or Classpath child, then its
 * PathInfo child. If the PathInfo entry asks for it, they first check that the listed environment
 * variables are set. They then return the evaluated Path value, or the caller's default when any
 * level is missing. The classpath getters set CLASSPATH to the given value for the duration of the
 * lookup.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.shr.util.EnvVarHelper;

import java.io.File;
import java.net.URL;

public class RemotePreferences
{
	
  public static final String METATYPE_REMOTE_SETTING = "Protocol";
  public static final String META_NAME = "Name";
  public static final String META_DISPLAY_NAME = "DisplayName";
  public static final String META_COMPILER_EXECUTABLE = "CompilerExecutable";
  public static final String META_COMPILER_RDQ_FLAGS = "CompilerRequiredFlags";
  public static final String META_COMPILER_ADDITIONAL_FLAGS = "CompilerAdditionalFlags";
  public static final String META_CLASSDIR_FLAG = "ClassDirFlag";
  public static final String META_CLASSPATH_FLAG = "ClassPathFlag";
  public static final String META_GENERATEIDL_FLAG = "GenerateIDLFlag";
  public static final String META_S3COMPILES_FLAG = "S3Compiles";
  public static final String META_PROTOCOL_COMPILER_CLASS = "ProtocolCompilerClass";
  public static final String META_CLIENT_FILES_TEMPLATE = "ClientFilesTemplate";
  public static final String META_SERVER_FILES_TEMPLATE = "ServerFilesTemplate";
  public static final String META_REMOTE_SERVER_FILES_JAR = "RemoteServerFilesJar";
  public static final String META_COMPILER_MSG_FORMAT = "CompilerMsgFormat";
  public static final String META_COMPILER_ERR_STREAM = "CompilerErrStream";

  public static final String METATYPE_RMIC = "RMIC";
  
  public static final String METATYPE_PATH_INFO = "PathInfo";
  public static final String METATYPE_PATH = "Path";
  public static final String METATYPE_CLASSPATH = "Classpath";
  public static final String META_PATH_INFO_CHECK_ENV = "CheckEnvironmentVariables";
  public static final String META_PATH_INFO_CHECKED_VARS = "CheckedEnvironmentVariables";
  public static final String META_PATH_INFO_PATH = "Path";
  public static final String META_PATH_INFO_NON_EXIST_VARS = "NonExistentVars";
  
  public static final String METATYPE_IDL2JAVA = "IDL2JAVA";
  public static final String META_I2J_COMPILER_EXECUTABLE = "I2JCompilerExecutable";
  public static final String META_I2J_OPTIONS_PRECEDE_FILENAMES = "I2JOptionsPrecedeFilenames";
  public static final String META_I2J_GEN_INCLUDED = "I2JGenIncluded";
  public static final String META_I2J_COMPILE_SOURCE = "I2JCompileSource";
  public static final String META_I2J_JAVA_DIR_FLAG = "I2JJavaDirFlag";
  public static final String META_I2J_VERBOSE = "I2JVerbose";
  
  /**
   * The parsed preferences file, loaded on the first call that gets this far and then kept for the
   * life of the class.
   */
  private static AgMetaData m_remoteAccessSettings = null;
  /**
   * The last Protocol entry found, paired with m_orbKey so that repeat calls for the same key skip
   * the search.
   */
  private static AgMetaData m_remoteAccessSetting = null;
  private static URL m_prefFileURL = null;
  private static String m_orbKey = null;

  /**
   * Returns the remote protocol settings matching the ORB key of the server at the given URL.
   */
  public static AgMetaData getRemoteAccessSettings(URL webbaseURL)
  {
    String orbKey = null;
    try
    {
      // The server is queried on every call, even when the key then turns out to match the cached
      // one.
      orbKey = getServerOrbKey(webbaseURL);
      // The key comparison ignores case, so "sun_rmi" reuses an entry that was cached under
      // "Sun_RMI".
      if (m_orbKey != null && m_orbKey.equalsIgnoreCase(orbKey))
      {
        return m_remoteAccessSetting;
      }
      
      // A missing file leads to an empty AgMetaData rather than null, so the file check is not
      // repeated and each lookup simply finds no entry.
      if(m_remoteAccessSettings == null)
      {
        URL prefDirURL = AGC.getRsrcUrlFromIni("Explorer.Preferences");
        String filename = AGC.getStringFromIni("Explorer.RemoteProtocols.Meta");
        m_prefFileURL = AGC.buildRelativeUrl(prefDirURL, filename);
        String prefFileName = m_prefFileURL.getFile();
        File f = new File(prefFileName); 
        if(f.exists())
          m_remoteAccessSettings = MetaDataCache.getMetaData(m_prefFileURL);
        else
          m_remoteAccessSettings = new AgMetaData();
      }
    }
    catch(Exception e)
    {
      // Failures reaching the server or reading the file are printed. Nothing is stored then, so
      // a later call reads the file again; orbKey may still be null for the lookup below.
      e.printStackTrace();
    }
    
    if(m_remoteAccessSettings == null)
      return null;
    
    // Selects the Protocol child whose Name attribute equals orbKey, ignoring case.
    AgMetaData setting = m_remoteAccessSettings.findChildIgnoreCase(METATYPE_REMOTE_SETTING, 
                                                                    META_NAME, 
                                                                    orbKey);
    // When no entry matches, the cache stays as it was and null is returned for this server.
    if(setting != null)
    {
      m_orbKey = orbKey;
      m_remoteAccessSetting = setting;
    }
    return setting;
  }
  
  /**
   * Returns the ORB key property of the admin server at the URL's protocol, host and port. A null
   * URL skips contacting any server, and a server with no such property also falls back to
   * "Sun_RMI".
   */
  private static String getServerOrbKey(URL webbaseURL) throws Exception
  {
    AgiAdmServer admSrv = null;
    String orbKey = null;
    if(webbaseURL != null)
    { 
      admSrv = AgAdmin.getServer(webbaseURL.getProtocol(), 
                                 webbaseURL.getHost(), 
                                 webbaseURL.getPort()); 
      orbKey = (String) admSrv.getProperty("com.syrorio.orb.orbkey"); //get the server's ORB key
    }
    
    if(orbKey == null)
      orbKey = "Sun_RMI";
    return orbKey;    
  }
  
  /**
   * Reads the S3Compiles flag of the RMIC entry. When there is no settings entry or no RMIC child,
   * defaultValue is returned unchanged.
   */
  public static boolean getRMICS3ShouldCompile(URL webbaseURL, boolean defaultValue) throws Exception
  {
    AgMetaData rmicMeta = getRMICMeta(webbaseURL);
    
    if(rmicMeta != null)
      return rmicMeta.getBooleanValue(META_S3COMPILES_FLAG, defaultValue);
    
    return defaultValue;
  }
  
  /**
   * Finds the RMIC child of the Protocol entry by type alone. It returns null when no entry
   * matches the server's key.
   */
  public static AgMetaData getRMICMeta(URL webbaseURL) throws Exception
  {
    AgMetaData orbPrefs = getRemoteAccessSettings(webbaseURL);
    if(orbPrefs != null)
      return orbPrefs.findChild(METATYPE_RMIC, null, null);
    
    return null;
  }
  
  public static String getRMICPath(URL webbaseURL, String defaultStr) throws Exception
  {
    AgMetaData pathInfoMeta = getPathInfoMeta(webbaseURL,METATYPE_RMIC,METATYPE_PATH);
    return getPathInfoPath(pathInfoMeta, defaultStr);
  }
  
  public static String getIDL2JavaPath(URL webbaseURL, String defaultStr) throws Exception
  {
    AgMetaData pathInfoMeta = getPathInfoMeta(webbaseURL,METATYPE_IDL2JAVA,METATYPE_PATH);
    return getPathInfoPath(pathInfoMeta, defaultStr);
  }
  
  /**
   * The current CLASSPATH is read into a buffer of up to 4096 characters and replaced by classPath
   * while the lookup runs. The finally block writes the saved value back even when the lookup
   * throws. When no path is configured, classPath itself is the result.
   */
  public static String getRMICClasspath(URL webbaseURL, String classPath) throws Exception
  {
    AgToolkit toolkit = AgToolkit.getToolkit();
    StringBuffer buf = new StringBuffer();
    toolkit.getEnvironmentVariable("CLASSPATH", buf, 4096);
    try
    {
      toolkit.setEnvironmentVariable("CLASSPATH",classPath);
      AgMetaData pathInfoMeta = getPathInfoMeta(webbaseURL,METATYPE_RMIC,METATYPE_CLASSPATH);
      return getPathInfoPath(pathInfoMeta, classPath);
    }
    finally
    {
      toolkit.setEnvironmentVariable("CLASSPATH",buf.toString());     
    }
  }
  
  /**
   * Same save, set and restore of CLASSPATH as getRMICClasspath, but for the IDL2JAVA tool entry.
   */
  public static String getIDL2JavaClasspath(URL webbaseURL, String classPath) throws Exception
  {
    AgToolkit toolkit = AgToolkit.getToolkit();
    StringBuffer buf = new StringBuffer();
    toolkit.getEnvironmentVariable("CLASSPATH", buf, 4096);
    try
    {
      toolkit.setEnvironmentVariable("CLASSPATH",classPath);
      AgMetaData pathInfoMeta = getPathInfoMeta(webbaseURL,METATYPE_IDL2JAVA,METATYPE_CLASSPATH);
      return getPathInfoPath(pathInfoMeta, classPath);
    }
    finally
    {
      toolkit.setEnvironmentVariable("CLASSPATH",buf.toString());     
    }
  }
  
  /**
   * Walks three levels below the Protocol entry, for example RMIC, then Classpath, then PathInfo,
   * taking each child by type only. A missing level at any point gives null.
   */
  private static AgMetaData getPathInfoMeta(URL webbaseURL, String toolType, String pathType) throws Exception
  {
    AgMetaData pathInfoMeta=null;
    AgMetaData orbPrefs = getRemoteAccessSettings(webbaseURL);
    if(orbPrefs != null)
    {
      AgMetaData toolMeta = orbPrefs.findChild(toolType, null, null);
      if(toolMeta != null)
      {
        AgMetaData pathTypeMeta = toolMeta.findChild(pathType, null, null);
        if(pathTypeMeta != null)
        {
      	 pathInfoMeta = pathTypeMeta.findChild(METATYPE_PATH_INFO, null, null);
        }
      }
    }
    return pathInfoMeta;
   }
  
  /**
   * Throws when environment checking is enabled and any checked variable is unset, with the names
   * joined into the message. Otherwise it returns the evaluated Path, or defaultStr when there is
   * no PathInfo or no Path value.
   */
  private static String getPathInfoPath(AgMetaData pathInfoMeta, String defaultStr) throws Exception
  {
    String result = null;
    if(pathInfoMeta != null)
    {
      if(pathInfoNeedToCheckEnvVars(pathInfoMeta))
      {
        String nonExistVars = pathInfoNonExistentEnvVars(pathInfoMeta);
        if(!StringMisc.isEmpty(nonExistVars))
          throw new Exception(Resources.getIC().buildMessage(Resources.ERR_ENV_VAR_NOT_SET, nonExistVars, null));
      }
      result = getPathInfoPathString(pathInfoMeta);
    }
    
    return result==null ? defaultStr : result;
  }
  
  private static boolean pathInfoNeedToCheckEnvVars(AgMetaData pathInfoMeta)
  {
    return pathInfoMeta.getBooleanValue(META_PATH_INFO_CHECK_ENV, false);
  }
  
  /**
   * The result is stored in the metadata under NonExistentVars, so later calls return that first
   * answer without consulting the environment again. For example, with checked variables A, B and
   * C where B and C are unset, the buffer holds ",B,C" and "B,C" is stored. If all of them are
   * set, "" is stored. Without a CheckedEnvironmentVariables list, null is returned and nothing is
   * stored.
   */
  private static String pathInfoNonExistentEnvVars(AgMetaData pathInfoMeta)
  {
    String resultStr = pathInfoMeta.getStringValue(META_PATH_INFO_NON_EXIST_VARS, null);
    if(resultStr != null)
    {
      return resultStr;
    }
    String[] vars = pathInfoMeta.getStringArrayValue(META_PATH_INFO_CHECKED_VARS);
    if(vars == null)
      return null;
    StringBuffer result = new StringBuffer();
    for(int ndx=0; ndx < vars.length; ndx++)
    {
      String value = EnvVarHelper.getEnvVar(vars[ndx]);
      if(value == null)
      {
        // A comma goes before every name, and the leading one is removed below with substring(1).
        result.append(',');
        result.append(vars[ndx]);
      }
    }
    if(result.length() > 0)
      resultStr = result.substring(1);
    else
      resultStr = "";
    
    pathInfoMeta.setValue(META_PATH_INFO_NON_EXIST_VARS,resultStr);
    return resultStr;
   }
  
  /**
   * The raw Path value is passed through EnvVarHelper.getEvaluatedEnvString. A missing value
   * returns null so that the caller can use its default.
   */
  private static String getPathInfoPathString(AgMetaData pathInfoMeta)
  {
    String pathStr = pathInfoMeta.getStringValue(META_PATH_INFO_PATH,null);
    if(pathStr == null)
      return null;
    
    return EnvVarHelper.getEvaluatedEnvString(pathStr);
  }
  
  /**
   * Initializes the runtime and prints all four lookups with a null URL, so the ORB key is
   * "Sun_RMI". With null defaults, each one prints null when nothing is configured, and any thrown
   * exception is printed instead.
   */
  public static void main(String[] args)
  {
	AgRuntime.init(null, args, null);
    try
    {
      System.out.println("getRMICPath=" + RemotePreferences.getRMICPath(null, null));
      System.out.println("getRMICClasspath=" + RemotePreferences.getRMICClasspath(null, null));
      System.out.println("getIDL2JAVAPath=" + RemotePreferences.getIDL2JavaPath(null, null));
      System.out.println("getIDL2JAVAClasspath=" + RemotePreferences.getIDL2JavaClasspath(null, null));
    }
    catch (Exception e)
    {   
      e.printStackTrace();
    }
  }
  
}
