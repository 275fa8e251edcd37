package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.sun.cts.util.PropertyNotSetException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Deploys a resource adapter archive by writing an XML deployment plan and running the DeployRAR
 * command against the web base.
 */
public class CTSRARDeployer extends CTSDeployer {

  public static final String XA_DATA_SOURCE = "XADataSourceName";
  public static final String SERVER_NAME = "ServerName";
  public static final String PORT_NUMBER = "PortNumber";
  public static final String CONNECTION_URL = "ConnectionURL";
  public static final String XA_DATA_SOURCE_CLASS = "porting.cts.connector.xaDataSource.class";
  public static final String CONNECTOR_CONNECTION_URL = "connector_connectionURL";
  public static final String CONNECTOR_SERVER_NAME = "connector_serverName";
  public static final String CONNECTOR_PORT_NUMBER = "connector_portNumber";
  public static final String USER1 = "user1";
  public static final String PASSWORD1 = "password1";

  private String m_rarFileName;
  private String m_raName;

  private File m_tempDir;

  private String m_dataSource;
  private String m_serverName;
  private String m_portNumber;
  private String m_connectionURL;
  private String m_user;
  private String m_password;

  public CTSRARDeployer(WebBase webbase, AgiMessageDisplay display)
    throws AgoDeploymentException {

    super(webbase, display);
  }

  /**
   * The data source class, connection URL and server name are required. The port, user and
   * password may be null.
   */
  public void init(Properties props)
    throws AgoDeploymentException {

    // get RAR file name
    m_rarFileName = (String) props.get("rar_file");
    if(null == m_rarFileName) {
      throw new AgoDeploymentException("XXX - RAR file is not specified");
    }

    // check if file exists
    if(false == new File(m_rarFileName).exists()) {
      throw new AgoDeploymentException("XXX - specified file does not exist");
    }

    m_raName =  PathHelper.getBaseFileName(m_rarFileName, true);

    readPoolSettings();
  }

  /**
   * This path sets the file and adapter name and reads the pool settings from cts.jte, as the
   * other overload does.
   */
  public void init(DeploymentInfo info, Element module)
    throws AgoDeploymentException {

    // get RAR file name
    m_rarFileName = module.getTextTrim();

    m_raName =  PathHelper.getBaseFileName(m_rarFileName, true);

    readPoolSettings();
  }

  /** Reads the pool settings from cts.jte, for both init overloads. */
  private void readPoolSettings() throws AgoDeploymentException {

    CTSPropertyManager propMgr = CTSPropertyManager.getCTSPropertyManager();

    try {

      m_dataSource = propMgr.getProperty(XA_DATA_SOURCE_CLASS);
      if(null == m_dataSource) {
        throw new AgoDeploymentException("XADataSource class must be specified in cts.jte");
      }

      m_connectionURL = propMgr.getProperty(CONNECTOR_CONNECTION_URL);
      if(null == m_connectionURL) {
        throw new AgoDeploymentException("Connection URL must be specified in cts.jte");
      }

      m_serverName = propMgr.getProperty(CONNECTOR_SERVER_NAME);
      if(null == m_serverName) {
        throw new AgoDeploymentException("Server name must be specified in cts.jte");
      }

      m_portNumber = propMgr.getProperty(CONNECTOR_PORT_NUMBER);
      m_user = propMgr.getProperty(USER1);
      m_password = propMgr.getProperty(PASSWORD1);
    }
    catch(PropertyNotSetException e) {
      throw new AgoDeploymentException("XXX - property not set exception", e);
    }
  }

