package com.syrorio.rt.util;

import java.io.PrintStream;

/**
 * An object that can print its state for debugging.
 */
public interface AgiDumpable
{
	/**
	 * Writes the object's state to out so it can be read while debugging.
	 */
	public void dump(PrintStream out);
}
