/*
 * Maps numeric message ids to localized text for this package. Each public int constant is a key,
 * and callers pass one to getString. getString goes through getIC, which builds one AgoRsrcMgr on
 * first use and keeps it in a static field for every later lookup, so no setup call is needed
 * before a lookup. The ids run without gaps from 0 to 156, and each value appears exactly once.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Holds only static members, so the class is used without creating an instance and all callers
 * share one resource manager.
 */
public class Resources {

	//	File Constants
	public static final int STR_USAGE 							= 0;

	/**
	 * Every constant's value is the key handed to AgoRsrcMgr.getString. Changing a value therefore
	 * changes which entry a caller gets, even though the constant's name stays the same.
	 */
	public static final int ERR_IMPORT_SOURCE_NONEXISTENT 		= 1;
	public static final int ERR_ENV_VAR_NOT_SET 				= 2;
	public static final int ERR_NO_EJBS 						= 3;
	public static final int STR_JAR_ERRORS	 					= 4;
	public static final int STR_EJB_JAR_UPLOAD_ERROR 			= 5;
	public static final int STR_JAR_UPLOAD_ERROR 				= 6;

	/**
	 * The numbering continues without a gap from 6 here, so entries can be added only at the end
	 * without disturbing existing keys.
	 */
	public static final int STR_OPTIONS 						= 7;
	public static final int STR_HELP_OPTIONS 					= 8;
	public static final int STR_DEPLOYING_EJB 					= 9;
	public static final int STR_VALIDATING_EJB 					= 10;
	public static final int STR_UPLOADING_JAR 					= 11;
	public static final int STR_EJB_JAR_UPLOAD_SUCCESS 			= 12;
	public static final int STR_JAR_SUCCESS 					= 13;
	public static final int STR_UPLOADING_MEDIA_OBJECT 			= 14;
	public static final int STR_MEDIA_OBJECT_SUCCESS 			= 15;
	public static final int STR_MEDIA_OBJECT_EXISTS 			= 16;

	/**
	 * Ids 17 through 83 follow in strict sequence. No two constants share a value, so a lookup by
	 * any one of them reaches exactly one entry.
	 */
	public static final int WARNING_CAPTION 					= 17;
	public static final int WARNING_MANIFEST_WAS_COPIED			= 18;
	public static final int ERR_COULD_NOT_LOAD_CLASS 			= 19;
	public static final int ERR_IMPORT 							= 20;
	public static final int ERR_MANIFEST_EMPTY 					= 21;
	public static final int ERR_MANIFEST_EMPTY_SECTION 			= 22;
	public static final int ERR_MANIFEST_HEADER 				= 23;
	public static final int ERR_MANIFEST_LINE_NOT_ATTR_VAL 		= 24;
	public static final int ERR_MANIFEST_LINE_NO_ATTR 			= 25;
	public static final int ERR_MANIFEST_LINE_NO_ATTR_VALUE 	= 26;
	public static final int ERR_MANIFEST_SECTION_ILLEGAL_ATTR 	= 27;
	public static final int ERR_MANIFEST_SECTION_ILLEGAL_ATTR_VAL = 28;
	public static final int ERR_MANIFEST_SECTION_ATTR_VAL_NOT_ALLOWED = 29;
	public static final int ERR_MANIFEST_SECTION_ATTR_MULTIPLE_VALS = 30;
	public static final int ERR_MANIFEST_MULTIPLE_ENTRIES_FOR_SAME_ITEM = 31;
	public static final int WARN_MANIFEST_EMPTY_ATTR_NAME 		= 32;
	public static final int WARN_MANIFEST_EMPTY_ATTR_VAL 		= 33;
	public static final int WARN_MANIFEST_ATTR_NAME_TOO_LONG 	= 34;
	public static final int ERROR_ELEMENT_NAME_INVALID_URL 		= 35;
	public static final int ERROR_ELEMENT_NAME_NO_SERVER_SPEC 	= 36;
	public static final int ERROR_ELEMENT_NAME_NO_TYPE_INFO 	= 37;
	public static final int ERROR_ELEMENT_NAME_UNSUPPORTED_TYPE = 38;
	public static final int ERROR_ELEMENT_NAME_NO_DB_INFO 		= 39;
	public static final int ERROR_ELEMENT_NAME_NO_NAME_INFO 	= 40;
	public static final int ERROR_ELEMENT_NAME_NO_PARENT_INFO 	= 41;
	public static final int ERROR_ELEMENT_NAME_INSUFFICIENT_INFO = 42;
	public static final int ERROR_ELEMENT_NAME_FROM_SHORT_NAME_FAILED = 43;
	public static final int ERROR_ELEMENT_NAME_FROM_DB_REL_NAME_FAILED = 44;
	public static final int ERROR_ELEMENT_NAME_FROM_SRV_REL_NAME_FAILED = 45;
	public static final int ERROR_CONSECUTIVE_DOTS 				= 46;
	public static final int ERROR_INVALID_PACKAGE 				= 47;
	public static final int ERR_NO_ITEMS_IN_METAFILE 			= 48;
	public static final int ERR_NO_ITEM_TO_ACT_UPON 			= 49;
	public static final int ERR_UNKNOWN_COMMAND 				= 50;
	public static final int WARN_CHANGE_OVERWRITE 				= 51;
	public static final int JSP_COMPILER_USAGE 					= 52;
	public static final int JSP_COMPILER_DESCRIPTION 			= 53;
	public static final int JSP_COMPILER_1_0_USAGE 				= 54;
	public static final int JSP_COMPILER_1_0_DESCRIPTION 		= 55;
	public static final int VALIDATE_EJB_USAGE 					= 56;
	public static final int VALIDATE_EJB_DESCRIPTION 			= 57;
	public static final int ERR_EJB_VAL_JAR_FILE_REQ 			= 58;
	public static final int ERR_EJB_VAL_MAX_SPEC_INVALID 		= 59;
	public static final int STR_EJB_VAL_DEFAULT_MAX 			= 60;
	public static final int STR_EJB_VAL_MAX_NO_LIMIT 			= 61;
	public static final int STR_SEPARATOR 						= 62;
	public static final int STR_EJB_VAL_VALIDATING_JAR 			= 63;
	public static final int STR_EJB_VAL_NUM_CATASTR_ERRORS 		= 64;
	public static final int STR_EJB_VAL_NUM_FATAL_ERRORS 		= 65;
	public static final int STR_EJB_VAL_NUM_NON_FATAL_ERRORS 	= 66;
	public static final int STR_EJB_VAL_NUM_WARNINGS 			= 67;
	public static final int ERR_EJB_VAL_NOT_EJB_JAR 			= 68;
	public static final int STR_EJB_VAL_VALIDATING_BEAN 		= 69;
	public static final int STR_STATUS 							= 70;
	public static final int STR_EJB_VAL_SUCCESS 				= 71;

