/*
 * Defines a fixed set of int keys for the admin client's message and label texts, plus one static
 * lookup that turns a key into its String. A caller passes one of the constants to getString,
 * which fetches the shared AgoRsrcMgr through getIC and asks it for the string stored under that
 * number. The manager is built on first use from a fixed path and name and kept in a static field,
 * so every later lookup goes to that same object. No call order is required of callers, because
 * getString reaches the manager only through getIC, which builds it when it is still missing.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Everything in the class is static, so callers use it through the class name and never need an
 * instance. No constructor is declared, so Java supplies the default one; nothing here creates an
 * object of this type. The constants hold no text themselves; they are only the numbers handed to
 * getString.
 */
public class PvrAdmResources
{
    /**
     * Key values start at 0 and rise by exactly one with each declaration down to 345, with no
     * gaps and no repeats, so there are 346 keys. Each constant is simply the number that
     * getString passes on. For example, getString(ERROR_INVALID_ARG) becomes getIC().getString(0),
     * and getString(ERROR_EMPTY_ARG) becomes getIC().getString(1). Changing a value, or slipping a
     * new constant into the middle and renumbering the rest, makes every later key fetch a
     * different string unless what AgoRsrcMgr returns for those numbers moves to match.
     */
    public static final int ERROR_INVALID_ARG                           = 0;
    public static final int ERROR_EMPTY_ARG                             = 1;
    public static final int ERROR_INVALID_ARG_TYPE                      = 2;
    public static final int ERROR_OPERATION_NOT_SUPPORTED               = 3;
    /**
     * The UNSUPPORTED_ keys in this run take 4 through 13, ten numbers in a row. After them the
     * ERROR_ prefix resumes at 14. A name's prefix is not tied to a number range, as the
     * UNSUPPORTED_STATISTICS_GET key further down shows.
     */
    public static final int UNSUPPORTED_ADDITION                        = 4;
    public static final int UNSUPPORTED_DELETION                        = 5;
    public static final int UNSUPPORTED_PROP_CHANGES                    = 6;
    public static final int UNSUPPORTED_PROP_GET                        = 7;
    public static final int UNSUPPORTED_PERM_GET                        = 8;
    public static final int UNSUPPORTED_PERM_CHANGES                    = 9;
    public static final int UNSUPPORTED_PERM_CHECK                      = 10;
    public static final int UNSUPPORTED_CHANGES_SAVE                    = 11;
    public static final int UNSUPPORTED_GET_GROUPS                      = 12;
    public static final int UNSUPPORTED_ADD_USER_TO_GROUP               = 13;
    public static final int ERROR_DIR_TYPE_UNKNOWN                      = 14;
    public static final int ERROR_SELECT_PERM                           = 15;
    public static final int ERROR_INVALID_EXPRESSION                    = 16;
    public static final int ERROR_VERIFY_EXPRESSION                     = 17;
    public static final int ERROR_GET_USERS_AND_GROUPS_FROM_EXPRESSION  = 18;
    public static final int ERROR_GROUP_DELETE                          = 19;
    /**
     * ERROR_MISSING_PARAMETER is 20, and the MISSING_ keys that follow fill 21 through 31. The
     * exception is PARENT_URL, which sits at 29 inside that run without the prefix. Two more
     * MISSING_ keys appear much later, at 155 and 156, so code that tests whether a key is a
     * MISSING_ one by its numeric range would get the wrong answer.
     */
    public static final int ERROR_MISSING_PARAMETER                     = 20;
    public static final int MISSING_NAME                                = 21;
    public static final int MISSING_DOMAIN_NAME                         = 22;
    public static final int MISSING_DB_NAME                             = 23;
    public static final int MISSING_PASSWD                              = 24;
    public static final int MISSING_JDBCURL                             = 25;
    public static final int MISSING_JDBCURLATTR                         = 26;
    public static final int MISSING_LDSKEY                              = 27;
    public static final int MISSING_PROPERTY_VALUE                      = 28;
    public static final int PARENT_URL                                  = 29;
    public static final int MISSING_ELEMENT_TYPE                        = 30;
    public static final int MISSING_CLIENT_CERTIFICATE                  = 31;
    /**
     * The three ILLEGAL keys are 32, 33 and 34, for property, permission and server changes in
     * that order. The publish keys that follow take 35, 36 and 37. Any code that keeps its own
     * array indexed by these numbers must keep the same order.
     */
    public static final int ERROR_PROP_CHANGES_ILLEGAL                  = 32;
    public static final int ERROR_PERM_CHANGES_ILLEGAL                  = 33;
    public static final int ERROR_SRV_CHANGES_ILLEGAL                   = 34;
    public static final int ERROR_PUBLISH_IDENTICAL                     = 35;
    public static final int ERROR_PUBLISH                               = 36;
    public static final int ERROR_PUBLISH_TABLES                        = 37;
    public static final int ERROR_SET_PROP_USER                         = 38;
    public static final int ERROR_DEL_USER                              = 39;
    public static final int ERROR_LICENSE_ALREADY_EXISTS                = 40;
    public static final int ERROR_LICENSE_IS_INVALID                    = 41;
    /**
     * The LICENSE_MESSAGE_ keys take 42 through 45. They sit directly after the two license error
     * keys at 40 and 41, and before the two certificate error keys at 46 and 47. Because every
     * slot is filled, a new license key cannot be added here without shifting every later number.
     * Such a key has to take the next free value at the end of the list instead.
     */
    public static final int LICENSE_MESSAGE_PROCESSORS                  = 42;
    public static final int LICENSE_MESSAGE_USERS                       = 43;
    public static final int LICENSE_MESSAGE_USERS_UNLIMITED             = 44;
    public static final int LICENSE_MESSAGE_EXPIRES                     = 45;
    public static final int ERROR_CERT_ALREADY_EXISTS                   = 46;
    public static final int ERROR_CERT_IS_INVALID                       = 47;
    public static final int ERROR_NOT_IMPLEMENTED                       = 48;
    public static final int ERROR_COMPATIBILITY_CHECK                   = 49;
    public static final int ERROR_GET_PERMISSIONS                       = 50;
    public static final int ERROR_SET_PERMISSIONS                       = 51;
    public static final int ERROR_CHECK_PERMISSIONS                     = 52;
    public static final int ERROR_GET_CHILDREN                          = 53;
    public static final int ERROR_GET_CHILD_SUBTYPES                    = 54;
    public static final int ERROR_GET_CHILDREN_INVALID_SUBTYPE          = 55;
    public static final int ERROR_ADD_USER                              = 56;
    public static final int ERROR_ADD_GROUP                             = 57;
    public static final int ERROR_DELETE_USER_FROM_GROUP                = 58;
    public static final int ERROR_GET_GROUPS_FOR_USER                   = 59;
    public static final int ERROR_DELETE_USER                           = 60;
    public static final int ERROR_USER_SET_PROPERTIES                   = 61;
    public static final int ERROR_GROUP_SET_PROPERTIES                  = 62;
    public static final int ERROR_GET_VAR_NAMES                         = 63;
    public static final int ERROR_ADD_DATABASE                          = 64;
    public static final int ERROR_DELETE_GROUP                          = 65;
    public static final int ERROR_ADD_USER_TO_GROUP                     = 66;
    public static final int ERROR_CREATE_CHILD                          = 67;
    public static final int ERROR_GET_DB_PROPERTIES                     = 68;
    public static final int ERROR_GET_POOL_PROPERTIES                   = 69;
    public static final int ERROR_DELETE_DB                             = 70;
    public static final int ERROR_DB_SET_PROPERTIES                     = 71;
    public static final int ERROR_POOL_SET_PROPERTIES                   = 72;
    public static final int ERROR_DB_SYNC_SCHEMA                        = 73;
    public static final int ERROR_GET_ELEMENT                           = 74;
    public static final int ERROR_LOGON_USER                            = 75;
    public static final int ERROR_LOGOUT_USER                           = 76;
    public static final int ERROR_SRV_GET_PROPERTIES                    = 77;
    public static final int ERROR_GET_MAIL_ACCOUNTS                     = 78;
    public static final int ERROR_GET_LICENSES                          = 79;
    public static final int ERROR_GET_CERTIFICATES                      = 80;
    public static final int ERROR_GET_CERTIFICATES_TYPES_INVALID        = 81;
    public static final int ERROR_ADD_CERTIFICATE                       = 82;
    public static final int ERROR_INSTALL_CERTIFICATE                   = 83;
    public static final int ERROR_EXPORT_CERTIFICATE_OR_KEY             = 84;
    public static final int ERROR_IMPORT_CERTIFICATE_OR_KEY             = 85;
    /**
     * STR_CERTIFICATE_SUMMARY is 86, one of the few STR_ keys that sit inside the error run. Most
     * STR_ keys occupy the block from 208 to 318. getString treats both kinds alike, since it only
     * sees the int.
     */
    public static final int STR_CERTIFICATE_SUMMARY                     = 86;
    public static final int ERROR_SRV_SHUTDOWN                          = 87;
    public static final int ERROR_SRV_DEACTIVATE                        = 88;
    public static final int ERROR_DEL_LICENSE                           = 89;
    public static final int ERROR_DELETE_CERTIFICATE                    = 90;
    public static final int ERROR_SET_MAIL_ACCOUNTS                     = 91;
    public static final int ERROR_SRV_SET_PROPERTY                      = 92;
    public static final int ERROR_GET_SESSIONS                          = 93;
    public static final int ERROR_GET_THREADS                           = 94;
    public static final int ERROR_GET_SRV_BUILD_DESCR                   = 95;
    public static final int ERROR_GET_PASSWORD                          = 96;
    public static final int ERROR_NO_SUCH_CHILD                         = 97;
    public static final int ERROR_INVALID_DB_DRIVER                     = 98;
    public static final int ERROR_ILLEGAL_PERMISSION_TYPE               = 99;
    public static final int ERROR_USERNAME_PARSE                        = 100;
    public static final int ERROR_GROUPNAME_PARSE                       = 101;
    public static final int ERROR_UNKNOWN_PERM_TYPE                     = 102;
    public static final int ERROR_GET_USER_PROPERTIES                   = 103;
    public static final int ERROR_GET_GROUP_PROPERTIES                  = 104;
    /**
     * UNSUPPORTED_STATISTICS_GET is 105, far from the other UNSUPPORTED_ keys at 4 through 13. So
     * a key must be chosen by its constant name and never by range arithmetic on its prefix group.
     */
    public static final int UNSUPPORTED_STATISTICS_GET                  = 105;
    public static final int ERROR_SAVE_LB_CHANGES                       = 106;
    public static final int ERROR_GET_PROPERTY                          = 107;
    public static final int ERROR_SET_PROPERTY                          = 108;
    public static final int ERROR_LB_DELETE                             = 109;
    public static final int ERROR_LB_ADD                                = 110;
    public static final int ERROR_CANCEL_LB_CHANGES                     = 111;
    public static final int ERROR_LB_PARENT_DELETED                     = 112;
    public static final int ERROR_LB_SHUTDOWN                           = 113;
    /**
     * The four EMPTY keys take 114 through 117, the MISSING keys 118 and 119, and the NOT_SET_UP
     * keys 121 through 124. ERROR_LMG_DG_NOT_PAIRED at 120 sits between them. Callers pick one
     * constant per case, so this interleaving has no effect on lookups.
     */
    public static final int ERROR_CACHE_MGR_GROUP_EMPTY                 = 114;
    public static final int ERROR_CLUSTER_EMPTY                         = 115;
    public static final int ERROR_LOAD_MGR_GROUP_EMPTY                  = 116;
    public static final int ERROR_DISP_GROUP_EMPTY                      = 117;
    public static final int ERROR_CLUSTER_MISSING                       = 118;
    public static final int ERROR_CACHE_MGR_GROUP_MISSING               = 119;
    public static final int ERROR_LMG_DG_NOT_PAIRED                     = 120;
    public static final int ERROR_CLUSTER_NOT_SET_UP                    = 121;
    public static final int ERROR_CACHE_MGR_GROUP_NOT_SET_UP            = 122;
    public static final int ERROR_LOAD_MGR_GROUP_NOT_SET_UP             = 123;
    public static final int ERROR_DISP_GROUP_NOT_SET_UP                 = 124;
    public static final int ERROR_LB_ELEMENT_EXISTS                     = 125;
    public static final int ERROR_LB_CONTAINER_EXISTS                   = 126;
    /**
     * Each of the nine UF_ keys, 127 through 135, shares its suffix with a STR_TYPE_ key in the
     * range 215 to 236. For example, UF_CLUSTER is 129 while STR_TYPE_CLUSTER is 215, and
     * UF_CACHE_MGR_GROUP is 128 while STR_TYPE_CACHE_MGR_GROUP is 236. They are separate numbers,
     * so getString returns whatever is stored under each, and one cannot stand in for the other.
     */
    public static final int UF_CLUSTER_ENV                              = 127;
    public static final int UF_CACHE_MGR_GROUP                          = 128;
    public static final int UF_CLUSTER                                  = 129;
    public static final int UF_LOAD_MGR_GROUP                           = 130;
    public static final int UF_DISP_GROUP                               = 131;
    public static final int UF_CACHE_MGR                                = 132;
    public static final int UF_CLUSTER_SERVER                           = 133;
    public static final int UF_LOAD_MGR                                 = 134;
    public static final int UF_DISPATCHER                               = 135;
    /**
     * The fourteen ERROR_ACTIVE_ keys run from 136 to 149. ERROR_DISP_GROUP_ID_MISSING comes right
     * after them at 150 without the ACTIVE_ part. It is a distinct key from
     * ERROR_ACTIVE_DISP_GROUP_ID_MISSING at 143.
     */
    public static final int ERROR_ACTIVE_CLUSTER_NAME_MISSING           = 136;
    public static final int ERROR_ACTIVE_CLUSTER_ID_MISSING             = 137;
    public static final int ERROR_ACTIVE_CACHE_MGR_GROUP_NAME_MISSING   = 138;
    public static final int ERROR_ACTIVE_CACHE_MGR_GROUP_ID_MISSING     = 139;
    public static final int ERROR_ACTIVE_LOAD_MGR_GROUP_NAME_MISSING    = 140;
    public static final int ERROR_ACTIVE_LOAD_MGR_GROUP_ID_MISSING      = 141;
    public static final int ERROR_ACTIVE_DISP_GROUP_NAME_MISSING        = 142;
    public static final int ERROR_ACTIVE_DISP_GROUP_ID_MISSING          = 143;
    public static final int ERROR_ACTIVE_LMG_DG_NOT_PAIRED              = 144;
    public static final int ERROR_ACTIVE_CLUSTER_NOT_FOUND              = 145;
    public static final int ERROR_ACTIVE_CLUSTER_NOT_FOUND_ID           = 146;
    public static final int ERROR_ACTIVE_CACHE_MGR_GROUP_NOT_FOUND      = 147;
    public static final int ERROR_ACTIVE_LOAD_MGR_GROUP_NOT_FOUND       = 148;
    public static final int ERROR_ACTIVE_DISP_GROUP_NOT_FOUND           = 149;
    public static final int ERROR_DISP_GROUP_ID_MISSING                 = 150;
    public static final int ERROR_GET_DB_DRIVER_LIST                    = 151;
    public static final int ERROR_GET_JDBC_DRIVER_LIST                  = 152;
    public static final int ERROR_GET_LDS_KEY_LIST                      = 153;
    public static final int ERROR_GET_DB_PLATFORM_LIST                  = 154;
    /**
     * These two MISSING_ keys, 155 and 156, belong to the MISSING_ group by name only. Numerically
     * they sit between ERROR_GET_DB_PLATFORM_LIST at 154 and ERROR_USE_PUBLISH_TABLES at 157.
     */
    public static final int MISSING_LDAP_SERVER_NAME                    = 155;
    public static final int MISSING_NISPLUS_SERVER_NAME                 = 156;
    public static final int ERROR_USE_PUBLISH_TABLES                    = 157;
    public static final int ERROR_LB_GET_CHILD                          = 158;
    public static final int ERROR_GET_STATS                             = 159;
    public static final int ERROR_PUBLISH_NOT_SUPPORTED                 = 160;
    /**
     * The ACL_ keys take 161 through 164 and are the only constants with that prefix.
     * ACL_UNKNOWN_PERM_TYPE at 161 is a different number from ERROR_UNKNOWN_PERM_TYPE at 102, so
     * the two fetch separate strings even though their suffixes match.
     */
    public static final int ACL_UNKNOWN_PERM_TYPE                       = 161;
    public static final int ACL_UNKNOWN_PRINCIPAL                       = 162;
    public static final int ACL_INVALID_SECURITY_EXPRESSION             = 163;
    public static final int ACL_COMPLEX_SECURITY_EXPRESSION             = 164;
    public static final int ERROR_TABLE_LIST_INVALID_PATTERN            = 165;
    public static final int ERROR_ANALYZE_TABLE_LIST_CHANGES            = 166;
    public static final int ERROR_MODIFY_TABLE_LIST                     = 167;
    public static final int ERROR_GET_TABLE_LIST_SUBSET                 = 168;
    public static final int ERROR_COMMIT_TABLE_LIST_CHANGES_UNSPECIFIED = 169;
    public static final int ERROR_GET_STAT_ELEMENT                      = 170;
    public static final int ERROR_GET_AVAILABLE_STATS                   = 171;
    public static final int ERROR_STATSET_TO_OUTPUT_STREAM              = 172;
    public static final int ERROR_STATSET_TO_FILE                       = 173;
    public static final int ERROR_INIT_STATSET                          = 174;
    public static final int ERROR_STATSET_GET_VALUES                    = 175;
    public static final int ERROR_INVALID_STAT_PATH                     = 176;
    public static final int ERROR_STAT_SET_MULTIPLE_CLUSTERS            = 177;
    public static final int ERROR_STAT_SET_MULTIPLE_SERVERS             = 178;
    public static final int ERROR_DELETE_IDLE_DB_CONNS                  = 179;
    public static final int ERROR_GET_CLUSTER_PROPERTIES                = 180;
    public static final int ERROR_CLUSTER_SET_PROPERTIES                = 181;
    public static final int ERROR_GET_CLUSTER_SERVER_PROPERTIES         = 182;
    public static final int ERROR_CLUSTER_SERVER_SET_PROPERTIES         = 183;
    public static final int ERROR_SAVE_CHANGES                          = 184;
    /**
     * RUNNING_IN_SERVER at 185 has neither an ERROR_ nor a STR_ prefix. It still goes through
     * getString the same way, getIC().getString(185).
     */
    public static final int RUNNING_IN_SERVER                           = 185;
    public static final int ERROR_STAT_SET_COMMITTED                    = 186;
    public static final int ERROR_STAT_PATH_CLUSTER_SPEC_EXTRA          = 187;
    public static final int ERROR_STAT_PATH_NO_CLUSTER_SPEC             = 188;
    public static final int ERROR_PROP_INVALID                          = 189;
    public static final int ERROR_PROP_READ_ONLY                        = 190;
    public static final int ERROR_PROP_WRITE_ONLY                       = 191;
    public static final int ERROR_PROP_VALUE_TYPE_INVALID               = 192;
    public static final int ERROR_GET_DEPLOYED_OBJECT_ACTIVE            = 193;
    public static final int ERROR_DEPLOYED_OBJECT_SHUTDOWN              = 194;
    public static final int ERROR_GET_DEPLOYED_OBJECT_PROPERTIES        = 195;
    public static final int ERROR_DEPLOYED_OBJECT_SET_PROPERTIES        = 196;
    public static final int ERROR_SAVE_DEPLOYED_OBJECT_CHANGES          = 197;
    public static final int ERROR_CANCEL_DEPLOYED_OBJECT_CHANGES        = 198;
    public static final int ERROR_GET_ORB_KEY_LIST                      = 199;
    public static final int ERROR_GET_ORB_DISPLAY_NAME_LIST             = 200;
    /**
     * The ERROR_ run ends at 207. From 208 to 318, every key except STR_UNKNOWN at 211 follows the
     * STR_ pattern. STR_UNKNOWN is also STR_ prefixed, so the block has no gap in its prefix
     * either.
     */
    public static final int ERROR_IS_ALIVE_CHECK                        = 201;
    public static final int ERROR_GET_SERVER                             = 202;
    public static final int ERROR_GET_CONNECTION_POOLS_TYPES_INVALID    = 203;
    public static final int ERROR_GET_CONNECTION_POOLS                  = 204;
    public static final int ERROR_GET_CIPHER_SUITES_TYPES_INVALID       = 205;
    public static final int ERROR_GET_CIPHER_SUITES                     = 206;
    public static final int ERROR_SET_CIPHER_SUITES                     = 207;
    public static final int STR_CIPHER_SUITE_SUMMARY                    = 208;
    public static final int STR_CIPHER_SUITE_TYPE_DSA                   = 209;
    public static final int STR_CIPHER_SUITE_TYPE_RSA                   = 210;
    public static final int STR_UNKNOWN                                 = 211;
    public static final int STR_CERT_TYPE_SRV_RSA                       = 212;
    public static final int STR_CERT_TYPE_SRV_DSA                       = 213;
    public static final int STR_CERT_TYPE_CA                            = 214;
    public static final int STR_TYPE_CLUSTER                            = 215;
    public static final int STR_LB_CONTAINER_SUMMARY                    = 216;
    public static final int STR_TYPE_CLUSTER_ENV                        = 217;
    public static final int STR_CLUSTER_ENV_SUMMARY                     = 218;
    public static final int STR_TYPE_CLUSTER_SERVER                     = 219;
    public static final int STR_TYPE_DISPATCHER                         = 220;
    public static final int STR_TYPE_LOAD_MGR                           = 221;
    public static final int STR_TYPE_CACHE_MGR                          = 222;
    public static final int STR_LB_ELEMENT_SUMMARY                      = 223;
    /**
     * The three STR_CP_TYPE_ keys take 224, 225 and 226, and STR_RESOURCE_ADAPTER_TYPE follows at
     * 227. Each is looked up by its own number, so a caller that maps a kind to one of these must
     * pass the exact constant.
     */
    public static final int STR_CP_TYPE_DATABASE                        = 224;
    public static final int STR_CP_TYPE_FLOATING                        = 225;
    public static final int STR_CP_TYPE_CONNECTOR                       = 226;
    public static final int STR_RESOURCE_ADAPTER_TYPE                   = 227;
    public static final int STR_ELEMENT_SUMMARY                         = 228;
    public static final int STR_TYPE_DATABASE_PLATFORM                  = 229;
    public static final int STR_DB_PLATFORM_SUMMARY                     = 230;
    public static final int STR_DESIGN_ELEMENT_SUMMARY                  = 231;
    public static final int STR_PARENTED_DESIGN_ELEMENT_SUMMARY         = 232;
    public static final int STR_DLS_SUMMARY                             = 233;
    public static final int STR_TYPE_DISP_GROUP                         = 234;
    public static final int STR_TYPE_LOAD_MGR_GROUP                     = 235;
    public static final int STR_TYPE_CACHE_MGR_GROUP                    = 236;
    public static final int STR_LICENSE_SUMMARY                         = 237;
    public static final int STR_MAIL_ACCOUNT_SUMMARY                    = 238;
    public static final int STR_SERVER_SUMMARY                          = 239;
    public static final int STR_SESSION_SUMMARY                         = 240;
    public static final int STR_STAT_ELEMENT_SUMMARY                    = 241;
    /**
     * The sixteen STR_TYPE_STAT_ keys take 242 through 257. They are followed by
     * STR_STAT_SET_SUMMARY at 258 and STR_THREAD_SUMMARY at 259.
     */
    public static final int STR_TYPE_STAT_CLUSTER                       = 242;
    public static final int STR_TYPE_STAT_DATABASE                      = 243;
    public static final int STR_TYPE_STAT_DATABASES                     = 244;
    public static final int STR_TYPE_STAT_EJB                           = 245;
    public static final int STR_TYPE_STAT_EJB_JAR                       = 246;
    public static final int STR_TYPE_STAT_EJB2                          = 247;
    public static final int STR_TYPE_STAT_EJB2_JAR                      = 248;
    public static final int STR_TYPE_STAT_OBJECTS                       = 249;
    public static final int STR_TYPE_STAT_SERVER                        = 250;
    public static final int STR_TYPE_STAT_SESSIONS                      = 251;
    public static final int STR_TYPE_STAT_THREADS                       = 252;
    public static final int STR_TYPE_STAT_EJB_HOME                      = 253;
    public static final int STR_TYPE_STAT_EJB2_HOME                     = 254;
    public static final int STR_TYPE_STAT_OBJECT                        = 255;
    public static final int STR_TYPE_STAT_SESSION                       = 256;
    public static final int STR_TYPE_STAT_THREAD                        = 257;
    public static final int STR_STAT_SET_SUMMARY                        = 258;
    public static final int STR_THREAD_SUMMARY                          = 259;
    public static final int STR_DOMAIN                                  = 260;
    public static final int STR_LDAP_SERVER                             = 261;
    public static final int STR_NISPLUS_SERVER                          = 262;
    public static final int STR_DIRECTORY_SUMMARY                       = 263;
    public static final int STR_TYPE_SECURITY                           = 264;
    public static final int STR_TYPE_TABLES                             = 265;
    public static final int STR_TYPE_FORMS                              = 266;
    public static final int STR_TYPE_VIEWS                              = 267;
    public static final int STR_TYPE_MEDIA                              = 268;
    public static final int STR_TYPE_PAGES                              = 269;
    public static final int STR_TYPE_GENERAL                            = 270;
    public static final int STR_TYPE_IMAGES                             = 271;
    public static final int STR_TYPE_SOUNDS                             = 272;
    public static final int STR_TYPE_NT_SECURITY                        = 273;
    public static final int STR_TYPE_SILVER_SECURITY                    = 274;
    public static final int STR_TYPE_LDAP_SECURITY                      = 275;
    public static final int STR_TYPE_LDAP_SERVER                        = 276;
    public static final int STR_TYPE_LDAPUSERS                          = 277;
    public static final int STR_TYPE_LDAPGROUPS                         = 278;
    public static final int STR_TYPE_NISPLUS_SECURITY                   = 279;
    public static final int STR_TYPE_NISPLUS_SERVER                     = 280;
    public static final int STR_TYPE_NISPLUSUSERS                       = 281;
    public static final int STR_TYPE_NISPLUSGROUPS                      = 282;
    public static final int STR_TYPE_CERTIFICATE_SECURITY               = 283;
    public static final int STR_TYPE_DOMAIN                             = 284;
    public static final int STR_TYPE_SILVERGROUPS                       = 285;
    public static final int STR_TYPE_NTGROUPS                           = 286;
    public static final int STR_TYPE_SILVERUSERS                        = 287;
    public static final int STR_TYPE_NTUSERS                            = 288;
    /**
     * STR_TYPE_JARS at 289 and STR_TYPE_JAR at 301 differ only by the plural, yet they are twelve
     * numbers apart. The same holds for the other plural and singular pairs, such as tables at 265
     * and table at 294. Pick the constant by name, not by stepping from a neighbour.
     */
    public static final int STR_TYPE_JARS                               = 289;
    public static final int STR_TYPE_APP_OBJECTS                        = 290;
    public static final int STR_TYPE_PACKAGE                            = 291;
    public static final int STR_TYPE_DIRECTORY                          = 292;
    public static final int STR_TYPE_DLS                                = 293;
    public static final int STR_TYPE_TABLE                              = 294;
    public static final int STR_TYPE_FORM                               = 295;
    public static final int STR_TYPE_VIEW                               = 296;
    public static final int STR_TYPE_IMAGE                              = 297;
    public static final int STR_TYPE_SOUND                              = 298;
    public static final int STR_TYPE_PAGE                               = 299;
    public static final int STR_TYPE_GENERAL_ELEMENT                    = 300;
    public static final int STR_TYPE_JAR                                = 301;
    public static final int STR_TYPE_APP_OBJECT                         = 302;
    public static final int STR_TYPE_SERVLET                            = 303;
    public static final int STR_TYPE_DATABASE                           = 304;
    public static final int STR_TYPE_DEPLOYED_OBJECT                    = 305;
    public static final int STR_TYPE_SILVERGROUP                        = 306;
    public static final int STR_TYPE_NTGROUP                            = 307;
    public static final int STR_TYPE_LDAPGROUP                          = 308;
    public static final int STR_TYPE_NISPLUSGROUP                       = 309;
    public static final int STR_TYPE_GROUP_WORLD                        = 310;
    public static final int STR_TYPE_SERVER                             = 311;
    public static final int STR_TYPE_SILVERUSER                         = 312;
    public static final int STR_TYPE_NTUSER                             = 313;
    public static final int STR_TYPE_LDAPUSER                           = 314;
    public static final int STR_TYPE_NISPLUSUSER                        = 315;
    public static final int STR_TYPE_ANONYMOUS_USER                     = 316;
    public static final int STR_TYPE_CERTIFICATEUSER                    = 317;
    public static final int STR_TYPE_USER_REFERENCE                     = 318;
    /**
     * ERROR_ keys resume at 319 once the STR_ block ends at 318. They run on without gaps through
     * to the last declaration.
     */
    public static final int ERROR_RESET_MIN_MAX_DB_CONNS                = 319;
    public static final int ERROR_CANT_PUBLISH_DEPLOYED_OBJECTS         = 320;
    public static final int ERROR_CANT_DELETE_DB_CONN_POOL              = 321;
    public static final int ERROR_CANT_SHUTDOWN_CONN_POOL               = 322;
    public static final int ERROR_IS_SHUTDOWN_CONN_POOL                 = 323;
    public static final int ERROR_CANT_RESTART_CONN_POOL                = 324;
    public static final int ERROR_POOL_DELETE                           = 325;
    public static final int ERROR_POOL_CREATE                           = 326;
    public static final int ERROR_POOL_SHUTDOWN                         = 327;
    public static final int ERROR_POOL_RESTART                          = 328;
    public static final int ERROR_GET_RESOURCE_ADAPTERS                 = 329;
    public static final int ERROR_NULL_LB_CONTAINER_TYPE                = 330;
    public static final int ERROR_INVALID_LB_CONTAINER_TYPE             = 331;
    public static final int ERROR_JTS_GET_PROPERTIES                    = 332;
    public static final int ERROR_JTS_SET_PROPERTIES                    = 333;
    public static final int ERROR_GET_DEFAULT_URL                       = 334;
    public static final int ERROR_CLEAR_DEFAULT_URL                     = 335;
    public static final int ERROR_SET_DEFAULT_URL                       = 336;
    public static final int ERROR_GET_LOG                               = 337;
    public static final int ERROR_CLEAR_LOG                             = 338;
    public static final int ERROR_OPEN_SERVER_CONSOLE                   = 339;
    public static final int ERROR_CLOSE_SERVER_CONSOLE                  = 340;
    public static final int ERROR_INVALID_LOCAL_PORT                    = 341;
    /**
     * The last four keys take 342 through 345. They are not column-aligned like the rest, but the
     * sequence is unbroken. A new key appended after ERROR_USER_LOGIN_CANCELLED should take 346,
     * so that no existing number shifts.
     */
    public static final int ERROR_FAILED_TO_GET_SILVERMASTER_UNIQUE_ID = 342;
    public static final int ERROR_CLUSTER_SERVERS_MUST_SHARE_SILVERMASTER = 343;
    public static final int ERROR_CANNOT_DELETE_SERVER_FROM_CLUSTER = 344;
    public static final int ERROR_USER_LOGIN_CANCELLED = 345;