  public Element getDeploymentPlan()
    throws AgoDeploymentException {

    Element rarJarElement = new Element("rarJar");

    // resource adapter name
    Element raNameElement = new Element("resourceAdapterName");
    // The adapter name is also used as the pool name and as the plan file name.
    raNameElement.addContent(m_raName);
    rarJarElement.addContent(raNameElement);

    // connectionPoolList
    Element connectionPoolListElement = new Element("connectionPoolList");

    // connectionPool
    Element connectionPoolElement = new Element("connectionPool");

    // add connectionPool to connectionPoolList
    connectionPoolListElement.addContent(connectionPoolElement);

    // poolName
    Element poolNameElement = new Element("poolName");

    // our pool name will coincide with RA name
    poolNameElement.addContent(m_raName);

    // add poolName to connectionPool
    connectionPoolElement.addContent(poolNameElement);

    // add connectionPoolList to rarJar
    rarJarElement.addContent(connectionPoolListElement);

    // user
    Element poolUserElement = new Element("user");
    poolUserElement.addContent(m_user);
    connectionPoolElement.addContent(poolUserElement);

    // password
    Element poolPasswordElement = new Element("password");
    poolPasswordElement.addContent(m_password);
    connectionPoolElement.addContent(poolPasswordElement);

    // initialPoolSize
    Element minPoolSizeElement = new Element("initialPoolSize");
    minPoolSizeElement.addContent("2");
    connectionPoolElement.addContent(minPoolSizeElement);

    // maxPoolSize
    Element maxPoolSizeElement = new Element("maxPoolSize");
    maxPoolSizeElement.addContent("10");
    connectionPoolElement.addContent(maxPoolSizeElement);

    // xa
    Element xaElement = new Element("xa");

    // read the resource adapter deployment descriptor
    Document ddDoc = getDeploymentDescriptor 
                (new File(m_rarFileName), "META-INF/ra.xml");

    // transaction type (Local/XA)
    String txSupport = "true";
    Element ddRoot = ddDoc.getRootElement();
    Element raElement = ddRoot.getChild("resourceadapter", ddRoot.getNamespace());
    String transactionSupport = (null == raElement) ? null :
          raElement.getChildTextTrim("transaction-support", ddRoot.getNamespace());

    // Any value other than NoTransaction counts as XA, as does a missing transaction-support
    // element.
    if("NoTransaction".equalsIgnoreCase(transactionSupport)) {
      txSupport = "false";
    }

    xaElement.addContent(txSupport);
    connectionPoolElement.addContent(xaElement);

    // logLevel
    Element logLevelElement = new Element("logLevel");
    logLevelElement.addContent("2");
    connectionPoolElement.addContent(logLevelElement);

    // configPropertyList
    Element configPropertyList = new Element("configPropertyList");
    connectionPoolElement.addContent(configPropertyList);

    // configProperty: XADataSourceName
    Element configProperty = getConfigProperty(XA_DATA_SOURCE, m_dataSource);
    configPropertyList.addContent(configProperty);

    // configProperty: ServerName
    configProperty = getConfigProperty(SERVER_NAME, m_serverName);
    configPropertyList.addContent(configProperty);

    // configProperty: PortNumber
    if(null != m_portNumber) {
      configProperty = getConfigProperty(PORT_NUMBER, m_portNumber);
      configPropertyList.addContent(configProperty);
    }               

    // configProperty: ConnectionURL
    configProperty = getConfigProperty(CONNECTION_URL, m_connectionURL);
    configPropertyList.addContent(configProperty);

    return(rarJarElement);
  }

  private Element getConfigProperty(String name, String value) {

    Element configProperty = new Element("configProperty");

    Element configPropertyName = new Element("name");
    configPropertyName.addContent(name);
    Element configPropertyValue = new Element("value");
    configPropertyValue.addContent(value);
    configProperty.addContent(configPropertyName);
    configProperty.addContent(configPropertyValue);

    return(configProperty);
  }

  public void setTempDir(File tempDir) {
    m_tempDir = tempDir;
  }

  /**
   * Writes the plan first, then runs the deploy command. A nonzero status is logged and turned
   * into an exception.
   */
  public void deploy() throws AgoDeploymentException {

    // build string arguments for RAR deployment
    File deplPlanFile = getDeploymentPlanFile();

    String commandLine[] = getDeployCommandLine(deplPlanFile);

    int status = -1;
    try {
      status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(commandLine);
    } catch(Exception e) {
      throw new AgoDeploymentException("XXX - problem deploying RAR", e);
    }

    if(status == 0) { // deployed normally
      log("RAR " + m_rarFileName + " was deployed");
    } else {
      String res = "Deploy of RAR " + m_rarFileName + " failed with status " + status;
      log(res);
      throw new AgoDeploymentException(res);
    }
  }

  /**
   * The argument order is positional for DeployRAR: host name, web base name, RAR path, then -n
   * with the adapter name and -f with the plan file.
   */
  public String[] getDeployCommandLine(File planFile) {

    // arguments for AgoCommandLineProcessor; DeployRAR takes the adapter name with -n (its -d is
    // a folder to extract the RAR into)
    String commandLine[] = {"DeployRAR", 
      m_webbase.getHost().getName(), 
      m_webbase.getName(), 
      m_rarFileName,
      "-n", 
      m_raName, "-f", planFile.toString(),
      "-o",
      "-x"
      };

    return(commandLine);
  }

  private File getDeploymentPlanFile() throws AgoDeploymentException {

      Element rarJarOptions = new Element("rarJarOptions");

      // construct deployment plan for the RAR file
      rarJarOptions.addContent(getDeploymentPlan());

      Document dpDoc = new Document(rarJarOptions);

      // save the deployment plan into an XML file
      // and use it for deployment
      String planFileName = m_raName + ".plan.xml";

      // If setTempDir was never called m_tempDir is null, and the plan goes to the working
      // directory.
      File dpFile = new File(m_tempDir, planFileName);

      // create file output stream
      FileOutputStream fos = null;

      try {
        fos = new FileOutputStream(dpFile);

        XMLOutputter outputter = new XMLOutputter();
        outputter.output(dpDoc, fos);
      }
      catch(Exception e) {
        // A write failure stops the deployment.
        throw new AgoDeploymentException("XXX - problem writing deployment plan", e);
      }
      finally {

        if(null != fos) {
          try {
            fos.close();
          }
          catch(IOException ioe) {
            ; // cannot handle this exception
          }
        }
      }

      return(dpFile);
    }
}
