package com.syrorio.rt.gui;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * The strings shared by the GUI parts (dialog titles and the like), read by number from the
 * package's resource.
 */
public class GC
{
	private static AgoRsrcMgr s_ic;

	/** @return the shared GUI string with the given number */
	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	/**
	 * Synchronized so that concurrent first calls create only one shared manager, on first use.
	 */
	private static synchronized AgoRsrcMgr getIC()
	{
		if (s_ic == null)
			s_ic = new AgoRsrcMgr("com/syrorio/rt/gui/", "GC%1.123");
		return s_ic;
	}
}
