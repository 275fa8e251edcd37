package com.syrorio.des.cmd;

import java.io.PrintStream;

/**
 * Abstracts the type of processor used.
 */
public interface AgiProcessorUsage {
	/**
	 * Prints the command line usage.
	 * 
	 * @param out The stream to print the usage into.
	 */
	public void printUsage(PrintStream out);

	/**
	 * Loads the description of the command line utility.
	 * 
	 * @return The short description of the command line utility.
	 */
	public String getCommandDescription();

}
