/*
 * Holds 390 int constants, valued 0 through 389, that serve as message keys, plus one lazily built
 * AgoRsrcMgr that turns a key into a String. A caller passes a constant to getString, which
 * fetches the shared manager through getIC and hands the number on to the manager's own getString.
 * The manager is created on the first call to either method and then reused for every later
 * lookup. Only the number reaches the manager, so a constant's value, not its name, decides which
 * entry a caller gets.
 */
package com.syrorio.des.impl.jarvalidator;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Nothing here is instance state: every member is static, so callers reach it as
 * Resources.getString(Resources.ERR_EMPTY_JAR) and never need an instance. Each constant's value
 * is its position in the list, counting from zero, so the list has no gaps and no repeats; a new
 * key should take the next free number, 390, rather than be slotted in mid-list and force
 * renumbering.
 */
public class Resources {

    /**
     * As compile-time constants, these ints are copied into any class that uses them, so a changed
     * value only reaches that class once it is recompiled against this one.
     */
    static public final int ERR_REBUILD_JAR_ARGS = 0;
    static public final int ERR_REBUILD_JAR_IMPORTED = 1;
    static public final int ERR_REBUILD_JAR_NONEXISTENT = 2;
    static public final int STR_USAGE = 3;
    /**
     * Pairs such as REBUILD_JAR_USAGE (4) and REBUILD_JAR_DESCRIPTION (5) sit next to each other,
     * but no code here derives one from the other. Each is looked up by its own number, and some
     * pairs are out of step: DEPLOY_JSP_DESCRIPTION (233) comes before DEPLOY_JSP_USAGE (234), and
     * IMPORT_FILE_REQ (241) sits between IMPORT_MEDIA_USAGE (240) and IMPORT_MEDIA_DESCRIPTION
     * (242).
     */
    static public final int REBUILD_JAR_USAGE = 4;
    static public final int REBUILD_JAR_DESCRIPTION = 5;
    static public final int STR_OPTIONS = 6;
    static public final int STR_HELP_OPTIONS = 7;
    static public final int STR_DEPLOYING_EJB = 8;
    static public final int STR_VALIDATING_EJB = 9;
    static public final int STR_UPLOADING_JAR = 10;
    static public final int STR_EJB_JAR_UPLOAD_SUCCESS = 11;
    static public final int STR_JAR_SUCCESS = 12;
    static public final int STR_JAR_REBUILD_SUCCESS = 13;
    static public final int STR_UPLOADING_MEDIA_OBJECT = 14;
    static public final int STR_MEDIA_OBJECT_SUCCESS = 15;
    static public final int STR_MEDIA_OBJECT_EXISTS = 16;
    /**
     * From here the names mix WARNING_, ERR_ and STR_ prefixes. The prefix is only part of the
     * name; getString treats every key the same way and returns whatever the manager holds for
     * that number.
     */
    static public final int WARNING_CAPTION = 17;
    static public final int WARNING_JAR_ENTRY_NOT_FOUND = 18;
    static public final int WARNING_DUPLICATE_JAR_ENTRY = 19;
    static public final int WARNING_MANIFEST_WAS_COPIED = 20;
    static public final int ERR_COULD_NOT_LOAD_CLASS = 21;
    static public final int ERR_LOADING_BEANS = 22;
    static public final int ERR_EMPTY_JAR = 23;
    static public final int ERR_IMPORT = 24;
    /**
     * The manifest keys form one run: ERR_JAR_AMBIGUOUS_MANIFEST at 25, the ERR_MANIFEST_ names
     * from 26 to 36 and the WARN_MANIFEST_ names from 37 to 39. Keeping related keys together is a
     * habit of the list, not something the lookup depends on.
     */
    static public final int ERR_JAR_AMBIGUOUS_MANIFEST = 25;
    static public final int ERR_MANIFEST_EMPTY = 26;
    static public final int ERR_MANIFEST_EMPTY_SECTION = 27;
    static public final int ERR_MANIFEST_HEADER = 28;
    static public final int ERR_MANIFEST_LINE_NOT_ATTR_VAL = 29;
    static public final int ERR_MANIFEST_LINE_NO_ATTR = 30;
    static public final int ERR_MANIFEST_LINE_NO_ATTR_VALUE = 31;
    static public final int ERR_MANIFEST_SECTION_ILLEGAL_ATTR = 32;
    static public final int ERR_MANIFEST_SECTION_ILLEGAL_ATTR_VAL = 33;
    static public final int ERR_MANIFEST_SECTION_ATTR_VAL_NOT_ALLOWED = 34;
    static public final int ERR_MANIFEST_SECTION_ATTR_MULTIPLE_VALS = 35;
    static public final int ERR_MANIFEST_MULTIPLE_ENTRIES_FOR_SAME_ITEM = 36;
    static public final int WARN_MANIFEST_EMPTY_ATTR_NAME = 37;
    static public final int WARN_MANIFEST_EMPTY_ATTR_VAL = 38;
    static public final int WARN_MANIFEST_ATTR_NAME_TOO_LONG = 39;
    /**
     * The ERROR_ELEMENT_NAME_ keys run from 40 to 50. The names differ from the ERR_ prefix used
     * elsewhere, but they share the same number space, so each number must stay unique across the
     * whole class.
     */
    static public final int ERROR_ELEMENT_NAME_INVALID_URL = 40;
    static public final int ERROR_ELEMENT_NAME_NO_SERVER_SPEC = 41;
    static public final int ERROR_ELEMENT_NAME_NO_TYPE_INFO = 42;
    static public final int ERROR_ELEMENT_NAME_UNSUPPORTED_TYPE = 43;
    static public final int ERROR_ELEMENT_NAME_NO_DB_INFO = 44;
    static public final int ERROR_ELEMENT_NAME_NO_NAME_INFO = 45;
    static public final int ERROR_ELEMENT_NAME_NO_PARENT_INFO = 46;
    static public final int ERROR_ELEMENT_NAME_INSUFFICIENT_INFO = 47;
    static public final int ERROR_ELEMENT_NAME_FROM_SHORT_NAME_FAILED = 48;
    static public final int ERROR_ELEMENT_NAME_FROM_DB_REL_NAME_FAILED = 49;
    static public final int ERROR_ELEMENT_NAME_FROM_SRV_REL_NAME_FAILED = 50;
    static public final int ERROR_CONSECUTIVE_DOTS = 51;
    static public final int ERROR_INVALID_PACKAGE = 52;
    /**
     * The IMPORT_ and SOURCE_IMPORT_ keys from 53 to 82 sit side by side with usage and
     * description entries for more than one command. A caller picks the exact key it wants;
     * nothing groups them by prefix at run time.
     */
    static public final int IMPORT_JAR_EXISTS_NO_OVERWRITE = 53;
    static public final int IMPORT_CLASS_ONLY = 54;
    static public final int IMPORT_JARS_ONLY = 55;
    static public final int IMPORT_UPLOADING = 56;
    static public final int IMPORT_UPLOADED = 57;
    static public final int SOURCE_IMPORT_UPLOADED = 58;
    static public final int SOURCE_IMPORT_UPLOADED_ACTIVE = 59;
    static public final int IMPORT_SCHEDULE_REQ = 60;
    static public final int IMPORT_MAILINFO_REQ = 61;
    static public final int IMPORT_TABLEINFO_REQ = 62;
    static public final int IMPORT_DSOINFO_REQ = 63;
    static public final int IMPORT_SERVLETINFO_REQ = 64;
    static public final int IMPORT_DATA_TYPE_ERR = 65;
    static public final int IMPORT_NAME_REQ = 66;
    static public final int IMPORT_DSO_ONLY = 67;
    static public final int IMPORT_PRIMTAB_REQ = 68;
    static public final int IMPORT_COLUMNS_REQ = 69;
    static public final int IMPORT_CLASS_REQ = 70;
    static public final int IMPORT_OVERWRITE = 71;
    static public final int IMPORT_CLASS_USAGE = 72;
    static public final int IMPORT_CLASS_DESCRIPTION = 73;
    static public final int IMPORT_SOURCE_ONLY = 74;
    static public final int ERROR_IMPORT_READ_TRUNCATED = 75;
    static public final int ERROR_IMPORT_CANT_PARSE = 76;
    static public final int ERROR_IMPORT_CANT_KEEP = 77;
    static public final int IMPORT_SOURCE_DOWNLOADING_META = 78;
    static public final int IMPORT_SOURCE_USAGE = 79;
    static public final int IMPORT_SOURCE_DESCRIPTION = 80;
    static public final int UPLOAD_USAGE = 81;
    static public final int UPLOAD_DESCRIPTION = 82;
    static public final int STR_UPLOADING_FILE = 83;
    static public final int EXPORT_DOWNLOADING = 84;
    static public final int EXPORT_DOWNLOADED = 85;
    static public final int EXPORT_CREATING_OPTIONS_FILE = 86;
    static public final int EXPORT_CREATED_OPTIONS_FILE = 87;
    static public final int EXPORT_FILE_REQ = 88;
    static public final int EXPORT_CLASS_REQ = 89;
    /**
     * The user-and-group keys run from 96 to 124: usage and description first, then ERR_USERS_
     * errors from 98 to 104, then the STR_ progress and field-label entries.
     */
    static public final int EXPORT_OVERWRITE = 90;
    static public final int ERROR_FOUND_NO_CODE = 91;
    static public final int ERROR_WRONG_CODE_FORMAT = 92;
    static public final int ERROR_WRITING_FILE = 93;
    static public final int EXPORT_SOURCE_USAGE = 94;
    static public final int EXPORT_SOURCE_DESCRIPTION = 95;
    static public final int SET_USER_GROUP_INFO_USAGE = 96;
    static public final int SET_USER_GROUP_INFO_DESCRIPTION = 97;
    static public final int ERR_USERS_NO_ACTION = 98;
    static public final int ERR_USERS_NO_USER_NAME = 99;
    static public final int ERR_USERS_NO_GROUP_NAME = 100;
    static public final int ERR_USERS_LOCKSMITH_ILLEGAL_VALUE = 101;
    static public final int ERR_USERS_INVALID_ACTION = 102;
    static public final int ERR_USERS_NO_SET_USER_GROUP_INFO_NODE = 103;
    static public final int ERR_USERS_NO_ACTION_NODES = 104;
    static public final int STR_USERS_CREATING_CERT_USER = 105;
    static public final int STR_USERS_DONE = 106;
    static public final int STR_USERS_CREATING_SILVER_USER = 107;
    static public final int STR_USERS_ADDING_USER_TO_GROUP = 108;
    static public final int STR_CREATING_SILVER_GROUP = 109;
    static public final int STR_DELETING_SILVER_GROUP = 110;
    static public final int STR_DELETING_USER = 111;
    static public final int STR_DELETING_USER_FROM_GROUP = 112;
    static public final int STR_PRIVILEGE_NOT_SPECIFIED = 113;
    static public final int STR_PRIVILEGE_GRANTED = 114;
    static public final int STR_PRIVILEGE_REVOKED = 115;
    static public final int STR_USER_NAME = 116;
    /**
     * The table-list keys from 125 to 136 end with their own usage and description pair (135,
     * 136), which breaks the habit, seen at 4 and 5, of placing the pair before the related
     * errors.
     */
    static public final int STR_USER_PASSWORD = 117;
    static public final int STR_USER_FULL_NAME = 118;
    static public final int STR_DESCRIPTION = 119;
    static public final int STR_GROUP_NAME = 120;
    static public final int STR_SETTING_USER_PROPS = 121;
    static public final int STR_UPDATING_CLIENT_CERT = 122;
    static public final int STR_LOCKSMITH_PRIVILEGE_VALUE = 123;
    static public final int STR_SETTING_GROUP_PROPS = 124;
    static public final int ERR_MODIFY_TABLE_LIST_NO_INPUT_FILE = 125;
    static public final int ERR_NO_TABLE_LIST = 126;
    static public final int STR_ALL_TABLES_USED = 127;
    static public final int STR_INVALID_TABLE_NAMES = 128;
    static public final int STR_UNRESOLVED_PATTERNS = 129;
    static public final int STR_TABLE_NAMES_TO_BE_DELETED = 130;
    static public final int STR_TABLE_NAMES_TO_BE_ADDED = 131;
    static public final int STR_PATTERNS_TO_BE_DELETED = 132;
    /**
     * Several keys come in _IGNORING and plain forms, for example 141/142, 143/144 and 145/146
     * here, and STR_NO_DB_NAME_IGNORING/STR_NO_DB_NAME at 158/159. They are separate entries, so
     * choosing the wrong one of a pair fetches a different string with no error.
     */
    static public final int STR_PATTERNS_TO_BE_ADDED = 133;
    static public final int STR_MODIFY_TABLE_LIST_SUCCESS = 134;
    static public final int MODIFY_TABLE_LIST_USAGE = 135;
    static public final int MODIFY_TABLE_LIST_DESCRIPTION = 136;
    static public final int ERR_SET_SECURITY_NO_INPUT_FILE = 137;
    static public final int ERR_SET_SECURITY_NO_PERMS_NODE = 138;
    static public final int SET_SECURITY_USAGE = 139;
    static public final int SET_SECURITY_DESCRIPTION = 140;
    static public final int ERR_SET_SECURITY_PERMS_NODE_TYPE_IGNORING = 141;
    /**
     * SOURCE_CONTROL_USAGE and SOURCE_CONTROL_DESCRIPTION (150, 151) are followed by the two
     * NOT_SUPPORTED keys. The keys from 164 to 172 that follow the security block also concern
     * source-control commands by name.
     */
    static public final int ERR_SET_SECURITY_PERMS_NODE_TYPE = 142;
    static public final int ERR_SET_SECURITY_PERMS_TYPE_IGNORING = 143;
    static public final int ERR_SET_SECURITY_PERMS_TYPE = 144;
    static public final int ERR_SET_SECURITY_NO_PERMS_IGNORING = 145;
    static public final int ERR_SET_SECURITY_NO_PERMS = 146;
    static public final int ERR_SET_SECURITY_PERMS_FORMAT = 147;
    static public final int ERR_SET_SECURITY_PERMS_FORMAT2 = 148;
    static public final int ERR_SET_SECURITY_EMPTY_EXPRESSION = 149;
    static public final int SOURCE_CONTROL_USAGE = 150;
    static public final int SOURCE_CONTROL_DESCRIPTION = 151;
    static public final int SOURCE_CONTROL_TABLES_NOT_SUPPORTED = 152;
    static public final int SOURCE_CONTROL_DIRECTORIES_NOT_SUPPORTED = 153;
    static public final int STR_SETTING_SERVER_ADM_SECURITY = 154;
    static public final int STR_SETTING_DLS = 155;
    static public final int STR_SETTING_CLUSTER_SECURITY = 156;
    static public final int STR_SETTING_USER_GROUP_INFO_SECURITY = 157;
    static public final int STR_NO_DB_NAME_IGNORING = 158;
    static public final int STR_NO_DB_NAME = 159;
    static public final int STR_SETTING_DB_PERMS = 160;
    static public final int STR_NO_ITEMS_IGNORING = 161;
    static public final int STR_NO_ITEMS = 162;
    static public final int STR_SETTING_ITEM_PERMS = 163;
    static public final int ERR_NO_SOURCE_CONTROL_COMMAND = 164;
    static public final int ERR_UNRECOGNIZED_COMMAND = 165;
    static public final int ERR_NO_ITEMS_IN_METAFILE = 166;
    static public final int ERR_NO_ITEM_TO_ACT_UPON = 167;
    /**
     * The connection and platform keys from 176 to 184 come in plain and SYS_ forms (181/182 and
     * 183/184). Each form has its own number, just like the _IGNORING pairs.
     */
    static public final int ERR_UNKNOWN_COMMAND = 168;
    static public final int ERR_INTERFACE_NOT_INITIALIZED = 169;
    static public final int WARN_CHANGE_OVERWRITE = 170;
    static public final int WARN_ITEM_CHECKED_OUT = 171;
    static public final int WARN_ITEM_NOT_UNDER_SOURCE_CONTROL = 172;
    static public final int STR_DATABASE_ADDED = 173;
    static public final int STR_SYSTEM_TABLES_SEPARATE = 174;
    static public final int STR_SYSTEM_TABLES_COMBINED = 175;
    static public final int ERR_NO_CONN_FILE = 176;
    static public final int ERR_NO_DB_INFO = 177;
    static public final int ERR_NO_DB_CONN_INFO = 178;
    static public final int ERR_NO_SYS_INFO = 179;
    static public final int ERR_NO_SYS_CONN_INFO = 180;
    static public final int ERR_NO_LDS_KEY_PLATFORM_DRIVER_SET = 181;
    static public final int ERR_SYS_NO_LDS_KEY_PLATFORM_DRIVER_SET = 182;
    static public final int ERR_INVALID_PLATFORM_DRIVER_SET = 183;
    static public final int ERR_SYS_INVALID_PLATFORM_DRIVER_SET = 184;
    static public final int ADD_DATABASE_USAGE = 185;
    static public final int ADD_DATABASE_DESCRIPTION = 186;
    /**
     * The delete keys mix WARN_, ERR_ and MSG_ prefixes (187 to 196) before DELETE_USAGE and
     * DELETE_DESCRIPTION (197, 198). CREATE_PACKAGE_USAGE then follows directly at 199.
     */
    static public final int WARN_DELETE_DOES_NOT_EXIST = 187;
    static public final int ERR_DIRECTORY_DELETE_NOT_ALLOWED = 188;
    static public final int MSG_TABLE_DELETE_NOT_ALLOWED = 189;
    static public final int ERR_DELETE_DOES_NOT_EXIST_LONG = 190;
    static public final int ERR_DELETE_NO_ITEMS = 191;
    static public final int ERR_DELETE_NO_ITEMS_IN_METAFILE = 192;
    static public final int ERR_DELETE_NOT_SUPPORTED = 193;
    static public final int ERR_DELETE_PACKAGE_NOT_EMPTY = 194;
    static public final int ERR_DELETE_ITEM_NOT_WRITEABLE = 195;
    static public final int ERR_DELETE_CONTENTS_NOT_WRITEABLE = 196;
    /**
     * Two JSP compiler usage/description pairs sit back to back, 205/206 and 207/208, with the
     * second marked 1_0 in its name. They are distinct keys, not one key with a variant argument.
     */
    static public final int DELETE_USAGE = 197;
    static public final int DELETE_DESCRIPTION = 198;
    static public final int CREATE_PACKAGE_USAGE = 199;
    static public final int CREATE_PACKAGE_DESCRIPTION = 200;
    static public final int ERR_NO_PACKAGE = 201;
    static public final int ERR_MALFORMED_PACKAGE = 202;
    static public final int ERR_INVALID_PACKAGE_CHARACTERS = 203;
    static public final int ERR_PACKAGE_CREATE_FAILED = 204;
    static public final int JSP_COMPILER_USAGE = 205;
    static public final int JSP_COMPILER_DESCRIPTION = 206;
    static public final int JSP_COMPILER_1_0_USAGE = 207;
    static public final int JSP_COMPILER_1_0_DESCRIPTION = 208;
    static public final int SERVER_TOOLS_USAGE = 209;
    static public final int SERVER_TOOLS_DESCRIPTION = 210;
    static public final int ERR_NO_TOOL = 211;
    static public final int ERR_UNKNOWN_TOOL = 212;
    static public final int DOWNLOAD_USAGE = 213;
    static public final int DOWNLOAD_DESCRIPTION = 214;
    static public final int ERR_DOWNLOAD_NO_META = 215;
    static public final int STR_DOWNLOAD_STRIPPING = 216;
    static public final int STR_DOWNLOAD_NOT_STRIPPING = 217;
    static public final int STR_DOWNLOAD_CLASSES_INCLUDED = 218;
    static public final int STR_DOWNLOAD_CLASSES_NOT_INCLUDED = 219;
    static public final int PREFS_USAGE = 220;
    static public final int PREFS_DESCRIPTION = 221;
    static public final int ERR_TRUE_FALSE = 222;
    static public final int ERR_NO_PREFERENCES = 223;
    static public final int PUBLISH_USAGE = 224;
    static public final int PUBLISH_DESCRIPTION = 225;
    static public final int ERR_MISSING_METAFILE = 226;
    static public final int ERR_MISSING_PUBLISH_INFO = 227;
    static public final int ERR_NO_TOFROM_SERVER_DATABASE = 228;
    static public final int PUBLISH_SUCCESSFUL = 229;
    static public final int REMOVE_DATABASE_USAGE = 230;
    static public final int REMOVE_DATABASE_DESCRIPTION = 231;
    static public final int ERR_NO_JSP_FILENAME = 232;
    static public final int DEPLOY_JSP_DESCRIPTION = 233;
    static public final int DEPLOY_JSP_USAGE = 234;
    static public final int ERR_JSP_JAR_FILE_REQ = 235;
    static public final int STR_UPLOADING_JSP_JAR = 236;
    static public final int ERR_JSP_JAR_ALREADY_EXISTS = 237;
    static public final int ERR_JSP_DEPLOY_INPUT_DATA_NO_URLS = 238;
    static public final int STR_JSP_JAR_ALREADY_EXISTS_OVERWRITING = 239;
    static public final int IMPORT_MEDIA_USAGE = 240;
    static public final int IMPORT_FILE_REQ = 241;
    static public final int IMPORT_MEDIA_DESCRIPTION = 242;
    static public final int STR_IMPORT_MEDIA_OVERWRITING = 243;
    static public final int STR_IMPORT_ERRORS_DETECTED = 244;
    /**
     * The EJB validation keys run from 253 to 269, with STR_SEPARATOR at 259 in the middle of
     * them. STR_SEPARATOR's number has no link to that block beyond its position.
     */
    static public final int ERR_NO_EJBS = 245;
    static public final int STR_JAR_ERRORS = 246;
    static public final int STR_EJB_JAR_UPLOAD_ERROR = 247;
    static public final int STR_IMPORT_MEDIA_OVERWRITE = 248;
    static public final int ERR_WILDCARDS_NOT_SUPPORTED = 249;
    static public final int ERR_IMPORT_SOURCE_NONEXISTENT = 250;
    static public final int STR_ANALYZING_DIRECTORY = 251;
    static public final int STR_IMPORT_SOURCE_DIR_NO_FILES = 252;
    static public final int VALIDATE_EJB_USAGE = 253;
    static public final int VALIDATE_EJB_DESCRIPTION = 254;
    static public final int ERR_EJB_VAL_JAR_FILE_REQ = 255;
    static public final int ERR_EJB_VAL_MAX_SPEC_INVALID = 256;
    static public final int STR_EJB_VAL_DEFAULT_MAX = 257;
    static public final int STR_EJB_VAL_MAX_NO_LIMIT = 258;
    static public final int STR_SEPARATOR = 259;
    static public final int STR_EJB_VAL_VALIDATING_JAR = 260;
    static public final int STR_EJB_VAL_NUM_CATASTR_ERRORS = 261;
    /**
     * The default-URL keys use two spellings: SET_DEFAULT_URL_USAGE (270) pairs with
     * SETDEFAULTURL_DESCRIPTION (271), and CLEAR_DEFAULT_URL_USAGE (275) with
     * CLEARDEFAULTURL_DESCRIPTION (276). Callers must use the names exactly as declared.
     */
    static public final int STR_EJB_VAL_NUM_FATAL_ERRORS = 262;
    static public final int STR_EJB_VAL_NUM_NON_FATAL_ERRORS = 263;
    static public final int STR_EJB_VAL_NUM_WARNINGS = 264;
    static public final int ERR_EJB_VAL_NOT_EJB_JAR = 265;
    static public final int STR_EJB_VAL_VALIDATING_BEAN = 266;
    static public final int STR_STATUS = 267;
    static public final int STR_EJB_VAL_SUCCESS = 268;
    static public final int ERR_EJB_VAL_ERROR = 269;
    static public final int SET_DEFAULT_URL_USAGE = 270;
    static public final int SETDEFAULTURL_DESCRIPTION = 271;
    static public final int STR_SET_SERVER_DEFAULT_URL_SUCCESS = 272;
    static public final int STR_SET_DATABASE_DEFAULT_URL_SUCCESS = 273;
    static public final int ERR_NO_RELATIVE_URL = 274;
    static public final int CLEAR_DEFAULT_URL_USAGE = 275;
    static public final int CLEARDEFAULTURL_DESCRIPTION = 276;
    static public final int STR_CLEAR_SERVER_DEFAULT_URL_SUCCESS = 277;
    static public final int STR_CLEAR_DATABASE_DEFAULT_URL_SUCCESS = 278;
    static public final int STR_CLEAR_DATABASE_DEFAULT_NONE = 279;
    /**
     * The keys from 280 to 301 name JSP parse and compile conditions. Two of them carry WARNING_
     * (297, 298) among the ERR_ names, so the prefix cannot be relied on to sort severity.
     */
    static public final int ERR_INVALID_FILE_EXT = 280;
    static public final int ERR_MISSING_FILENAME = 281;
    static public final int ERR_ILLEGAL_PACKAGE_NAME = 282;
    static public final int ERR_ILLEGAL_DIRECTIVE = 283;
    static public final int ERR_UNMATCHED_ENDING_TAG = 284;
    static public final int ERR_UNRECOGNIZED_JSP_TAG = 285;
    static public final int ERR_ILLEGAL_PARAM_TAG = 286;
    static public final int ERR_ILLEGAL_PARAMS_TAG = 287;
    static public final int ERR_ILLEGAL_FALLBACK_TAG = 288;
    static public final int ERR_UNMATCHED_QUOTES = 289;
    static public final int ERR_UNMATCHED_EXPR_TAG = 290;
    static public final int ERR_UNMATCHED_USEBEAN_ACTION_TAG = 291;
    static public final int ERR_UNMATCHED_PLUGIN_ACTION_TAG = 292;
    static public final int ERR_UNMATCHED_PARAMS_ACTION_TAG = 293;
    static public final int ERR_UNMATCHED_FALLBACK_ACTION_TAG = 294;
    static public final int ERR_NO_HTML_ELEMENT = 295;
    static public final int ERR_TAGLIB_NOT_SUPPORTED = 296;
    static public final int WARNING_REQUIRE_WHITESPACE = 297;
    static public final int WARNING_NO_APP_ROOT = 298;
    static public final int ERR_ILLEGAL_REQUEST_TIME_ATTRIBUTE = 299;
    static public final int ERR_UNTERMINATED_REQUEST_TIME_ATTRIBUTE = 300;
    static public final int JSP_COMPILE_FAILED = 301;
    static public final int BUILD_JSP_JAR_USAGE = 302;
    static public final int BUILD_JSP_JAR_DESCRIPTION = 303;
    static public final int ERR_NO_ROOTDIR = 304;
    static public final int ERR_NO_SERVER = 305;
    /**
     * SERVER through VIEWS (314 to 326) and DIRECTORY through VIEW (327 to 337) are bare names
     * with no prefix. Singular and plural forms, such as OBJECTS 316 and OBJECT 328, are different
     * keys.
     */
    static public final int ERR_NO_DATABASE = 306;
    static public final int ERR_NO_SERVER_OR_DATABASE = 307;
    static public final int ERR_FILE_NOT_FOUND = 308;
    static public final int ERR_PROCESSING_FILE = 309;
    static public final int WARN_DOES_NOT_EXIST = 310;
    static public final int STR_DONE = 311;
    static public final int STR_DOWNLOADING = 312;
    static public final int ERR_NO_XML_INPUT = 313;
    static public final int SERVER = 314;
    static public final int DATABASE = 315;
    static public final int OBJECTS = 316;
    static public final int FORMS = 317;
    static public final int IMAGES = 318;
    static public final int GENERAL = 319;
    static public final int JARS = 320;
    static public final int MEDIA = 321;
    static public final int PACKAGE = 322;
    static public final int PAGES = 323;
    static public final int SOUNDS = 324;
    static public final int TABLES = 325;
    static public final int VIEWS = 326;
    static public final int DIRECTORY = 327;
    static public final int OBJECT = 328;
    static public final int FORM = 329;
    static public final int GENERAL_ELEMENT = 330;
    static public final int IMAGE = 331;
    static public final int JAR = 332;
    static public final int PAGE = 333;
    static public final int SERVLET = 334;
    static public final int SOUND = 335;
    static public final int TABLE = 336;
    static public final int VIEW = 337;
    static public final int ERR_UPLOAD_ITEM_IS_DIRECTORY = 338;
    static public final int ERR_UPLOAD_ITEM_NOT_NORMAL_FILE = 339;
    static public final int ERR_URL_NOT_RELATIVE = 340;
    static public final int ERR_RELATIVE_URL_INVALID = 341;
    static public final int ERR_URL_DOES_NOT_EXIST = 342;
    static public final int ERROR_GET_DB_PLATFORM_LIST = 343;
    static public final int ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT = 344;
    static public final int ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT_2 = 345;
    /**
     * STR_OBJECTS through STR_VIEWS (354 to 364) repeat most plural names from 316 to 326 with a
     * STR_ prefix, under new numbers. For example OBJECTS is 316 but STR_OBJECTS is 354, so
     * swapping the two in a call changes which entry is returned.
     */
    static public final int STR_ENUMERATING_DB_PLATFORMS = 346;
    static public final int STR_PLATFORM = 347;
    static public final int STR_ENUMERATING_DRIVER_SETS = 348;
    static public final int STR_SET = 349;
    static public final int STR_GETTING_DESCRIPTOR = 350;
    static public final int STR_DESCRIPTOR = 351;
    static public final int STR_NO_DESCRIPTOR = 352;
    static public final int ERR_INVALID_COMMAND = 353;
    static public final int STR_OBJECTS = 354;
    static public final int STR_FORMS = 355;
    static public final int STR_IMAGES = 356;
    static public final int STR_GENERAL = 357;
    static public final int STR_JARS = 358;
    static public final int STR_MEDIA = 359;
    static public final int STR_PACKAGE = 360;
    static public final int STR_PAGES = 361;
    static public final int STR_SOUNDS = 362;
    static public final int STR_TABLES = 363;
    /**
     * STR_DEPLOYCAR_USAGE (372) pairs by position with DEPLOY_CAR_DESCRIPTION (373), though only
     * one of them carries a STR_ prefix.
     */
    static public final int STR_VIEWS = 364;
    static public final int ERR_UNABLE_TO_OVERWRITE_JAR = 365;
    static public final int ERR_WRONG_NUMBER_OF_ARGS = 366;
    static public final int ERR_JAR_NOT_FOUND = 367;
    static public final int ERR_NO_MAIN_CLASS = 368;
    static public final int WRN_UNABLE_TO_FIND_PLAN = 369;
    static public final int WRN_UNMATCHED_JNDI_NAME = 370;
    static public final int WRN_UNABLE_TO_FIND_DD = 371;
    /**
     * The VALIDATION_COMPONENT_ keys (380 to 383) and the ERROR_ keys after them close the list.
     * ERROR_NULL_DEPL_DESCR at 389 is the highest value, so 390 is the first free number.
     */
    static public final int STR_DEPLOYCAR_USAGE = 372;
    static public final int DEPLOY_CAR_DESCRIPTION = 373;
    static public final int DEPLOY_CAR_APPLICATION_CLIENT_NOT_FOUND = 374;
    static public final int ERR_WEB_XML_NOT_FOUND = 375;
    static public final int ERR_WEB_XML_NO_PARSE = 376;
    static public final int ERR_WEB_XML_SYNTAX_EXCEPTION = 377;
    static public final int WARN_LOAD_ON_STARTUP_NOT_POSINT = 378;
    static public final int ERR_UNABLE_TO_FIND_EAR_DD = 379;
    static public final int VALIDATION_COMPONENT_DEPL_DESCR = 380;
    static public final int VALIDATION_COMPONENT_ARCHIVE_FILE = 381;
    static public final int VALIDATION_COMPONENT_ENV_PROPS = 382;
    static public final int VALIDATION_COMPONENT_EJB_REFS = 383;
    static public final int ERROR_DD_ENV_PROP_TYPE_VAL_MISMATCH = 384;
    static public final int ERROR_ENV = 385;
    static public final int ERROR_EJB_REF_LINK_EXISTS = 386;
    static public final int ERROR_EJB_REF_LINK_INVALID = 387;
    static public final int ERROR_MISSING_DEPL_DESCR = 388;
    static public final int ERROR_NULL_DEPL_DESCR = 389;
    /**
     * Shared manager that getString reads through. It stays null until the first getIC call, then
     * holds the same instance for as long as this class is loaded; nothing in this class ever
     * resets it.
     */
    private static AgoRsrcMgr m_IC;

    /**
     * Returns the entry for key n by delegating to the manager's getString. Example:
     * getString(ERR_EMPTY_JAR) passes 23, so the result is getIC().getString(23). What happens for
     * a number outside 0 to 389 depends entirely on the manager, since no range check is made
     * here.
     */
    public static String getString(int n)
    {
        // Going through getIC instead of reading m_IC directly ensures the manager exists before
        // the lookup; reading the field first would dereference null on the very first call.
        return getIC().getString(n);
    }

    /**
     * Public, so callers can reach the manager itself, not just single strings. It returns the
     * same instance that getString uses, so both paths share one manager.
     */
    public static AgoRsrcMgr getIC()
    {
        // The null test makes creation happen once. On the first call m_IC is null and a manager
        // is built; on every later call the stored one is returned unchanged.
        if(null == m_IC)
            m_IC = new AgoRsrcMgr("com/syrorio/des/impl/jarvalidator/", "Resources%1.123");
        // Returns the stored manager, whether just built or created on an earlier call.
        return m_IC;
    }
}
