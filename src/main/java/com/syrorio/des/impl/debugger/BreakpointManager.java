package com.syrorio.des.impl.debugger;

import java.util.Hashtable;

/**
 * Keeps the debugger's breakpoints, by server host and by source file (the package path and
 * file name of a server object).
 */
public class BreakpointManager
{
	/** host -> (file -> Vector of breakpoint line numbers) */
	private static final Hashtable s_breakpoints = new Hashtable();

	/**
	 * Drops every breakpoint set in the file on the host, e.g. when the object is deleted.
	 */
	public static synchronized void clearBreakpoints(String host, String file)
	{
		Hashtable files = (Hashtable) s_breakpoints.get(host);
		if (files != null) {
			files.remove(file);
			if (files.isEmpty())
				s_breakpoints.remove(host);
		}
	}
}
