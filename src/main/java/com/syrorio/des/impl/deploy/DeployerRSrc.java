/*
 * Holds integer ids for the deployment tools' messages and hands them to one shared AgoRsrcMgr.
 * Callers pass a constant to getString, or use the manager from getIC directly. getString itself
 * goes through getIC, so the manager is built on whichever call comes first and reused by every
 * later one.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 Wrapper class for the methods in the AgoRsrcMgr.
*/
public class DeployerRSrc 
{
	/**
	 * The ids run from 0 to 87 in declaration order with no gaps or repeats, so each constant
	 * selects a different entry. Most carry a prefix such as ERR_, ERROR_, WARN_ or STR_ that
	 * marks the kind of text.
	 */
	public static final int STR_WAR_DEPLOY_USAGE													= 0;
	public static final int STR_EAR_USAGE															= 1;
	public static final int WAR_DEPLOYER_DESCRIPTION												= 2;
	public static final int EAR_DEPLOYER_DESCRIPTION												= 3;
	public static final int STR_REMOTE_TYPE															= 4;
	public static final int STR_HOME_TYPE															= 5;
	public static final int STR_CANT_DELETE_MULTI													= 6;
	/**
	 * Most ids from here to 27 name error texts about bad arguments, files that already exist or
	 * are missing, and nodes absent from a JAR.
	 */
	public static final int ERR_WAR_DEPLOY_ARGS														= 7;
	public static final int EAR_ERR_ARGS															= 8;
	public static final int ERR_DB_NOT_FOUND														= 9;
	public static final int ERR_TEMP_DIR_EXISTS														= 10;
	public static final int ERR_WAR_EXISTS															= 11;
	public static final int ERR_EAR_EXISTS															= 12;
	public static final int STR_DEPLOYED															= 13;
	public static final int STR_REMOTE																= 14;
	public static final int ERR_WAR_FILE_NOT_FOUND													= 15;
	public static final int ERR_EAR_FILE_NOT_FOUND													= 16;
	public static final int ERR_DEPLOYMENT_DESCRIPTOR_NOT_FOUND										= 17;
	public static final int ERR_OPTIONS_FILE_NOT_FOUND												= 18;
	public static final int ERR_OPTIONS_FILE_FORMAT													= 19;
	public static final int ERR_NO_																	= 20;
	public static final int ERR_NO_WARJAR_NODE_IN_JAR												= 21;
	public static final int ERR_NO_EARJAR_NODE_IN_JAR												= 22;
	public static final int ERR_NO_WAR_FILE_NAME_IN_JAR												= 23;
	public static final int ERR_NO_EAR_FILE_NAME_IN_JAR												= 24;
	public static final int ERR_NO_EJBRUNTIMEINFO_IN_JAR											= 25;
	public static final int ERR_NO_ROLES_IN_JAR														= 26;
	public static final int ERR_REMOTE_JAR_SAVE_JAR_NOT_ACTIVE										= 27;
	/**
	 * Ids 28 to 42 are warnings which, by their names, report modules, roles, fields, finder
	 * methods and resource references that are missing or incomplete.
	 */
	public static final int WARN_IGNORING_MODULE_WITH_INVALID_TYPE									= 28;
	public static final int WARN_NO_MODULES_TO_DEPLOY												= 29;
	public static final int WARN_ROLE_MAPPING_WITH_NO_NAME											= 30;
	public static final int WARN_ROLE_NOT_FOUND_IN_JAR												= 31;
	public static final int WARN_FIELD_COMP_NOT_FOUND												= 32;
	public static final int WARN_FIELD_NOT_FOUND													= 33;
	public static final int WARN_NO_FIELD_NAME_IN_OPTIONS											= 34;
	public static final int WARN_NO_FIELDS_FOR_BEAN													= 35;
	public static final int WARN_INCOMPLETE_FINDER_METHOD_IN_OPTIONS								= 36;
	public static final int WARN_NO_FINDER_METHODS_IN_JAR											= 37;
	public static final int WARN_NO_FINDER_METHOD													= 38;
	public static final int WARN_FINDER_METHOD_WITH_NO_NAME											= 39;
	public static final int WARN_NO_RESOURCE_REFS_IN_JAR											= 40;
	public static final int WARN_RESOURCE_REF_NOT_FOUND_IN_JAR										= 41;
	public static final int WARN_RESOURCE_REF_WITH_NO_NAME											= 42;
	/**
	 * Ids 43 to 50 concern compiling and saving in the JAR designer, covering both success and
	 * failure messages.
	 */
	public static final int STR_JARDESIGNER_TITLE													= 43;
	public static final int STR_OVERWRITE_STUBS_JAR													= 44;
	public static final int COMPILING_AND_MAKING_STUBS												= 45;
	public static final int ERROR_WHILE_SAVING														= 46;
	public static final int SAVE_SUCCESSFUL															= 47;
	public static final int SAVE_AND_ACTIVATE_SUCCESSFUL											= 48;
	public static final int STR_JAR_ERRORS_GENERATED												= 49;
	public static final int STR_SAVE_FAILED															= 50;
	/**
	 * Ids 51 to 60 are ERROR_ texts about finders, primary-key fields, foreign beans, interfaces
	 * and values.
	 */
	public static final int ERROR_PARSING_FINDER													= 51;
	public static final int ERROR_PK_CLASS_NOT_SPECIFIED											= 52;
	public static final int ERROR_PK_FIELD_DOES_NOT_EXIST											= 53;
	public static final int ERROR_PK_FIELD_NOT_IN_BEAN												= 54;
	public static final int ERROR_PK_FIELD_UNMAPPED													= 55;
	public static final int ERROR_FOREIGN_BEAN_UNMAPPED												= 56;
	public static final int ERROR_FOREIGN_BEAN_NOT_FOUND											= 57;
	public static final int ERROR_BEAN_NOT_FOUND													= 58;
	public static final int ERROR_INVALID_INTERFACE													= 59;
	public static final int ERROR_VALUE_NOT_FOUND													= 60;
	/**
	 * Ids 61 to 76 are progress texts for the steps of a deployment, from extracting the archive
	 * through compiling and uploading to completion.
	 */
	public static final int STR_EXTRACTING_WAR														= 61;
	public static final int STR_EXTRACTING_EAR														= 62;
	public static final int STR_COMPILING_JSPS														= 63;
	public static final int STR_COMPILING_JAVA_FILES												= 64;
	public static final int STR_UPLOADING_SERVER_FILES												= 65;
	public static final int STR_REMOVING_SERVER_FILES												= 66;
	public static final int STR_UPLOADING_WEB_INF_LIB_JARS											= 67;
	public static final int STR_REMOVING_WEB_INF_LIB_JARS											= 68;
	public static final int STR_UPLOADING_DEPLOYED_OBJ												= 69;
	public static final int STR_UPLOADING_CLIENT_JAR												= 70;
	public static final int STR_READING_DESCRIPTOR													= 71;
	public static final int STR_COMPILE_SETUP														= 72;
	public static final int STR_COMPILING_JSP_FILE													= 73;
	public static final int STR_FILE_ARG															= 74;
	public static final int STR_TASK_COMPLETE														= 75;
	public static final int STR_DEPLOYMENT_COMPLETED												= 76;
	/**
	 * Ids 77 to 85 belong to the QDEPLOY command: its usage, its description, argument errors and
	 * the checks for modified plans or files.
	 */
	public static final int STR_WAR_QDEPLOY_USAGE													= 77;
	public static final int WAR_QDEPLOYER_DESCRIPTION												= 78;
	public static final int ERR_WAR_QDEPLOY_ARGS													= 79;
	public static final int ERR_WAR_NOT_DEPLOYED													= 80;
	public static final int ERR_FILE_DIR_NOT_FOUND													= 81;
	public static final int ERR_QDEPLOY_PLAN_MODIFIED												= 82;
	public static final int ERR_QDEPLOY_JSD_MODIFIED												= 83;
	public static final int STR_QDEPLOY_SEARCHING_MODIFIED_FILES									= 84;
	public static final int STR_QDEPLOY_NOTHING_CHANGED												= 85;
	public static final int ERROR_USE_I_SWITCH														= 86;
	public static final int ERR_EJB_NOT_IN_PACAKGE													= 87;


	/**
	 * Looks up the text for one of the ids above by delegating to the shared manager, which is
	 * built first if no earlier call has done so.
	 */
	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	/**
	 * Returns the single manager for this class, so callers can use its other methods directly.
	 */
	public static AgoRsrcMgr getIC()
	{
		// A null field means no lookup has happened yet, so the manager is built from this
		// package's resource path and the name string, then stored.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/deploy/","DeployerRSrc%1.123");
		return m_IC;
	}

	/**
	 * Starts null and is set once by getIC; nothing else in this class assigns it.
	 */
	private static AgoRsrcMgr m_IC = null;
}
