/*
 * String constants used as property keys and names by the CTS deployment code; only their values
 * are defined here.
 */
package com.syrorio.srvtools.ctsdeploy;

public class CTSConstants {

  public static final String CTS_ROOT = "com.syrorio.cts.root";
  public static final String ROLE_MAP = "com.syrorio.cts.RoleMap";
  /**
   * This is the standard CORBA property name for the ORB's initial host.
   */
  public static final String ORB_INIT_HOST = "org.omg.CORBA.ORBInitialHost";
  public static final String DEF_TABLE_NAME = "com.syrorio.cts.DefaultTableName";
  public static final String EXTERNAL_EJBS = "com.syrorio.cts.ExternalEjbs";
  
  /**
   * CTS deployment host property
   */
  public static final String DEPL_HOST = "deployment_host";
  /**
   * execution arguments
   */
  public static final String EXEC_ARGS = "executeArgs";
  
  public static final String CLIENT_NAME = "client_name";
  public static final String EAR_FILE = "ear_file";
  public static final String RAR_FILE = "rar_file";
  
  /**
   * These differ in case from the jdbcURL and jdbcDriver system properties that CTSCARDeployer
   * reads directly.
   */
  public static final String PROP_JDBCURL = "JDBCURL";
  public static final String PROP_JDBCDRIVER = "JDBCDriver";
  
  public static final String JMS_SERVER_PORT = "com.syrorio.cts.jms.port";
  
  public static final String COMPILE_CLASSPATH = "CTS_CLASSPATH";
  
}
