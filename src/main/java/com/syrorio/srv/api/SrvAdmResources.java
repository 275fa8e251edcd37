/*
 * Holds integer message ids for the server administration API and turns an id into text through
 * one shared AgoRsrcMgr. Callers pass a constant such as ERROR_INVALID_ARG to getString, which
 * asks getIC for the manager and hands the id straight to that manager's getString. getIC builds
 * the manager on its first call and keeps it in a private static field, so every later lookup
 * reuses the same instance. The constants run from 0 to 235 with no gaps or repeats, and that bare
 * number is the only key the lookup receives.
 */
package com.syrorio.srv.api;

import com.syrorio.rt.util.AgoRsrcMgr;

public class SrvAdmResources {

	/**
	 * Ids start at 0 and rise by one per declaration. Because getString forwards the plain int,
	 * two constants sharing a value would fetch the same text, so a new id should take the next
	 * unused number, which is currently 236.
	 */
	public static final int ERROR_INVALID_ARG                             = 0;
  /**
   * Generic failure ids sit at 0 and 1, while ERROR_NOT_IMPLEMENTED is at 44 and ERROR_EMPTY_ARG
   * at 55. Ids with similar meanings are therefore not always adjacent, and callers must use the
   * named constant rather than count from a neighbour.
   */
  public static final int ERROR_OPERATION_NOT_SUPPORTED                 = 1;
  /**
   * Ids 2 through 12 form the UNSUPPORTED_ run, one per kind of request: creation, addition,
   * deletion, enumeration, property and permission work, saving changes and adding a user to a
   * group. UNSUPPORTED_GET_GROUPS is placed apart at 89.
   */
  public static final int UNSUPPORTED_CREATION                          = 2;
  public static final int UNSUPPORTED_ADDITION                          = 3;
  public static final int UNSUPPORTED_DELETION                          = 4;
  public static final int UNSUPPORTED_ENUM                              = 5;
  public static final int UNSUPPORTED_PROP_CHANGES                      = 6;
  public static final int UNSUPPORTED_PROP_GET                          = 7;
  public static final int UNSUPPORTED_PERM_GET                          = 8;
  public static final int UNSUPPORTED_PERM_CHANGES                      = 9;
  public static final int UNSUPPORTED_PERM_CHECK                        = 10;
  public static final int UNSUPPORTED_CHANGES_SAVE                      = 11;
  public static final int UNSUPPORTED_ADD_USER_TO_GROUP                 = 12;
  /**
   * ERROR_DIR_TYPE_UNKNOWN at 13 starts the ERROR_ ids that follow the UNSUPPORTED_ run; the
   * ERROR_ prefix recurs across most of the range up to 235.
   */
  public static final int ERROR_DIR_TYPE_UNKNOWN                        = 13;
  public static final int ERROR_SELECT_PERM                             = 14;
  public static final int ERROR_INVALID_EXPRESSION                      = 15;
  public static final int ERROR_GROUP_DELETE                            = 16;
  public static final int ERROR_MISSING_PARAMETER                       = 17;
  /**
   * Ids 18 through 29 form the MISSING_ run for absent inputs such as a name, a password or a
   * driver. Two more MISSING_ ids, for server names, are placed apart at 87 and 88.
   */
  public static final int MISSING_PROPS                                 = 18;
  public static final int MISSING_NAME                                  = 19;
  public static final int MISSING_CLIENT_CERTIFICATE                    = 20;
  public static final int MISSING_DOMAIN_NAME                           = 21;
  public static final int MISSING_DB_NAME                               = 22;
  public static final int MISSING_PASSWD                                = 23;
  public static final int MISSING_JDBCURL                               = 24;
  public static final int MISSING_JDBCURLATTR                           = 25;
  public static final int MISSING_JDBCDRIVER                            = 26;
  public static final int MISSING_DBDRIVER                              = 27;
  public static final int MISSING_PROPERTY_VALUE                        = 28;
  public static final int MISSING_ELEMENT_TYPE                          = 29;
  /**
   * Ids 30 through 34 cover property errors, from an illegal change to a value of the wrong type.
   * They have numbers separate from UNSUPPORTED_PROP_CHANGES and UNSUPPORTED_PROP_GET at 6 and 7,
   * so each of these cases looks up its own text.
   */
  public static final int ERROR_PROP_CHANGES_ILLEGAL                    = 30;
  public static final int ERROR_PROP_INVALID                            = 31;
  public static final int ERROR_PROP_READ_ONLY                          = 32;
  public static final int ERROR_PROP_WRITE_ONLY                         = 33;
  public static final int ERROR_PROP_VALUE_TYPE_INVALID                 = 34;
  public static final int ERROR_PERM_CHANGES_ILLEGAL                    = 35;
  public static final int ERROR_SRV_CHANGES_ILLEGAL                     = 36;
  public static final int ERROR_PUBLISH_IDENTICAL                       = 37;
  public static final int ERROR_SET_PROP_USER                           = 38;
  public static final int ERROR_DEL_USER                                = 39;
  public static final int ERROR_LICENSE_ALREADY_EXISTS                  = 40;
  public static final int ERROR_LICENSE_IS_INVALID                      = 41;
  public static final int ERROR_CERT_ALREADY_EXISTS                     = 42;
  public static final int ERROR_CERT_IS_INVALID                         = 43;
  public static final int ERROR_NOT_IMPLEMENTED                         = 44;
  public static final int ERROR_DB_NAME_EXISTS                          = 45;
  public static final int ERROR_ADD_CERTIFICATE                         = 46;
  /**
   * STR_CERTIFICATE_SUMMARY is a text id rather than an error, yet it takes 47 in the middle of
   * the error ids. Only the STR_ prefix marks it as a text id, so a check on the numeric range
   * cannot tell text ids from error ids.
   */
  public static final int STR_CERTIFICATE_SUMMARY                       = 47;
  public static final int ERROR_GET_CHILDREN                            = 48;
  public static final int ERROR_ADD_USER                                = 49;
  public static final int ERROR_ADD_GROUP                               = 50;
  public static final int ERROR_DELETE_USER_FROM_GROUP                  = 51;
  public static final int ERROR_GET_GROUPS_FOR_USER                     = 52;
  public static final int ERROR_DELETE_USER                             = 53;
  public static final int ERROR_GET_DB_PROPERTIES                       = 54;
  public static final int ERROR_EMPTY_ARG                               = 55;
  public static final int ERROR_CREATE_CHILD                            = 56;
  public static final int ERROR_GET_VAR_NAMES                           = 57;
  public static final int ERROR_USERNAME_PARSE                          = 58;
  public static final int ERROR_GROUPNAME_PARSE                         = 59;
  public static final int ERROR_UNKNOWN_PERM_TYPE                       = 60;
  /**
   * PARENT_URL carries neither the ERROR_ nor the STR_ prefix. Like every constant here, it is
   * just a number handed to getString, in this case 61.
   */
  public static final int PARENT_URL                                    = 61;
  public static final int ERROR_GET_ELEMENT                             = 62;
  public static final int ERROR_GET_PERMISSIONS                         = 63;
  public static final int ERROR_WEBBASE_NOT_FOUND                       = 64;
  public static final int ERROR_RESOURCE_NOT_FOUND                      = 65;
  public static final int ERROR_WRONG_RESOURCE_TYPE                     = 66;
  public static final int ERROR_CREATE_RESOURCE                         = 67;
  public static final int ERROR_NOT_SERVLET                             = 68;
  public static final int ERROR_USER_NOT_FOUND                          = 69;
  public static final int ERROR_GROUP_NOT_FOUND                         = 70;
  public static final int ERROR_ADD_GROUP_MEMBER                        = 71;
  public static final int ERROR_DEL_GROUP_MEMBER                        = 72;
  public static final int ERROR_SET_PERMISSIONS                         = 73;
  public static final int ERROR_CHECK_PERMISSIONS                       = 74;
  public static final int ERROR_SET_MAIL_ACCOUNTS                       = 75;
  public static final int ERROR_SRV_SET_PROPERTY                        = 76;
  public static final int ERROR_SRV_SET_SPECIFIED_PROPERTY              = 77;
  public static final int ERROR_SRV_DELETE_SERVLET                      = 78;
  /**
   * Ids 78 through 83 all concern deleting or creating a servlet. Each names a different case: a
   * general failure, a restricted target, a bad resource, a bad name, restricted creation or null
   * arguments. A caller can therefore report which check stopped the request.
   */
  public static final int RESTRICTED_SRV_DELETE_SERVLET                 = 79;
  public static final int BAD_RESOURCE_SRV_DELETE_SERVLET               = 80;
  public static final int BAD_NAME_SRV_DELETE_SERVLET                   = 81;
  public static final int RESTRICTED_SRV_CREATE_SERVLET                 = 82;
  public static final int ERROR_SRV_DELETE_SERVLET_NULL_ARGS            = 83;
  public static final int ERROR_NOT_USERCONTENT                         = 84;
  public static final int TRANSACTION_ABORTED_BY_BUSOBJ                 = 85;
  public static final int BUSOBJ_NOT_FOUND                              = 86;
  public static final int MISSING_LDAP_SERVER_NAME                      = 87;
  public static final int MISSING_NISPLUS_SERVER_NAME                   = 88;
  public static final int UNSUPPORTED_GET_GROUPS                        = 89;
  public static final int ERROR_GET_USER_PROPERTIES                     = 90;
  public static final int ERROR_GET_GROUP_PROPERTIES                    = 91;
  public static final int ERROR_USER_SET_PROPERTIES                     = 92;
  public static final int ERROR_GROUP_SET_PROPERTIES                    = 93;
  /**
   * Ids 94 through 101 concern statistics, and 113 through 115 continue that topic further down.
   * ERROR_INIT_STAT_SET at 98 and ERROR_INIT_STATSET at 115 differ only by an underscore, and each
   * looks up its own text, so a caller must pick the intended one.
   */
  public static final int ERROR_PREPARE_GET_STAT_VALUES                 = 94;
  public static final int ERROR_SET_STAT_DESCRIPTOR                     = 95;
  public static final int ERROR_SET_SRVSTAT                             = 96;
  public static final int ERROR_GET_STAT_VALUES                         = 97;
  public static final int ERROR_INIT_STAT_SET                           = 98;
  public static final int ERROR_SET_STAT_INFOS                          = 99;
  public static final int ERROR_FIND_AMBRY_THREAD                       = 100;
  public static final int ERROR_GET_STAT_ELEMENT                        = 101;
  public static final int ERROR_DELETE_IDLE_DB_CONNS                    = 102;
  /**
   * The connection pool and cipher suite lookups each have two ids: one for an invalid type
   * argument (103 and 105) and one for a general failure (104 and 106).
   */
  public static final int ERROR_GET_CONNECTION_POOLS_TYPES_INVALID      = 103;
  public static final int ERROR_GET_CONNECTION_POOLS                    = 104;
  public static final int ERROR_GET_CIPHER_SUITES_TYPES_INVALID         = 105;
  public static final int ERROR_GET_CIPHER_SUITES                       = 106;
  public static final int ERROR_SET_CIPHER_SUITES                       = 107;
  public static final int ERROR_GET_DEPLOYED_OBJECT_ENABLED             = 108;
  public static final int ERROR_SET_DEPLOYED_OBJECT_ENABLED             = 109;
  public static final int ERROR_GET_DEPLOYED_OBJECT_ACTIVE              = 110;
  public static final int ERROR_DEPLOYED_OBJECT_SHUTDOWN                = 111;
  public static final int ERROR_GET_DEPLOYED_OBJECT_PROPERTIES          = 112;
  public static final int ERROR_STATSET_TO_OUTPUT_STREAM                = 113;
  public static final int ERROR_STATSET_TO_FILE                         = 114;
  public static final int ERROR_INIT_STATSET                            = 115;
  public static final int ERROR_SRV_RESET_DBCONN                        = 116;
  /**
   * Ids 117 to 210 are all STR_ text ids, used for labels and summaries rather than errors.
   * getString treats them exactly like the error ids.
   */
  public static final int STR_CIPHER_SUITE_SUMMARY                      = 117;
  public static final int STR_CIPHER_SUITE_TYPE_DSA                     = 118;
  public static final int STR_CIPHER_SUITE_TYPE_RSA                     = 119;
  public static final int STR_UNKNOWN                                   = 120;
  public static final int STR_CP_TYPE_DATABASE                          = 121;
  public static final int STR_CP_TYPE_FLOATING                          = 122;
  public static final int STR_CP_TYPE_CONNECTOR                         = 123;
  public static final int STR_ELEMENT_SUMMARY                           = 124;
  public static final int STR_DESIGN_ELEMENT_SUMMARY                    = 125;
  public static final int STR_PARENTED_DESIGN_ELEMENT_SUMMARY           = 126;
  public static final int STR_MAIL_ACCOUNT_SUMMARY                      = 127;
  public static final int STR_SERVER_SUMMARY                            = 128;
  public static final int STR_SESSION_SUMMARY                           = 129;
  public static final int STR_STAT_ELEMENT_SUMMARY                      = 130;
  /**
   * STR_TYPE_STAT_ ids at 131 to 149 come in plural and singular forms at separate numbers. For
   * example, STR_TYPE_STAT_SESSIONS is 143 and STR_TYPE_STAT_SESSION is 148, so each form gets its
   * own text.
   */
  public static final int STR_TYPE_STAT_CLUSTER                         = 131;
  public static final int STR_TYPE_STAT_DATABASE                        = 132;
  public static final int STR_TYPE_STAT_CONNECTION_POOL                 = 133;
  public static final int STR_TYPE_STAT_DATABASES                       = 134;
  public static final int STR_TYPE_STAT_JDBC_CONNECTION_POOLS           = 135;
  public static final int STR_TYPE_STAT_CONNECTOR_CONNECTION_POOLS      = 136;
  public static final int STR_TYPE_STAT_EJB                             = 137;
  public static final int STR_TYPE_STAT_EJB_JAR                         = 138;
  public static final int STR_TYPE_STAT_EJB2                            = 139;
  public static final int STR_TYPE_STAT_EJB2_JAR                        = 140;
  public static final int STR_TYPE_STAT_OBJECTS                         = 141;
  public static final int STR_TYPE_STAT_SERVER                          = 142;
  public static final int STR_TYPE_STAT_SESSIONS                        = 143;
  public static final int STR_TYPE_STAT_THREADS                         = 144;
  public static final int STR_TYPE_STAT_EJB_HOME                        = 145;
  public static final int STR_TYPE_STAT_EJB2_HOME                       = 146;
  public static final int STR_TYPE_STAT_OBJECT                          = 147;
  public static final int STR_TYPE_STAT_SESSION                         = 148;
  public static final int STR_TYPE_STAT_THREAD                          = 149;
  public static final int STR_STAT_SET_SUMMARY                          = 150;
  public static final int STR_THREAD_SUMMARY                            = 151;
  public static final int STR_DOMAIN                                    = 152;
  public static final int STR_LDAP_SERVER                               = 153;
  public static final int STR_NISPLUS_SERVER                            = 154;
  public static final int STR_DIRECTORY_SUMMARY                         = 155;
  /**
   * Ids 156 to 185 are mostly plural type labels and 186 to 210 the single-element ones. For
   * example, STR_TYPE_TABLES is 157 and STR_TYPE_TABLE is 186, a gap of 29. STR_TYPE_IMAGES (163)
   * and STR_TYPE_IMAGE (189) differ by 26, so one number cannot be computed from its partner.
   */
  public static final int STR_TYPE_SECURITY                             = 156;
  public static final int STR_TYPE_TABLES                               = 157;
  public static final int STR_TYPE_FORMS                                = 158;
  public static final int STR_TYPE_VIEWS                                = 159;
  public static final int STR_TYPE_MEDIA                                = 160;
  public static final int STR_TYPE_PAGES                                = 161;
  public static final int STR_TYPE_GENERAL                              = 162;
  public static final int STR_TYPE_IMAGES                               = 163;
  public static final int STR_TYPE_SOUNDS                               = 164;
  public static final int STR_TYPE_NT_SECURITY                          = 165;
  public static final int STR_TYPE_SILVER_SECURITY                      = 166;
  public static final int STR_TYPE_LDAP_SECURITY                        = 167;
  public static final int STR_TYPE_LDAP_SERVER                          = 168;
  public static final int STR_TYPE_LDAPUSERS                            = 169;
  public static final int STR_TYPE_LDAPGROUPS                           = 170;
  public static final int STR_TYPE_NISPLUS_SECURITY                     = 171;
  public static final int STR_TYPE_NISPLUS_SERVER                       = 172;
  public static final int STR_TYPE_NISPLUSUSERS                         = 173;
  public static final int STR_TYPE_NISPLUSGROUPS                        = 174;
  public static final int STR_TYPE_CERTIFICATE_SECURITY                 = 175;
  public static final int STR_TYPE_DOMAIN                               = 176;
  public static final int STR_TYPE_SILVERGROUPS                         = 177;
  public static final int STR_TYPE_NTGROUPS                             = 178;
  public static final int STR_TYPE_SILVERUSERS                          = 179;
  public static final int STR_TYPE_NTUSERS                              = 180;
  public static final int STR_TYPE_JARS                                 = 181;
  public static final int STR_TYPE_APP_OBJECTS                          = 182;
  public static final int STR_TYPE_PACKAGE                              = 183;
  public static final int STR_TYPE_DIRECTORY                            = 184;
  public static final int STR_TYPE_DLS                                  = 185;
  public static final int STR_TYPE_TABLE                                = 186;
  public static final int STR_TYPE_FORM                                 = 187;
  public static final int STR_TYPE_VIEW                                 = 188;
  public static final int STR_TYPE_IMAGE                                = 189;
  public static final int STR_TYPE_SOUND                                = 190;
  public static final int STR_TYPE_PAGE                                 = 191;
  public static final int STR_TYPE_GENERAL_ELEMENT                      = 192;
  public static final int STR_TYPE_JAR                                  = 193;
  public static final int STR_TYPE_APP_OBJECT                           = 194;
  public static final int STR_TYPE_SERVLET                              = 195;
  public static final int STR_TYPE_DATABASE                             = 196;
  public static final int STR_TYPE_DEPLOYED_OBJECT                      = 197;
  public static final int STR_TYPE_SILVERGROUP                          = 198;
  public static final int STR_TYPE_NTGROUP                              = 199;
  public static final int STR_TYPE_LDAPGROUP                            = 200;
  public static final int STR_TYPE_NISPLUSGROUP                         = 201;
  public static final int STR_TYPE_GROUP_WORLD                          = 202;
  public static final int STR_TYPE_SERVER                               = 203;
  public static final int STR_TYPE_SILVERUSER                           = 204;
  public static final int STR_TYPE_NTUSER                               = 205;
  public static final int STR_TYPE_LDAPUSER                             = 206;
  public static final int STR_TYPE_NISPLUSUSER                          = 207;
  public static final int STR_TYPE_ANONYMOUS_USER                       = 208;
  public static final int STR_TYPE_CERTIFICATEUSER                      = 209;
	/**
	 * STR_TYPE_USER_REFERENCE at 210 is the last text id; numbering continues without a gap at 211
	 * with the connection pool errors.
	 */
	public static final int STR_TYPE_USER_REFERENCE												= 210;
	
