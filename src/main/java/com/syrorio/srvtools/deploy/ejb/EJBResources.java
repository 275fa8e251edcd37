package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Resource manager used to get deploy tool messages.
 */
public class EJBResources
{

  /**
   * DeployEJB Command usage.
   */
  public static final int STR_EJB_DEPLOY_USAGE = 0;

  /**
   * DeployEJB Command description.
   */
  public static final int EJB_DEPLOYER_DESCRIPTION = 1;

  /**
   * DeployEJB argument error.
   */
  public static final int ERR_EJB_DEPLOY_ARGS = 2;

  /**
   * EJB Deployment successful.
   */
  public static final int COMPLETE_MSG = 3;
  
  /**
   * EJB JAR doesn't exist.
   */
  public static final int ERR_EJB_FILE_NOT_FOUND = 4;
  
  //info msgs
  
  /**
  * Uploading server files.
  */
  public static final int STR_UPLOADING_SERVER_FILES = 5;
  /**
  * Removing server files.
  */
  public static final int STR_REMOVING_SERVER_FILES = 6;
  
  //error msgs
  
  /**
  * Validation failed.
  */
  public static final int VALIDATION_FAIL_ERR = 7;
  /**
  * Required elements are missing.
  */
  public static final int NULL_ERR = 8;
  /**
  * Deployment plan file not found or not valid.
  */
  public static final int BAD_DP_ERR = 9;
  /**
  * Bad SQL statement.
  */
  public static final int BAD_SQL_ERR = 10;
  /**
  * Can't resolve enterprise bean link.
  */
  public static final int EJB_LINK_ERR = 11;
  /**
  * Generated program failed to compile.
  */
  public static final int COMPILE_ERR = 12;
  /**
  * Command call failed.
  */
  public static final int NO_CALL_ERR = 13;
  /**
  * Could not copy client jar.
  */
  public static final int CANT_COPY_CLIENT_JAR_ERR = 14;
  /**
  * The client jar does not exist or is not valid.
  */
  public static final int NO_CLIENT_JAR_ERR = 15;
  /**
  * Could not find deployment descriptor.
  */
  public static final int NO_DD_ERR = 16;
  /**
  * Source directory not found.
  */
  public static final int BAD_SOURCE_DIR_ERR = 17;
  /**
  * The EJB jar does not exist.
  */
  public static final int NO_EJB_JAR_ERR = 18;
  /**
  * Finder has no query.
  */
  public static final int NO_QUERY_ERR = 19;
  /**
  * Method mismatch.
  */
  public static final int METHOD_MISMATCH_ERR = 20;
  
  /**
  * Unknown EJB.
  */
  public static final int UNKNOWN_EJB_ERR = 21;
  
  /**
  * Missing item.
  */
  public static final int MISSING_ERR = 22;
  /**
  * Missing item in the deployment plan.
  */
  public static final int MISSING_ERR_DP = 23;
  /**
  * Missing item in the deployment descriptor.
  */
  public static final int MISSING_ERR_DD = 24;
  
  /**
  * Two columns mapped to the same field name.
  */
  public static final int DUPLICATE_COLUMN_ERR = 25;
  /**
  * Unsupported parameter type.
  */
  public static final int BAD_TYPE_ERR = 26;
  /**
  * An unexpected error occurred.
  */
  public static final int SYSTEM_ERR = 27;
  
  /**
  * Cascade-delete not allowed.
  */
  public static final int NO_CASCADE_DELETE_ERR = 28;
  
  
  /**
  * Bad method.
  */
  public static final int BAD_METHOD_ERR = 29;
  /**
  * Unsupported primary key class.
  */
  public static final int OBJECT_PKCLASS_ERR = 30;
  /**
  * No findByPrimaryKey method found.
  */
  public static final int FIND_BY_PK_ERR = 31;
  /**
  * Conflicting CMP/BMP setting.
  */
  public static final int CMP_BMP_CONFLICT_ERR = 32;
  
  /**
   * Unrecognizable transaction attribute value.
   */
  public static final int BAD_TRANS_ATTRIBUTE = 33;

  /**
   * Created on first use by getIC; the check is unsynchronized, so concurrent first calls may each
   * build a manager.
   */
  private static AgoRsrcMgr m_IC = null;

  /**
   * Looks up a message by one of the integer ids declared above.
   */
  public static String getString(int id)
  {
     return getIC().getString(id);
  }

  /**
   * Every caller shares the one manager built here.
   */
  public static AgoRsrcMgr getIC() {
    if(null == m_IC)
    {
      m_IC = new AgoRsrcMgr("com/syrorio/srvtools/deploy/ejb/", "EJBResources%1.123");
    }
    
    return m_IC; 
  }

}
