/*
 * Maps each message the command layer can show to a fixed integer id, and looks up that id's text
 * through one shared AgoRsrcMgr instance. The 321 id constants run from 0 to 320 with no gaps or
 * duplicates, in declaration order. Callers pass one of them to getString, which goes through
 * getIC. getIC builds the manager on first use and keeps it in a static field, so every later
 * lookup reuses the same instance. No other state is kept, and no setup call is needed before the
 * first lookup.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.rt.util.AgoRsrcMgr;

public class Resources {

	/**
	 * Each constant's value is the key handed to AgoRsrcMgr.getString, so changing a value changes
	 * which entry is fetched for every caller using that name. New ids should take the next free
	 * number, 321 at present, rather than renumbering. Values here equal their declaration
	 * position counted from zero, for example STR_DONE is 0 and STR_DOWNLOADING is 1.
	 */
	public static final int STR_DONE = 0;
	public static final int STR_DOWNLOADING = 1;
	public static final int WARN_DOES_NOT_EXIST = 2;
	/**
	 * BUILD_USAGE and BUILD_DESCRIPTION (3 and 4) are the first of several USAGE/DESCRIPTION pairs
	 * declared one after the other, each pair occupying consecutive ids.
	 */
	public static final int BUILD_USAGE = 3;
	public static final int BUILD_DESCRIPTION = 4;
	public static final int STR_BUILD_DONE = 5;
	/**
	 * The ERR_ prefix is only part of the name, and the lookup does nothing different for it;
	 * getString treats an error id exactly like any other id.
	 */
	public static final int ERR_BUILD_ARGS = 6;
	public static final int ERR_BUILD_ITEM_NOT_BUILDABLE = 7;
	public static final int ERR_BUILD_INVALID_ITEM_NAME = 8;
	public static final int ERR_INVALID_ITEM_TYPE = 9;
	public static final int ERR_DELETE_URL_ARGS = 10;
	public static final int ERR_DELETE_URL_INVALID_URL = 11;
	public static final int STR_NOTHING_TO_BUILD = 12;
	public static final int ERR_INVALID_PATH = 13;
	/**
	 * The STR_ERROR, STR_WARNING and their _SHORT and _EX variants (14 to 18) are separate ids, so
	 * each form is fetched with its own key rather than derived from another.
	 */
	public static final int STR_ERROR = 14;
	public static final int STR_ERROR_SHORT = 15;
	public static final int STR_WARNING = 16;
	public static final int STR_WARNING_EX = 17;
	public static final int STR_WARNING_SHORT = 18;
	/**
	 * The REBUILD_JAR ids (19 to 24) follow the same pattern as the build ids: usage and
	 * description first, then errors, then a success string.
	 */
	public static final int REBUILD_JAR_USAGE = 19;
	public static final int REBUILD_JAR_DESCRIPTION = 20;
	public static final int ERR_REBUILD_JAR_ARGS = 21;
	public static final int ERR_REBUILD_JAR_IMPORTED = 22;
	public static final int ERR_REBUILD_JAR_NONEXISTENT = 23;
	public static final int STR_JAR_REBUILD_SUCCESS = 24;
	public static final int CREATE_PACKAGE_USAGE = 25;
	public static final int CREATE_PACKAGE_DESCRIPTION = 26;
	public static final int ERR_NO_PACKAGE = 27;
	public static final int ERR_MALFORMED_PACKAGE = 28;
	public static final int ERR_INVALID_PACKAGE_CHARACTERS = 29;
	public static final int ERR_PACKAGE_CREATE_FAILED = 30;
	public static final int ERR_NO_SERVER = 31;
	public static final int ERR_NO_DATABASE = 32;
	public static final int ERR_NO_SERVER_OR_DATABASE = 33;
	/**
	 * The IMPORT_ ids (34 to 55) and the ERROR_IMPORT_ ids (56 to 58) are interleaved with other
	 * prefixes, so nothing here depends on a group of names occupying a single unbroken range.
	 */
	public static final int IMPORT_JAR_EXISTS_NO_OVERWRITE = 34;
	public static final int IMPORT_CLASS_ONLY = 35;
	public static final int IMPORT_JARS_ONLY = 36;
	public static final int IMPORT_UPLOADING = 37;
	public static final int IMPORT_UPLOADED = 38;
	public static final int SOURCE_IMPORT_UPLOADED = 39;
	public static final int SOURCE_IMPORT_UPLOADED_ACTIVE = 40;
	public static final int IMPORT_SCHEDULE_REQ = 41;
	public static final int IMPORT_MAILINFO_REQ = 42;
	public static final int IMPORT_TABLEINFO_REQ = 43;
	public static final int IMPORT_DSOINFO_REQ = 44;
	public static final int IMPORT_SERVLETINFO_REQ = 45;
	public static final int IMPORT_DATA_TYPE_ERR = 46;
	public static final int IMPORT_NAME_REQ = 47;
	public static final int IMPORT_DSO_ONLY = 48;
	public static final int IMPORT_PRIMTAB_REQ = 49;
	public static final int IMPORT_COLUMNS_REQ = 50;
	public static final int IMPORT_CLASS_REQ = 51;
	/**
	 * IMPORT_OVERWRITE (52) and EXPORT_OVERWRITE (163) have different values, so each is a
	 * separate lookup key even though the names are alike.
	 */
	public static final int IMPORT_OVERWRITE = 52;
	public static final int IMPORT_CLASS_USAGE = 53;
	public static final int IMPORT_CLASS_DESCRIPTION = 54;
	public static final int IMPORT_SOURCE_ONLY = 55;
	public static final int ERROR_IMPORT_READ_TRUNCATED = 56;
	public static final int ERROR_IMPORT_CANT_PARSE = 57;
	public static final int ERROR_IMPORT_CANT_KEEP = 58;
	public static final int IMPORT_SOURCE_DOWNLOADING_META = 59;
	public static final int IMPORT_SOURCE_USAGE = 60;
	public static final int IMPORT_SOURCE_DESCRIPTION = 61;
	public static final int UPLOAD_USAGE = 62;
	public static final int UPLOAD_DESCRIPTION = 63;
	public static final int STR_UPLOADING_FILE = 64;
	public static final int ERR_COULD_NOT_LOAD_CLASS = 65;
	public static final int IMPORT_MEDIA_USAGE = 66;
	public static final int IMPORT_FILE_REQ = 67;
	public static final int IMPORT_MEDIA_DESCRIPTION = 68;
	public static final int STR_IMPORT_MEDIA_OVERWRITING = 69;
	public static final int STR_IMPORT_ERRORS_DETECTED = 70;
	public static final int STR_IMPORT_MEDIA_OVERWRITE = 71;
	/**
	 * ERR_WILDCARDS_NOT_SUPPORTED is 72. Ids are plain ints, so a caller can pass any int to
	 * getString, including one with no constant here; what happens then depends on AgoRsrcMgr.
	 */
	public static final int ERR_WILDCARDS_NOT_SUPPORTED = 72;
	public static final int ERR_IMPORT_SOURCE_NONEXISTENT = 73;
	public static final int STR_ANALYZING_DIRECTORY = 74;
	public static final int STR_IMPORT_SOURCE_DIR_NO_FILES = 75;
	public static final int ERR_UPLOAD_ITEM_NOT_NORMAL_FILE = 76;
	public static final int STR_DATABASE_ADDED = 77;
	public static final int STR_SYSTEM_TABLES_SEPARATE = 78;
	public static final int STR_SYSTEM_TABLES_COMBINED = 79;
	public static final int ERR_NO_CONN_FILE = 80;
	public static final int ERR_NO_DB_INFO = 81;
	public static final int ERR_NO_DB_CONN_INFO = 82;
	public static final int ERR_NO_SYS_INFO = 83;
	public static final int ERR_NO_SYS_CONN_INFO = 84;
	/**
	 * The _MAIN_DB and _SYSTEM_DB pairs (85 to 92) always place the main-database id first, at the
	 * even value, and the system-database id at the following odd value.
	 */
	public static final int ERROR_REQUIRED_PROP_NOT_SPECIFIED_MAIN_DB = 85;
	public static final int ERROR_REQUIRED_PROP_NOT_SPECIFIED_SYSTEM_DB = 86;
	public static final int ERROR_INVALID_LDS_KEY_MAIN_DB = 87;
	public static final int ERROR_INVALID_LDS_KEY_SYSTEM_DB = 88;
	public static final int ERROR_DATASOURCE_UNDERSPECIFIED_MAIN_DB = 89;
	public static final int ERROR_DATASOURCE_UNDERSPECIFIED_SYSTEM_DB = 90;
	public static final int ERROR_INVALID_PLATFORM_DRIVER_SET_MAIN_DB = 91;
	public static final int ERROR_INVALID_PLATFORM_DRIVER_SET_SYSTEM_DB = 92;
	public static final int ADD_DATABASE_USAGE = 93;
	public static final int ADD_DATABASE_DESCRIPTION = 94;
	/**
	 * WARN_DELETE_DOES_NOT_EXIST (95) and ERR_DELETE_DOES_NOT_EXIST_LONG (98) are separate keys,
	 * and WARN_DOES_NOT_EXIST (2) is a third. Choosing among them is up to the caller.
	 */
	public static final int WARN_DELETE_DOES_NOT_EXIST = 95;
	public static final int ERR_DIRECTORY_DELETE_NOT_ALLOWED = 96;
	public static final int MSG_TABLE_DELETE_NOT_ALLOWED = 97;
	public static final int ERR_DELETE_DOES_NOT_EXIST_LONG = 98;
	public static final int ERR_DELETE_NO_ITEMS = 99;
	public static final int ERR_DELETE_NO_ITEMS_IN_METAFILE = 100;
	public static final int ERR_DELETE_NOT_SUPPORTED = 101;
	public static final int ERR_DELETE_PACKAGE_NOT_EMPTY = 102;
	public static final int ERR_DELETE_ITEM_NOT_WRITEABLE = 103;
	public static final int ERR_DELETE_CONTENTS_NOT_WRITEABLE = 104;
	/**
	 * DELETE_USAGE and DELETE_DESCRIPTION (105 and 107) are not adjacent, because
	 * STR_DELETE_URL_USAGE takes 106 between them. Code must not assume a description id equals
	 * its usage id plus one.
	 */
	public static final int DELETE_USAGE = 105;
	public static final int STR_DELETE_URL_USAGE = 106;
	public static final int DELETE_DESCRIPTION = 107;
	public static final int DELETE_URL_DESCRIPTION = 108;
	public static final int STR_DELETING = 109;
	public static final int DOWNLOAD_USAGE = 110;
	public static final int DOWNLOAD_DESCRIPTION = 111;
	public static final int ERR_DOWNLOAD_NO_META = 112;
	public static final int STR_DOWNLOAD_STRIPPING = 113;
	public static final int STR_DOWNLOAD_NOT_STRIPPING = 114;
	public static final int STR_DOWNLOAD_CLASSES_INCLUDED = 115;
	public static final int STR_DOWNLOAD_CLASSES_NOT_INCLUDED = 116;
	/**
	 * The two spellings CLEAR_DEFAULT_URL_USAGE and CLEARDEFAULTURL_DESCRIPTION are kept as they
	 * stand. Renaming either breaks every reference to it, although the values would stay the
	 * same.
	 */
	public static final int CLEAR_DEFAULT_URL_USAGE = 117;
	public static final int CLEARDEFAULTURL_DESCRIPTION = 118;
	public static final int STR_CLEAR_SERVER_DEFAULT_URL_SUCCESS = 119;
	public static final int STR_CLEAR_DATABASE_DEFAULT_URL_SUCCESS = 120;
	public static final int STR_CLEAR_DATABASE_DEFAULT_NONE = 121;
	public static final int ERR_MODIFY_TABLE_LIST_NO_INPUT_FILE = 122;
	public static final int ERR_NO_TABLE_LIST = 123;
	public static final int STR_ALL_TABLES_USED = 124;
	public static final int STR_INVALID_TABLE_NAMES = 125;
	public static final int STR_UNRESOLVED_PATTERNS = 126;
	public static final int STR_TABLE_NAMES_TO_BE_DELETED = 127;
	public static final int STR_TABLE_NAMES_TO_BE_ADDED = 128;
	public static final int STR_PATTERNS_TO_BE_DELETED = 129;
	public static final int STR_PATTERNS_TO_BE_ADDED = 130;
	public static final int STR_MODIFY_TABLE_LIST_SUCCESS = 131;
	public static final int MODIFY_TABLE_LIST_USAGE = 132;
	public static final int MODIFY_TABLE_LIST_DESCRIPTION = 133;
	public static final int PREFS_USAGE = 134;
	public static final int PREFS_DESCRIPTION = 135;
	public static final int SETTING_RMI = 136;
	/**
	 * STR_OBJECTS through STR_VIEWS form a run of eleven consecutive ids, 145 to 155, declared in
	 * alphabetical order after the first.
	 */
	public static final int ERR_TRUE_FALSE = 137;
	public static final int ERR_NO_PREFERENCES = 138;
	public static final int PUBLISH_USAGE = 139;
	public static final int PUBLISH_DESCRIPTION = 140;
	public static final int ERR_MISSING_METAFILE = 141;
	public static final int ERR_MISSING_PUBLISH_INFO = 142;
	public static final int ERR_NO_TOFROM_SERVER_DATABASE = 143;
	public static final int PUBLISH_SUCCESSFUL = 144;
	public static final int STR_OBJECTS = 145;
	public static final int STR_FORMS = 146;
	public static final int STR_IMAGES = 147;
	public static final int STR_GENERAL = 148;
	public static final int STR_JARS = 149;
	public static final int STR_MEDIA = 150;
	public static final int STR_PACKAGE = 151;
	public static final int STR_PAGES = 152;
	public static final int STR_SOUNDS = 153;
	public static final int STR_TABLES = 154;
	public static final int STR_VIEWS = 155;
	/**
	 * ERR_FILE_NOT_FOUND (156) sits between that run and the EXPORT_ ids, so the export group
	 * starts at 157.
	 */
	public static final int ERR_FILE_NOT_FOUND = 156;
	public static final int EXPORT_DOWNLOADING = 157;
	public static final int EXPORT_DOWNLOADED = 158;
	public static final int EXPORT_CREATING_OPTIONS_FILE = 159;
	public static final int EXPORT_CREATED_OPTIONS_FILE = 160;
	public static final int EXPORT_FILE_REQ = 161;
	public static final int EXPORT_CLASS_REQ = 162;
	public static final int EXPORT_OVERWRITE = 163;
	/**
	 * The ERROR_ prefix (164 to 166 here) and the ERR_ prefix both appear in the table. Nothing in
	 * the lookup distinguishes them; only the value matters.
	 */
	public static final int ERROR_FOUND_NO_CODE = 164;
	public static final int ERROR_WRONG_CODE_FORMAT = 165;
	public static final int ERROR_WRITING_FILE = 166;
	public static final int EXPORT_SOURCE_USAGE = 167;
	public static final int EXPORT_SOURCE_DESCRIPTION = 168;
	public static final int SOURCE_CONTROL_USAGE = 169;
	public static final int SOURCE_CONTROL_DESCRIPTION = 170;
	public static final int SOURCE_CONTROL_TABLES_NOT_SUPPORTED = 171;
	public static final int SOURCE_CONTROL_DIRECTORIES_NOT_SUPPORTED = 172;
	public static final int WARN_ITEM_CHECKED_OUT = 173;
	public static final int WARN_ITEM_NOT_UNDER_SOURCE_CONTROL = 174;
	public static final int ERR_NO_SOURCE_CONTROL_COMMAND = 175;
	public static final int ERR_UNRECOGNIZED_COMMAND = 176;
	public static final int ERR_NO_ITEMS_IN_METAFILE = 177;
	public static final int ERR_NO_ITEM_TO_ACT_UPON = 178;
	public static final int ERR_INTERFACE_NOT_INITIALIZED = 179;
	public static final int WARN_CHANGE_OVERWRITE = 180;
	/**
	 * The REMOVE_DATABASE pair (181, 182) is declared well after ADD_DATABASE_USAGE and
	 * ADD_DATABASE_DESCRIPTION (93, 94), so related commands are not always close together in the
	 * numbering.
	 */
	public static final int REMOVE_DATABASE_USAGE = 181;
	public static final int REMOVE_DATABASE_DESCRIPTION = 182;
	public static final int SET_DEFAULT_URL_USAGE = 183;
	public static final int SETDEFAULTURL_DESCRIPTION = 184;
	public static final int STR_SET_SERVER_DEFAULT_URL_SUCCESS = 185;
	public static final int STR_SET_DATABASE_DEFAULT_URL_SUCCESS = 186;
	public static final int ERR_NO_RELATIVE_URL = 187;
	public static final int ERR_URL_DOES_NOT_EXIST = 188;
	/**
	 * The user and group ids run from 189 to 217. They include prompt-like names such as
	 * STR_USER_NAME (209) alongside progress and error ids, all fetched the same way.
	 */
	public static final int SET_USER_GROUP_INFO_USAGE = 189;
	public static final int SET_USER_GROUP_INFO_DESCRIPTION = 190;
	public static final int ERR_USERS_NO_ACTION = 191;
	public static final int ERR_USERS_NO_USER_NAME = 192;
	public static final int ERR_USERS_NO_GROUP_NAME = 193;
	public static final int ERR_USERS_LOCKSMITH_ILLEGAL_VALUE = 194;
	public static final int ERR_USERS_INVALID_ACTION = 195;
	public static final int ERR_USERS_NO_SET_USER_GROUP_INFO_NODE = 196;
	public static final int ERR_USERS_NO_ACTION_NODES = 197;
	public static final int STR_USERS_CREATING_CERT_USER = 198;
	public static final int STR_USERS_DONE = 199;
	public static final int STR_USERS_CREATING_SILVER_USER = 200;
	public static final int STR_USERS_ADDING_USER_TO_GROUP = 201;
	public static final int STR_CREATING_SILVER_GROUP = 202;
	public static final int STR_DELETING_SILVER_GROUP = 203;
	public static final int STR_DELETING_USER = 204;
	public static final int STR_DELETING_USER_FROM_GROUP = 205;
	public static final int STR_PRIVILEGE_NOT_SPECIFIED = 206;
	public static final int STR_PRIVILEGE_GRANTED = 207;
	public static final int STR_PRIVILEGE_REVOKED = 208;
	public static final int STR_USER_NAME = 209;
	public static final int STR_USER_PASSWORD = 210;
	public static final int STR_USER_FULL_NAME = 211;
	public static final int STR_DESCRIPTION = 212;
	public static final int STR_GROUP_NAME = 213;
	public static final int STR_SETTING_USER_PROPS = 214;
	public static final int STR_UPDATING_CLIENT_CERT = 215;
	public static final int STR_LOCKSMITH_PRIVILEGE_VALUE = 216;
	public static final int STR_SETTING_GROUP_PROPS = 217;
	/**
	 * The set-security ids run from 218 to 240. Each _IGNORING id is declared directly before its
	 * plain counterpart, for example 222 before 223 and 226 before 227.
	 */
	public static final int ERR_SET_SECURITY_NO_INPUT_FILE = 218;
	public static final int ERR_SET_SECURITY_NO_PERMS_NODE = 219;
	public static final int SET_SECURITY_USAGE = 220;
	public static final int SET_SECURITY_DESCRIPTION = 221;
	public static final int ERR_SET_SECURITY_PERMS_NODE_TYPE_IGNORING = 222;
	public static final int ERR_SET_SECURITY_PERMS_NODE_TYPE = 223;
	public static final int ERR_SET_SECURITY_PERMS_TYPE_IGNORING = 224;
	public static final int ERR_SET_SECURITY_PERMS_TYPE = 225;
	public static final int ERR_SET_SECURITY_NO_PERMS_IGNORING = 226;
	public static final int ERR_SET_SECURITY_NO_PERMS = 227;
	public static final int ERR_SET_SECURITY_PERMS_FORMAT = 228;
	/**
	 * ERR_SET_SECURITY_PERMS_FORMAT and ERR_SET_SECURITY_PERMS_FORMAT2 (228, 229) are distinct
	 * keys, so each one fetches its own text.
	 */
	public static final int ERR_SET_SECURITY_PERMS_FORMAT2 = 229;
	public static final int ERR_SET_SECURITY_EMPTY_EXPRESSION = 230;
	public static final int STR_SETTING_SERVER_ADM_SECURITY = 231;
	public static final int STR_SETTING_DLS = 232;
	public static final int STR_SETTING_CLUSTER_SECURITY = 233;
	public static final int STR_SETTING_USER_GROUP_INFO_SECURITY = 234;
	public static final int STR_NO_DB_NAME_IGNORING = 235;
	public static final int STR_NO_DB_NAME = 236;
	public static final int STR_SETTING_DB_PERMS = 237;
	public static final int STR_NO_ITEMS_IGNORING = 238;
	public static final int STR_NO_ITEMS = 239;
	public static final int STR_SETTING_ITEM_PERMS = 240;
	public static final int SERVER_TOOLS_USAGE = 241;
	public static final int SERVER_TOOLS_DESCRIPTION = 242;
	public static final int ERR_NO_TOOL = 243;
	public static final int ERR_UNKNOWN_TOOL = 244;
	/**
	 * The USAGE_ ids (245 to 253) put the word USAGE first, unlike the earlier ..._USAGE names.
	 * The HINT_ ids (267 to 275) cover the same nine operations, but in a different order, so
	 * there is no fixed offset from one set to the other.
	 */
	public static final int USAGE_ADD_CONNECTION_POOL = 245;
	public static final int USAGE_LIST_CONNECTION_POOLS = 246;
	public static final int USAGE_REMOVE_CONNECTION_POOL = 247;
	public static final int USAGE_MODIFY_CONNECTION_POOL = 248;
	public static final int USAGE_QUERY_CONNECTION_POOL = 249;
	public static final int USAGE_GET_LOG = 250;
	public static final int USAGE_CLEAR_LOG = 251;
	public static final int USAGE_GET_CONSOLE = 252;
	public static final int USAGE_GET_DEFAULT_URL = 253;
	/**
	 * The LDAP provider ids run from 254 to 266. LDAP_PROVIDER_CLUSTER_DETECTED is declared
	 * separately at the very end (320), away from this group.
	 */
	public static final int ERR_LDAP_PROVIDER_NO_INPUT_FILE = 254;
	public static final int ERR_LDAP_PROVIDER_NO_LDAP_NODE = 255;
	public static final int ERR_LDAP_PROVIDER_NODE_TYPE_IGNORING = 256;
	public static final int ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE = 257;
	public static final int ERR_LDAP_PROVIDER_MULTIPLE_DIRECTIVES = 258;
	public static final int ERR_LDAP_PROVIDER_NO_DIRECTIVE = 259;
	public static final int ERR_LDAP_PROVIDER_NO_PROVIDER = 260;
	public static final int ERR_LDAP_PROVIDER_PROVIDER_NOT_ON_SERVER = 261;
	public static final int LIST_LDAP_PROVIDERS = 262;
	public static final int ADDING_LDAP_PROVIDERS = 263;
	public static final int NO_LDAP_PROVIDERS = 264;
	public static final int LDAP_PROVIDER_USAGE = 265;
	public static final int LDAP_PROVIDER_DESCRIPTION = 266;
	public static final int HINT_ADD_CONNECTION_POOL = 267;
	public static final int HINT_LIST_CONNECTION_POOLS = 268;
	/**
	 * The INFO_ ids (277 to 293) include separate _DATABASE variants for the default-URL messages,
	 * at 282 and 284, each placed just before its general form.
	 */
	public static final int HINT_QUERY_CONNECTION_POOL = 269;
	public static final int HINT_REMOVE_CONNECTION_POOL = 270;
	public static final int HINT_MODIFY_CONNECTION_POOL = 271;
	public static final int HINT_GET_LOG = 272;
	public static final int HINT_CLEAR_LOG = 273;
	public static final int HINT_GET_DEFAULT_URL = 274;
	public static final int HINT_GET_CONSOLE = 275;
	public static final int WARNING_NO_PROPERTIES_SPECIFIED = 276;
	public static final int INFO_CONNECTION_POOL_ADDED_OK = 277;
	public static final int INFO_CONNECTION_POOL_REMOVED_OK = 278;
	public static final int INFO_CONNECTION_POOL_MODIFIED_OK = 279;
	public static final int INFO_DATABASE_ADDED_OK = 280;
	public static final int INFO_NO_CONNECTION_POOLS = 281;
	public static final int INFO_CLEAR_DEFAULT_URL_OK_DATABASE = 282;
	public static final int INFO_CLEAR_DEFAULT_URL_OK = 283;
	public static final int INFO_SET_DEFAULT_URL_OK_DATABASE = 284;
	public static final int INFO_SET_DEFAULT_URL_OK = 285;
	/**
	 * ERROR_NO_SERVER (294) and ERR_NO_SERVER (31) are two distinct constants with different
	 * values. Both are valid keys, and each fetches its own entry.
	 */
	public static final int INFO_OPERATION_OK = 286;
	public static final int INFO_NO_LOG_RECORDS_FOUND = 287;
	public static final int INFO_LOG_CLEARED_OK = 288;
	public static final int INFO_LOG_PRINTED_OK = 289;
	public static final int INFO_NO_DEFAULT_URL_SERVER = 290;
	public static final int INFO_NO_DEFAULT_URL_DATABASE = 291;
	public static final int INFO_LIST_POOL_JDBC = 292;
	public static final int INFO_LIST_POOL_CONNECTOR = 293;
	public static final int ERROR_NO_SERVER = 294;
	public static final int ERROR_NO_POOL_NAME = 295;
	public static final int ERROR_UNKNOWN_POOL_NAME = 296;
	public static final int ERROR_MALFORMED_PROPERTY_LIST = 297;
	public static final int ERROR_NULL_SERVER_ADMIN_OBJECT = 298;
	public static final int ERROR_MULTIPLE_CP_TYPES = 299;
	public static final int ERROR_NO_CP_TYPE = 300;
	public static final int ERROR_DRIVER_CLASS_NAME_AND_LDS_KEY = 301;
	public static final int ERROR_URL_MUST_BE_SPECIFIED = 302;
	public static final int ERROR_LDS_KEY_BUT_JDBC_URL_AND_CONFIG_PROPS = 303;
	public static final int ERROR_LDS_KEY_BUT_NOT_JDBC_URL_NOR_CONFIG_PROPS = 304;
	/**
	 * ERROR_DATABASE_ALREADY_EXISTS (308) and ERROR_DB_ALREADY_EXISTS (313) are also separate keys
	 * despite the similar names.
	 */
	public static final int ERROR_NO_JDBC_DRIVER_OR_LDS_KEY = 305;
	public static final int ERROR_CP_NOT_FOUND = 306;
	public static final int ERROR_CP_ALREADY_EXISTS = 307;
	public static final int ERROR_DATABASE_ALREADY_EXISTS = 308;
	public static final int ERROR_NO_RA_NAME = 309;
	public static final int ERROR_RA_NAME_UNKOWN = 310;
	public static final int ERROR_NO_USER = 311;
	public static final int ERROR_NO_PASSWORD = 312;
	public static final int ERROR_DB_ALREADY_EXISTS = 313;
	public static final int ERROR_DIR_ALREADY_EXISTS = 314;
	public static final int ERROR_NO_DEFAULT_URL = 315;
	public static final int ERROR_LOG_TYPE_UNDEFINED = 316;
	public static final int ERROR_INVALID_LOG_TABLE = 317;
	public static final int ERROR_LDS_KEY_NOT_FOUND_SYSTEM_DB = 318;
	public static final int ERROR_LDS_KEY_NOT_FOUND_MAIN_DB = 319;
	/**
	 * This is the highest id at present, so the table covers 0 to 320 inclusive. Any new constant
	 * should continue from 321 so the values stay unique.
	 */
	public static final int LDAP_PROVIDER_CLUSTER_DETECTED = 320;

	/**
	 * Holds the single resource manager for this class. It is null until the first getIC call and
	 * then keeps the same instance for as long as the class stays loaded. Only getIC assigns it.
	 */
	private static AgoRsrcMgr m_IC = null;

	/**
	 * Resolves the text for one id by delegating to the shared manager's getString. Because it
	 * calls getIC rather than reading m_IC directly, the first lookup also creates the manager.
	 * For example, getString(STR_DONE) passes 0 through unchanged, and the result, including any
	 * failure for an unknown id, is whatever AgoRsrcMgr returns.
	 */
	public static String getString(int id) {
		return (getIC()).getString(id);
	}

	/**
	 * Lazily creates the manager on the first call and returns the cached instance on every later
	 * call. For example, the first call finds m_IC null, builds the manager and stores it; a
	 * second call skips construction and returns that same object. Calling it directly gives
	 * access to the manager for more than getString.
	 */
	public static AgoRsrcMgr getIC() {
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/cmd/", "Resources%1.123");
		return m_IC;
	}
	
}
