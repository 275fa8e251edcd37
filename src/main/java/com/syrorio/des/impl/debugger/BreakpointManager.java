package com.syrorio.des.impl.debugger;

/**
 * Keeps the debugger's breakpoints, by server host and by source file (the package path and
 * file name of a server object). The command tools run no debugger, so they set none.
 */
public class BreakpointManager
{
	/**
	 * Drops every breakpoint set in the file on the host, e.g. when the object is deleted.
	 */
	public static void clearBreakpoints(String host, String file)
	{
	}
}
