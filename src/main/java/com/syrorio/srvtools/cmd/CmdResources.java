/*
 * Maps the undeploy command's usage, error, status and description keys to strings through a
 * single AgoRsrcMgr for this package, which is created on first use.
 */
package com.syrorio.srvtools.cmd;

import com.syrorio.rt.util.AgoRsrcMgr;

public class CmdResources {

  public static final int UNDEPLOY_USAGE  =  0;
  public static final int ERR_NO_SERVER   =  1;
  public static final int ERR_NO_DATABASE =  2;
  public static final int ERR_NO_ARCHIVE  =  3;
  public static final int UNKNOWN_ARCHIVE =  4;
  public static final int STR_DONE        =  5;
  public static final int ERR_UNDEPLOYING =  6;

  /**
   * PvUndeploy reads this key, value 7, in getCommandDescription; the keys above supply its usage,
   * error and status messages.
   */
  public static final int UNDEPLOY_DESCRIPTION = 7;
  
  private static AgoRsrcMgr m_IC;
  
  public static String getString(int intKey) {	
    return getIC().getString(intKey);   
  }
  
  /** 
    * Fetch the information center object 
    * 
    * @return AgoRsrcMgr     information center 
    * @see                   AgoRsrcMgr
    */
  public static AgoRsrcMgr getIC() {
    // The manager is built once and reused while the field holds it, as in JspResources.
    if (null == m_IC) {
      m_IC = new AgoRsrcMgr("com/syrorio/srvtools/cmd/",
                            "CmdResources%1.123");
    }
    return m_IC;
  }
  
}
