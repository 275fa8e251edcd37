package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Command-line command that downloads design time beans.
 */
public class AgDownload extends AgoCommandProcessorFactory
{
	/**
	 * The command is invoked as "PublishToFile", not "Download", so users must type that name.
	 */
	protected final static String DOWNLOAD = "PublishToFile";

	public String getCommandName()
	{
		return DOWNLOAD;
	}

	public AgiProcessor createCommandProcessor()
	{
		// A fresh processor per call keeps runs independent.
		return new PvDownload();
	}

	/**
	 * The command-line entry point.
	 *
	 * @param cmdlineArgs Command line arguments.
	 */
	public static final void main(String[] cmdlineArgs)
	{
		// Standalone entry point that drives the processor without the factory.
		AgoCommandLineProcessor.main(new PvDownload(), cmdlineArgs);
	}

	/**
	 * Types supported as download targets.
	 */
	final static String[] TYPE_LIST =
	{
		"Forms",
		"Views",
		"Objects",
		"Pages",
		"Media/Images",
		"Media/Jars",
		"Media/Sounds",
		"Media/General"
	};
}