	/**
	 * Values continue at 72, one after STR_EJB_VAL_SUCCESS at 71. Blank lines between groups do
	 * not skip any number.
	 */
	public static final int ERR_EJB_VAL_ERROR 					= 72;
	public static final int ERR_INVALID_FILE_EXT 				= 73;
	public static final int ERR_MISSING_FILENAME 				= 74;
	public static final int ERR_ILLEGAL_PACKAGE_NAME			= 75;
	public static final int ERR_ILLEGAL_DIRECTIVE 				= 76;
	public static final int ERR_UNMATCHED_ENDING_TAG 			= 77;

	public static final int ERR_UNRECOGNIZED_JSP_TAG 			= 78;
	public static final int ERR_ILLEGAL_PARAM_TAG 				= 79;
	public static final int ERR_ILLEGAL_PARAMS_TAG				= 80;
	public static final int ERR_ILLEGAL_FALLBACK_TAG			= 81;

	public static final int ERR_UNMATCHED_QUOTES 				= 82;
	public static final int ERR_UNMATCHED_EXPR_TAG 				= 83;
	public static final int ERR_UNMATCHED_USEBEAN_ACTION_TAG 	= 84;
	public static final int ERR_UNMATCHED_PLUGIN_ACTION_TAG 	= 85;
	public static final int ERR_UNMATCHED_PARAMS_ACTION_TAG  	= 86;
	public static final int ERR_UNMATCHED_FALLBACK_ACTION_TAG 	= 87;
	public static final int ERR_NO_HTML_ELEMENT 				= 88;
	public static final int ERR_TAGLIB_NOT_SUPPORTED 			= 89;
	public static final int WARNING_REQUIRE_WHITESPACE 			= 90;
	public static final int WARNING_NO_APP_ROOT 				= 91;
	public static final int ERR_ILLEGAL_REQUEST_TIME_ATTRIBUTE 	= 92;
	public static final int ERR_UNTERMINATED_REQUEST_TIME_ATTRIBUTE = 93;
	/**
	 * The highest value in this run is 94. The next group resumes at 95 after the blank line, with
	 * nothing reserved in between.
	 */
	public static final int JSP_COMPILE_FAILED 					= 94;

	public static final int BUILD_WAR_DESC						= 95;
	public static final int BUILD_WAR_USAGE 					= 96;
	public static final int ERR_CREATING_ERROR_LOG 				= 97;
	public static final int ERR_DEPLOYING_JAR 					= 98;
	public static final int JSP_JAR_CREATED 					= 99;
	public static final int ERR_NO_SERVER 						= 100;
	public static final int ERR_NO_DATABASE 					= 101;
	public static final int ERR_NO_SERVER_OR_DATABASE 			= 102;
	public static final int ERR_FILE_NOT_FOUND 					= 103;
	public static final int ERR_PROCESSING_FILE 				= 104;
	public static final int WARN_DOES_NOT_EXIST 				= 105;
	public static final int STR_DONE 							= 106;
	public static final int STR_DOWNLOADING 					= 107;

