/*
 * Maps WAR deployment messages to integer ids and lazily creates one shared resource manager to
 * look them up. Callers pass an id either to getString or to the manager from getIC when they
 * build formatted messages. PvWARDeployer, for example, uses the manager for its usage text and
 * for argument errors.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.rt.util.AgoRsrcMgr;

public class WARResources
{
	/**
	 * The ids run contiguously from 0 to 46, and each one is used as a key passed to AgoRsrcMgr,
	 * so a new message takes the next free number.
	 */
	public static final int	STR_WAR_DEPLOY_USAGE						= 0;
	public static final int	WAR_DEPLOYER_DESCRIPTION					= 1;
	public static final int ERR_WAR_DEPLOY_ARGS						= 2;
	public static final int	ERR_DB_NOT_FOUND							= 3;
	public static final int	ERR_WAR_EXISTS								= 4;
	public static final int ERR_WAR_FILE_NOT_FOUND						= 5;
	public static final int	ERR_DEPLOYMENT_DESCRIPTOR_NOT_FOUND			= 6;
	public static final int	ERR_OPTIONS_FILE_NOT_FOUND					= 7;
	public static final int	ERR_OPTIONS_FILE_FORMAT						= 8;
	public static final int	ERR_NO_WARJAR_NODE_IN_JAR					= 9;
	public static final int	ERR_NO_WAR_FILE_NAME_IN_JAR					= 10;
	public static final int	ERR_NO_ROLES_IN_JAR							= 11;
	public static final int WARN_ROLE_MAPPING_WITH_NO_NAME				= 12;
	public static final int WARN_ROLE_NOT_FOUND_IN_JAR					= 13;
	public static final int WARN_NO_RESOURCE_REFS_IN_JAR				= 14;
	public static final int	WARN_RESOURCE_REF_NOT_FOUND_IN_JAR			= 15;
	public static final int WARN_RESOURCE_REF_WITH_NO_NAME				= 16;
	public static final int	SAVE_SUCCESSFUL								= 17;
	public static final int	STR_EXTRACTING_WAR							= 18;
	public static final int	STR_COMPILING_JSPS							= 19;
	public static final int	STR_COMPILING_JAVA_FILES					= 20;
	public static final int	STR_UPLOADING_SERVER_FILES					= 21;
	public static final int	STR_REMOVING_SERVER_FILES					= 22;
	public static final int	STR_UPLOADING_WEB_INF_LIB_JARS				= 23;
	public static final int	STR_REMOVING_WEB_INF_LIB_JARS				= 24;
	public static final int STR_UPLOADING_DEPLOYED_OBJ					= 25;
	public static final int STR_READING_DESCRIPTOR						= 26;
	public static final int STR_COMPILE_SETUP							= 27;
	public static final int STR_COMPILING_JSP_FILE						= 28;
	public static final int	STR_FILE_ARG								= 29;
	public static final int STR_TASK_COMPLETE							= 30;
	public static final int STR_DEPLOYMENT_COMPLETED					= 31;
	public static final int STR_DEPLOYED								= 32;
	public static final int ERROR_VALUE_NOT_FOUND						= 33;
	public static final int ERROR_USE_I_SWITCH							= 34;
	public static final int VALID_DD_NOT_FOUND							= 35;
	public static final int INCORRECT_DD_ROOT_NODE						= 36;
	public static final int JAVA_COMPILATION_FAILED_REPORT				= 37;
	public static final int JAVA_COMPILATION_FAILED						= 38;
	public static final int ERROR_SERVLET_COMPILATION_FAILED			= 39;
	public static final int JSP_FILE_DOESNOT_EXIST						= 40;
	public static final int UNABLE_UPDATE_USESJARS_LIST					= 41;
	public static final int URLS_LIST_INVALID							= 42;
	public static final int NO_URLS_DEPLOY_TO							= 43;
	public static final int NO_SERVLETCLASS_JSPFILE						= 44;
	public static final int INVALID_OR_MISSING_DP						= 45;
	public static final int INVALID_DP									= 46;

	/**
	 * Null until the first getIC call; every later call reuses this same instance.
	 */
	private static AgoRsrcMgr m_IC = null;

	/**
	 * Resolves the id through the shared manager, creating the manager first if needed.
	 */
	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	public static AgoRsrcMgr getIC()
	{
		// Creation waits until a message is first requested.
		if (null == m_IC)
		{
			// The first argument is the package directory this class lives in.
			m_IC = new AgoRsrcMgr("com/syrorio/srvtools/deploy/war/", "WARResources%1.123");
		}

		return m_IC;
	}
}
