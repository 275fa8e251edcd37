/*
 * Creates one AgoRsrcMgr for this package's resources on the first call and returns that same
 * instance afterwards.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * The messages of the bean tools.
 */
public class BeanStrings
{
	private static AgoRsrcMgr s_ic;

	public static synchronized AgoRsrcMgr getIC()
	{
		// The method being synchronized keeps concurrent first calls from building two managers.
		if (s_ic == null)
			s_ic = new AgoRsrcMgr("com/syrorio/des/impl/bean/", "BeanStrings%1.123");
		return s_ic;
	}
}