	/**
	 * Ids 211 to 220 cover connection pool management. Three of them report a pool that does not
	 * exist: 218 for a restart, 219 for a shutdown and 220 for the general case.
	 */
	public static final int ERROR_RESTART_CONNECTION_POOL									= 211;
	public static final int ERROR_ADD_CONNECTION_POOL												= 212;
	public static final int ERROR_DELETE_CONNECTION_POOL										= 213;
	public static final int ERROR_RETRIEVING_POOL_CONFIG										= 214;
	public static final int ERROR_CHANGING_LEGACY_DB_CONFIGURATION					= 215;
	public static final int ERROR_CHANGING_POOL_CONFIGURATION								= 216;
	public static final int ERROR_CONNECTION_POOL_ALREADY_EXISTS						= 217;
	public static final int ERROR_RESTARTING_POOL_DOESNOT_EXIST							= 218;
	public static final int ERROR_SHUTTINGDOWN_POOL_DOESNOT_EXIST					= 219;
	public static final int ERROR_POOL_DOESNOT_EXIST											= 220;
	
	/**
	 * Ids 221 to 230 name license and certificate outcomes: a null license string, an entry not
	 * found, an entry that already exists, or an exception during add, delete or get. They are
	 * separate from ERROR_ADD_CERTIFICATE at 46 and ERROR_DELETE_CERTIFICATE at 233.
	 */
	public static final int ERROR_ADD_LICENSE_FAILED_NULL_LICENSE_STRING  = 221;	
	public static final int ERROR_DELETE_LICENSE_FAILED_NULL_LICENSE_STRING	= 222;
	public static final int ERROR_DELETE_LICENSE_FAILED_NOT_FOUND						= 223;
	public static final int ERROR_ADD_LICENSE_FAILED_ALREADY_EXISTS				= 224;
	public static final int ERROR_ADD_LICENSE_FAILED_EXCEPTION						= 225;
	public static final int ERROR_DELETE_LICENSE_FAILED_EXCEPTION					= 226;
	public static final int ERROR_GET_LICENSES_FAILED_EXCEPTION						= 227;
	public static final int ERROR_ADD_CERTIFICATE_FAILED_EXCEPTION				= 228;
	public static final int ERROR_DELETE_CERTIFICATE_FAILED_EXCEPTION			= 229;
	public static final int ERROR_GET_CERTIFICATES_FAILED_EXCEPTION				= 230;

