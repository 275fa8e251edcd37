/*
 * Maps six integer message ids to text through one shared AgoRsrcMgr, which getIC builds on first
 * use and getString then queries.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
*
*
* Provides the resources for the deployment tools
*
 */
public class DeplResources
{
	public static final int ERR_NO_SERVER					= 0;
	public static final int ERR_NO_DATABASE					= 1;
	public static final int ERR_NO_SERVER_OR_DATABASE		= 2;
	public static final int ERR_FILE_NOT_FOUND				= 3;
	public static final int STR_DONE						= 4;
	public static final int ERR_NO_XML_INPUT				= 5;

	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	public static AgoRsrcMgr getIC()
	{
		// The manager is built only on the first lookup, and every later call returns the same
		// stored instance.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/deploy/","DeplResources%1.123");
		return m_IC;
	}

	private static AgoRsrcMgr m_IC = null;
}
