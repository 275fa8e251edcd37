package com.syrorio.srvtools.deploy.rar;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Access to the resource strings used by RAR deployment.
 * 
 */
public class	RARResources
{

	/**
	 * Message ids must match the entries in the RARResources bundle; renumbering one shows the
	 * wrong text.
	 */
	public static final int			RAR_DEPLOY_USAGE				= 0;
	public static final int			ERR_RAR_DEPLOY_ARGS				= 1;		// Server name and database name and RAR file required
	public static final int			RAR_DEPLOYER_DESCRIPTION		= 2;
	public static final int			OVERWRITE_NOT_ALLOWED			= 3;
	public static final int			DP_FILE_NOT_FOUND				= 4;		// Deployment properties file not found
	public static final int			ERROR_RAR_FILE_DOES_NOT_EXIST	= 5;
	public static final int			RAR_ERROR_UNZIP				= 6;	// Error unziping the RAR
	public static final int			RAR_ERROR_PARSING_DD			= 7;	// Error parsing the DD
	public static final int			RAR_ERROR_PARSING_DP			= 8;	// Error parsing the DP
	public static final int			RAR_ERROR_READING_JARS			= 9;	// Error reading the RAR jars from the zipfile
	public static final int			RAR_POOL_NAME_NOT_SPECIFIED		= 10;	// Connection pool name not specified in DP
	public static final int			RAR_POOL_USER_NOT_SPECIFIED		= 11;	// user not specified in DP
	public static final int			RAR_POOL_PASSWORD_NOT_SPECIFIED	= 12;	// password not specified in DP
	public static final int			RAR_POOL_XA_NOT_SPECIFIED		= 13;	// xa not specified in pool DP
	public static final int			RAR_WHITE_SPACE_IN_NAME			= 14;
	public static final int			RAR_NO_JARS_IN_RAR				= 15;
	public static final int			NO_TX_SUPPORT					= 16;
	public static final int			NO_PROP_NAME					= 17;
	public static final int			JAR_DEPLOY_FAILURE				= 18;
	public static final int			UNDEPLOY_MODE_MISMATCH			= 19;
	public static final int			UNDEPLOY_UNKNOWN_TARGET			= 20;
	public static final int			UNDEPLOY_UNKNOWN_DEPLOYED_OBJECT= 21;
	public static final int			UNDEPLOY_ILLEGAL_DEPLOYED_OBJECT= 22;
	/**
	 * The ids run contiguously from 0 to 26, so a new id should take the next unused number.
	 */
	public static final int			UNDEPLOY_NO_METADATA			= 23;
	public static final int			RAR_DEPLOYMENT_FAILED			= 24;
	public static final int			RAR_DEPLOYMENT_FAILED_ROOT_CAUSE = 25;
	public static final int			RAR_DEPLOYMENT_SUCCESSSFUL		= 26;

	private static AgoRsrcMgr			m_IC;
	
	public static String getString(int id)
	{	
		return getIC().getString(id);
	}
	
	public static AgoRsrcMgr getIC()
	{
		// Created lazily on first use and then shared. The check is not synchronized, so two
		// threads may each build their own manager on first use.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/srvtools/deploy/rar/", "RARResources%1.123");

		return m_IC;
	}
}