    /**
     * Holds the single manager used by every lookup. It is null until getIC first runs, and only
     * getIC assigns it. The field is private, so outside code cannot replace it and must go
     * through getIC or getString.
     */
    private static AgoRsrcMgr m_IC = null;

    /**
     * Returns the string for key i by delegating to the manager. No range check is done here: any
     * int, including a negative one or one above 345, is passed straight on. The result for such a
     * number is whatever AgoRsrcMgr.getString gives.
     */
    public static String getString(int i)
    {
        // This goes through getIC rather than reading m_IC directly. Reading the field directly
        // would throw a NullPointerException on any lookup made before the manager was first
        // built.
        return getIC().getString(i);
    }

    /**
     * Returns the shared manager, building it on the first call. It is public so that callers
     * needing the manager object itself, not just a single string, get the same instance that
     * getString uses.
     */
    public static AgoRsrcMgr getIC()
    {
        // This null test is the only thing that decides whether to build the manager. The shown
        // code never sets m_IC back to null, so once a manager has been stored, every later call
        // skips construction and returns it.
        if (null == m_IC)
        {
            // The first argument is this class's package written as a slash-separated path. The
            // second is passed exactly as written. If the constructor throws, the assignment does
            // not happen and m_IC stays null. The exception then reaches the caller of getIC or
            // getString, and the next call tries to build the manager again.
            m_IC = new AgoRsrcMgr("com/syrorio/rts/adminclient/",
                "PvrAdmResources%1.123");
        }

        // Returns the instance stored in the field, so every caller shares one manager and one
        // lookup source for all 346 keys.
        return (m_IC);
    }
}
