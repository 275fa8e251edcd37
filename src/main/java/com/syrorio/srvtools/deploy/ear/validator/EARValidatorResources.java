package com.syrorio.srvtools.deploy.ear.validator;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * <code>EARValidatorResources</code> provides resource index constants.
 */
public class EARValidatorResources 
{
	/**	<code>USAGE</code>. */
	public static final int USAGE                         	= 0;
	/**	<code>EAR_VALIDATOR_DESCRIPTION</code>. */	
	public static final int EAR_VALIDATOR_DESCRIPTION		= 1;
	/**	<code>ERR_EAR_FILE_MISSING</code>. */	
	public static final int ERR_EAR_FILE_MISSING			= 2;
	/**	<code>ERR_DP_NOT_FOUND</code>. */	
	public static final int ERR_DP_NOT_FOUND				= 3;
	/**	<code>ERR_DP_INVALID</code>. */	
	public static final int ERR_DP_INVALID					= 4;
	/**	<code>ERR_UNZIP_FILE</code>. */	
	public static final int ERR_UNZIP_FILE					= 5;
	/**	<code>ERR_MODULE_FILE_NOT_FOUND</code>. */	
	public static final int ERR_MODULE_FILE_NOT_FOUND		= 6;
	/**	<code>ERR_ALTDD_NOT_FOUND</code>. */	
	public static final int ERR_ALTDD_NOT_FOUND			= 7;
	/**	<code>ERR_DD_NOT_FOUND</code>. */	
	public static final int ERR_DD_NOT_FOUND				= 8;
	/**	<code>ERR_DD_INVALID</code>. */	
	public static final int ERR_DD_INVALID 					= 9;
	/**
	 * Created lazily on first use; there is no synchronization, so concurrent first calls may each
	 * create a manager.
	 */
	private static AgoRsrcMgr 				m_IC;

	/**
	 * Gets the localized message for a resource index.
	 * @param  id  Resource index to convert to a string.
	 * @return  Localized message for <code>id</code>.
	 */
	public static String getString(int id)
	{
		// The message index must be one of the constants above.
		return getIC().getString(id);
	}

	/**
	 * Returns this class's resource manager.
	 *
	 * @return  Resource manager for this class.
	 */
	public static AgoRsrcMgr getIC()
	{
		if (null == m_IC)
		{
			m_IC = new AgoRsrcMgr(
					"com/syrorio/srvtools/deploy/ear/validator/", "EARValidatorResources%1.123");
		}
		return m_IC;
	}
}
