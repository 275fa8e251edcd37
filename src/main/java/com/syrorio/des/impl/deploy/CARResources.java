/*
 * Maps CAR deployment message ids to strings: callers pass one of the integer constants to
 * getString, which forwards it to an AgoRsrcMgr that is created on first use and kept in a static
 * field for every later lookup. The ids run from 0 to 21 without gaps.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * CARResources defines resource ids for CAR deployment and
 * looks up the matching strings.
 */
public class CARResources {

	public static final int STR_USAGE = 0;
	public static final int STR_UPLOADING_CAR = 1;
	public static final int ERR_WRONG_NUMBER_OF_ARGS = 2;
	public static final int STR_CAR_UPLOAD_SUCCESS = 3;
	public static final int ERR_UNABLE_TO_OVERWRITE_JAR = 4;
	public static final int ERR_JAR_NOT_FOUND = 5;
	public static final int ERR_NO_MAIN_CLASS = 6;
	public static final int WRN_UNABLE_TO_FIND_PLAN = 7;
	public static final int WRN_UNMATCHED_JNDI_NAME = 8;
	public static final int ERR_NO_JNDI_URL = 9;
	public static final int WRN_UNMATCHED_ENV_VALUE = 10;
	public static final int WRN_UNABLE_TO_FIND_DD = 11;
	public static final int WRN_UNABLE_TO_FIND_ALTERNATE_DD = 12;
	public static final int ERR_INVALID_ALTERNATE_LOCATION = 13;
    public static final int STR_DEPLOYCAR_USAGE = 14;
    public static final int DEPLOY_CAR_DESCRIPTION = 15;
    public static final int DEPLOY_CAR_APPLICATION_CLIENT_NOT_FOUND = 16;
    public static final int DEPLOY_CAR_JAR_OPTIONS_NOT_FOUND = 17;
    public static final int DEPLOY_CAR_JAR_NOT_FOUND = 18;
    public static final int ERR_UNABLE_TO_CONTACT_SERVER = 19;
    public static final int ERR_DB_NOT_FOUND = 20;
    public static final int WRN_NO_MDTYPE_CAR_JAR_OPTS = 21;

	/**
	 * Get a string from resource bundle.
	 * @param id ID
	 * @return String
	 */
	static public String getString(int id) {
		// Goes through getIC rather than the field, so the manager exists before the first lookup.
		return getIC().getString(id);
	}

	/**
	 * Get resource manager.
	 * @return AgoRsrcMgr
	 */
	static public AgoRsrcMgr getIC() {
		// Built once with the package resource path and bundle name; every later call returns the
		// same manager.
		if (null == m_IC) {
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/deploy/",
					"CARResources"+"%1.123");
		}
		return m_IC;
	}

	/**
	 * Null until getIC first runs, and read only through getIC.
	 */
	private static AgoRsrcMgr m_IC;
}
