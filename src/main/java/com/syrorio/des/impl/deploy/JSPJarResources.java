/*
 * Maps numeric message IDs to localized text for the JSP jar and WAR deploy commands. Callers pass
 * an int constant to getString, or to buildMessage on the manager returned by getIC. getIC creates
 * one AgoRsrcMgr on its first call and keeps it in a static field, so every later lookup shares
 * that manager.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Defines resources for JSP Jar deploy
 */
public class JSPJarResources {

	/**
	 * Each ID is an index handed to AgoRsrcMgr; PvBuildWar, for instance, passes BUILD_WAR_USAGE
	 * to buildMessage when it prints usage.
	 */
	public static final int ERR_JSP_DEPLOY_INPUT_DATA_NO_URLS = 0;
	public static final int BUILD_JSP_JAR_USAGE = 1;
	public static final int BUILD_JSP_JAR_DESCRIPTION = 2;
	public static final int ERR_NO_ROOTDIR = 3;
	public static final int ERR_DEPLOYING_JAR = 4;
    public static final int JSP_JAR_CREATED = 5;
    public static final int ERR_NO_JSP_FILENAME = 6;
    public static final int DEPLOY_JSP_DESCRIPTION = 7;
    public static final int DEPLOY_JSP_USAGE = 8;
    public static final int ERR_JSP_JAR_FILE_REQ = 9;
    public static final int STR_UPLOADING_JSP_JAR = 10;
    public static final int ERR_JSP_JAR_ALREADY_EXISTS = 11;
    public static final int STR_JSP_JAR_ALREADY_EXISTS_OVERWRITING = 12;
    public static final int BUILD_WAR_DESC = 13;
    public static final int BUILD_WAR_USAGE = 14;
    public static final int ERR_CREATING_ERROR_LOG = 15;
    public static final int ERR_NO_URLS_OR_PLAN = 16;
    public static final int ERR_INVALID_PROJ_DIR = 17;

	/**
	 * Convenience method for getting strings from the resource manager.
	 * @see com.syrorio.rt.util.AgoRsrcMgr#getString
	 */
	public static String getString(int id) {
		return getIC().getString(id);
	}

	/**
	 * Returns the resource manager, creating it on first use.
	 * @return com.syrorio.rt.util.AgoRsrcMgr
	 */
	public static AgoRsrcMgr getIC() {

		if(null == m_IC) {
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/deploy/", "JSPJarResources%1.123");
		}
		return m_IC;
	}

	private static AgoRsrcMgr m_IC;
}