	public static final int ERR_NO_XML_INPUT 					= 108;

	/**
	 * Values 109 and 110 sit directly between ERR_NO_XML_INPUT at 108 and the block that starts at
	 * 111.
	 */
	public static final int SERVER 								= 109; // generic
	public static final int DATABASE 							= 110;

	/**
	 * Values 111 through 122 form one block, and values 123 through 132 form the next. The two
	 * blocks are contiguous, with nothing numbered in between.
	 */
	public static final int OBJECTS 							= 111;
	public static final int FORMS 								= 112;
	public static final int IMAGES 								= 113;
	public static final int GENERAL 							= 114;
	public static final int JARS 								= 115;
	public static final int MEDIA 								= 116;
	public static final int PACKAGE 							= 117;
	public static final int PAGES 								= 118;
	public static final int SOUNDS 								= 119;
	public static final int TABLES 								= 120;
	public static final int VIEWS 								= 121;
	public static final int DIRECTORY 							= 122;

	public static final int OBJECT 								= 123;
	public static final int FORM 								= 124;
	public static final int GENERAL_ELEMENT 					= 125;
	public static final int IMAGE 								= 126;
	public static final int JAR 								= 127;
	public static final int PAGE 								= 128;
	public static final int SERVLET 							= 129;
	public static final int SOUND 								= 130;
	public static final int TABLE 								= 131;
	public static final int VIEW 								= 132;

	/**
	 * Numbering resumes at 133, one past VIEW at 132, and carries on to 140 across the blank line
	 * after ERR_RELATIVE_URL_INVALID.
	 */
	public static final int ERR_UPLOAD_ITEM_IS_DIRECTORY 		= 133;
	public static final int ERR_UPLOAD_ITEM_NOT_NORMAL_FILE 	= 134;
	public static final int ERR_URL_NOT_RELATIVE 				= 135;
	public static final int ERR_RELATIVE_URL_INVALID 			= 136;

	public static final int ERR_URL_DOES_NOT_EXIST 				= 137;
	public static final int ERROR_GET_DB_PLATFORM_LIST 			= 138;
	public static final int ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT  = 139;
	/**
	 * The value 140 follows the previous constant's 139 and is a separate key from it.
	 */
	public static final int ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT_2= 140;

	public static final int STR_ENUMERATING_DB_PLATFORMS 		= 141;
	public static final int STR_PLATFORM 						= 142;
	public static final int STR_ENUMERATING_DRIVER_SETS 		= 143;
	public static final int STR_SET 							= 144;
	public static final int STR_GETTING_DESCRIPTOR 				= 145;
	public static final int STR_DESCRIPTOR 						= 146;
	public static final int STR_NO_DESCRIPTOR 					= 147;
	public static final int ERR_INVALID_COMMAND 				= 148;
	public static final int ERR_UNABLE_TO_OVERWRITE_JAR 		= 149;
	public static final int ERR_WRONG_NUMBER_OF_ARGS 			= 150;
	public static final int ERR_JAR_NOT_FOUND 					= 151;

	/**
	 * The last block ends at 156. A new constant would take 157 to keep the sequence unbroken and
	 * leave earlier keys untouched.
	 */
	public static final int VALIDATE_EAR_USAGE 					= 152;
	public static final int VALIDATE_EAR_DESCRIPTION 			= 153;
	public static final int ERR_VAL_EAR_FILE_REQ 				= 154;
	public static final int ERR_VAL_EAR_FILE_NOT_FOUND 			= 155;
	public static final int ERR_VAL_EAR_EXTENSION_REQ 			= 156;

	/**
	 * The shared resource manager. It stays null until the first getIC call creates it, and every
	 * later lookup reuses it.
	 */
	private static AgoRsrcMgr m_IC;


	  /**
	   * Goes through getIC instead of reading m_IC, so the first lookup also creates the manager.
	   * For example, getString(STR_DONE) passes 106 to the manager and returns what the manager
	   * returns.
	   */
	  public static String getString (int id)
	  {
	    return getIC().getString(id);
	  }

	  /**
	   * Public, so callers can reach the manager directly and use it beyond getString. Each call
	   * returns the same instance once it exists.
	   */
	  public static AgoRsrcMgr getIC ()
	  {
	    // The null check makes creation lazy. Only a call that finds m_IC unset builds the
	    // manager, with the package path as its first argument and the second string passed
	    // exactly as written.
	    if (null == m_IC)
	      m_IC = new AgoRsrcMgr ("com/syrorio/des/impl/misc/",
	                             "Resources%1.123");
	    // Returns the cached instance whether it was just created or created earlier.
	    return m_IC;
	  }


}