  /**
   * Ids 231 to 233 continue straight on from 230, so the sequence has no holes even though the
   * grouping changes here.
   */
  public static final int ERROR_GET_JTS_PROPERTY                        = 231;
  public static final int ERROR_SET_JTS_PROPERTY                        = 232;
  public static final int ERROR_DELETE_CERTIFICATE                      = 233;

  /**
   * ERROR_WRITING_PROP_FILE at 235 is the highest id in the class, so any constant added after it
   * takes 236 to keep the values distinct.
   */
  public static final int ERROR_MISSING_PROP_FILE                       = 234;
  public static final int ERROR_WRITING_PROP_FILE                       = 235;
	///////////////////////////////
	//  static method
	//////////////////////////////
  public static String getString(int id) {
    // Looks the id up through the shared manager returned by getIC, which builds it on first use.
    // For example, getString(ERROR_INVALID_ARG) passes 0 and getString(ERROR_WRITING_PROP_FILE)
    // passes 235. No range check happens here, so the result for a number with no constant, such
    // as 236 or -1, is decided entirely by AgoRsrcMgr.
    return (SrvAdmResources.getIC().getString(id));
  }

  /**
   * Starts null and is assigned only inside getIC; no other code in this class writes it. Once
   * getIC has set it, it keeps that manager for the life of the class.
   */
  private static AgoRsrcMgr m_IC = null;
  /**
   * Returns the shared manager and creates it on demand. getString goes through this method rather
   * than reading m_IC, so a lookup never meets an unbuilt manager. The method is public, so other
   * code can obtain the same instance.
   */
  public static AgoRsrcMgr getIC() {
    // The null test makes creation happen on the first call only: that call finds null and builds
    // the manager, and later calls go straight to the return. If the constructor throws, m_IC
    // stays null and the next call tries again.
    if (null == m_IC)
      m_IC = new AgoRsrcMgr("com/syrorio/srv/api/","SrvAdmResources%1.123");
    // Returns the same reference on every call once set, so all lookups share one manager.
    return m_IC;
  }
}
