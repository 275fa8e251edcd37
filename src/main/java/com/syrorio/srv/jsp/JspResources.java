/*
 * Maps fixed integer keys for JSP error and state messages to strings through one AgoRsrcMgr,
 * which is created the first time it is needed. Callers pass one of the constants to getString,
 * and getString goes through getIC, so the first lookup of any key also builds the manager.
 */
package com.syrorio.srv.jsp;

import com.syrorio.rt.util.AgoRsrcMgr;

public class JspResources {
  /**
   * The keys run from 0 to 25 in steps of one, each value distinct, and getString hands them to
   * the resource manager unchanged.
   */
  public static final int SET_NAME_NULL                       =  0;
  public static final int SET_OBJECT_NULL                     =  1;
  public static final int SET_INVALID_SCOPE                   =  2;
  public static final int SET_UNEXPECTED_STATE                =  3;
  public static final int GET_NAME_NULL                       =  4;
  public static final int GET_INVALID_SCOPE                   =  5;
  public static final int REMOVE_NAME_NULL                    =  6;
  public static final int REMOVE_INVALID_SCOPE                =  7;
  public static final int REMOVE_UNEXPECTED_STATE             =  8;
  public static final int REMOVE_REQUEST_SCOPE                =  9;
  public static final int FIND_NAME_NULL                      = 10;
  public static final int WRITER_RESPONSE_NULL                = 11;
  public static final int WRITER_SIZE_NEGATIVE                = 12;
  public static final int WRITER_ALREADY_FLUSHED              = 13;
  public static final int CANT_GET_WRITER                     = 14;
  public static final int JSP_EXCEPTION                       = 15;
  public static final int SET_BEAN_PROP_EXCEPTION             = 16;
  public static final int NO_REQUEST_DISPATCHER               = 17;
  public static final int EXCEPTION_WITHOUT_ERROR_PAGE        = 18;
  public static final int JSPWRITER_BUFFER_OVERFLOW           = 19;
  public static final int NO_SERVLET_CONTEXT                  = 20;
  public static final int EXEC_FAIL                           = 21;
  public static final int EXEC_AND_FORWARD_FAIL               = 22;
  public static final int NO_BEAN_PROPERTY                    = 23;
  public static final int UNKNOWN                             = 24;
  public static final int ILLEGAL_CT_RETURN_VALUE             = 25;
  
  /**
   * Stays null until the first getIC call stores a manager in it; later calls return that same
   * instance.
   */
  private static AgoRsrcMgr m_IC;

  /**
   * Resolves a key by forwarding it to the manager, e.g. getString(SET_NAME_NULL) asks it for key
   * 0.
   */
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
    // The manager is built only when none is stored yet; while the field stays set, the
    // constructor is not run again.
    if (null == m_IC) {
      // The first argument is a slash-separated path that matches this class's package; the second
      // is passed exactly as written.
      m_IC = new AgoRsrcMgr("com/syrorio/srv/jsp/",
                            "JspResources%1.123");
    }
    return m_IC;
  }
  
}
