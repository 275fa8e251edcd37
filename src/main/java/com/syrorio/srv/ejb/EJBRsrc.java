/*
 * Maps EJB error and message ids to text through one lazily created resource manager that the
 * whole package shares. The int constants are the ids. Callers pass them to getString, or to the
 * manager that getIC returns, which the session object also uses for buildMessage with arguments.
 */
package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * <p>Resources used for the EJB package</p>
 */

public class EJBRsrc {
 
  /**
   * The ids run from 0 to 59 with no gaps, and each one is the key handed to the resource manager.
   * Changing a value changes which text is shown wherever that constant is used, and two constants
   * with the same value would show the same text.
   */
  public static final int ERR_LOADING_CLASS = 0;
  public static final int ERR_INSTANTIATING_BEAN_CLASS = 1;
  public static final int ERR_INITIALIZING_HOME_CLASS = 2;
  public static final int ERR_AUTOINCREMENT_IN_PK = 3;
  public static final int ERR_INSTANTIATING_BEAN_PK_CLASS = 4;
  public static final int ERR_BEAN_ALREADY_EXISTS = 5;
  public static final int ERR_BEAN_DOES_NOT_EXIST = 6;
  public static final int ERR_TOO_MANY_BEANS = 7;
  public static final int ERR_MUST_USE_FINDBYPK = 8;
  public static final int ERR_BEAN_TO_BE_DELETED = 9;
  public static final int ERR_CANNOT_CREATE_DATASET = 10;
  public static final int ERR_CANNOT_CREATE_BEAN = 11;
  public static final int ERR_CANNOT_MODIFY_BEAN = 12;
  public static final int ERR_CANNOT_REMOVE_BEAN = 13;
  public static final int ERR_CANNOT_GET_ROW_TEMPLATE = 14;
  public static final int ERR_PRIMARY_KEY_NULL = 15;
  public static final int ERR_NOPK_FOR_SB = 16;
  public static final int ERR_BROKEN_NON_REENTRANT = 17;
  public static final int ERR_TOO_MANY_FINDBYQUERY_BEANS =18;
  public static final int ERR_ACCESS_RIGHTS_VIOLATION = 19;
  public static final int TRANSACTION_MANAGER_FAILURE = 20;
  public static final int ERR_CANNOT_MODIFY_PK = 21;
  public static final int ERR_USER_TRANS_NOT_ALLOWED = 22;
  public static final int ERR_USER_TRANS_NOT_DEFINED = 23;
  public static final int ERR_BMT_NO_ROLLBACKONLY = 24;
  public static final int ERR_SESS_SYNC_INTERFACE = 25;
  public static final int ERR_NOT_IMPLEMENTED = 26;
  public static final int ERR_UNRECOVERABLE = 27;
  public static final int ERR_BEAN_IN_TRANSACTION = 28;
  public static final int ERR_TX_BEAN_MANAGED_NOT_ALLOWED = 29;
  public static final int ERR_SESSION_BEAN_TRANS = 30;
  public static final int ERR_SESS_BEAN_UNCOMMITTED = 31;
  public static final int ERR_UNSUPPORTED_TX_TYPE = 32;
  public static final int ERR_FAILED_GLOBAL_TRANS_SETROLLBACK = 33;
  public static final int ERR_FAILED_GLOBAL_TRANS_ROLLBACK = 34;
  public static final int ERR_FAILED_LOCAL_TRANS_ROLLBACK = 35;
  public static final int ERR_FAILED_DISCARD_BEAN_INSTANCE = 36;
  public static final int ERR_BEAN_LOAD_FAILED = 37;
  public static final int ERR_BEAN_SET_MODIFIED_FAILED = 38;
  public static final int ERR_CANT_MODIFY_ENV = 39;
  public static final int ERR_BAD_IDENTITY_MAP = 40;
  public static final int ERR_NO_PRINCIPAL = 41;
  public static final int ERR_WRONG_PRINCIPAL = 42;
  public static final int ERR_PRINCIPAL_UUID = 43;
  public static final int ERR_BAD_PROPERTY = 44;
  public static final int ERR_TX_NEVER_NOT_ALLOWED = 45;
  public static final int ERR_FINDER_RETURN_TYPE_WRONG = 46;
  public static final int ERR_WRONG_WRAPPER_ARGUMENT_PASSED = 47;
  public static final int ERR_FINDER_NOT_DEFINED = 48;
  public static final int ERR_ACCESS_DENIED = 49;
  public static final int ERR_TYPE_NOT_SUPPORTED = 50;
  public static final int ERR_CANNOT_USE_EXPRESSION_FINDER = 51;
  public static final int ERR_NO_SESSION_EXISTS = 52;
  public static final int ERR_NO_SESSION_OBJECT_EXISTS = 53;
  public static final int ERR_NO_ENTITY_OBJECT_EXISTS = 54;
  public static final int ERR_ILLEGAL_OP_IN_CONTEXT = 55;
  public static final int ERR_TX_REQUIRES_NEW_NOT_ALLOWED = 56;
  public static final int ERR_TX_MANDATORY_NOT_ALLOWED = 57;
  public static final int ERR_TX_SUPPORTS_NOT_ALLOWED = 58;
  public static final int ERR_JNDI_ALREADY_EXISTS = 59;

  /**
   * Stays null until the first getIC call, which creates it; later calls reuse it. Code should
   * reach it through getIC rather than read this field, which may still be null.
   */
  private static AgoRsrcMgr m_IC;

  /**
   * Returns the resource string for the given id
   * @param id int
   * @return String
   */
  public static String getString (int id) {
    // Goes through getIC so that the manager exists before the lookup; on the first call this also
    // creates the manager.
    return getIC().getString(id);
  }

  /**
   * Returns the resource manager for this component
   * @return AgoRsrcMgr
   */
  public static AgoRsrcMgr getIC() {
   // The manager is built only on first use, from a package path prefix and a resource name, and
   // later calls skip this branch.
   if (null == m_IC)
    m_IC = new AgoRsrcMgr ("com/syrorio/srv/ejb/", "EJBRsrc%1.123");

   // Once the field is set, every later call returns the same instance.
   return m_IC;
  }

}
