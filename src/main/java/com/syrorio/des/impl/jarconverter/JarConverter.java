package com.syrorio.des.impl.jarconverter;

import com.syrorio.des.impl.mdconversion.PvMDConverter;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MDHelper;

/**
 * <p>This is the meta data converter for Jar component to implement
 * the PvMDConverter framework.</p>
 */
public class JarConverter extends PvMDConverter{
	/**
	 * Version 1.0 is the only metadata format so far, so getVersion always reports it.
	 */
	private static final int JMD_VERSION_1_0 = MDHelper.makeVersion(1, 0);

	public static final int CURRENT_VERSION = JMD_VERSION_1_0;

	public int getVersion()
	{
    	return CURRENT_VERSION;
    }

	/**
	 * Left empty because no older version exists to upgrade from.
	 */
	public void upgradeToCurrentVersion(AgMetaData meta, int oldversion, Object[] args)
	{
    }
}
