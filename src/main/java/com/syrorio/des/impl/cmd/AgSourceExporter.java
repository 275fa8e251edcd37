/*
 * Maps a command name to PvSourceExporter processors, and main hands a fresh one plus the raw
 * arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class is a wrapper that implements the SourceExporter command processor
 */
public class AgSourceExporter extends AgoCommandProcessorFactory {

	/**
	 * The reported name is "ExportSource", with its words in the reverse order of the class name.
	 */
	protected static final String EXPORT_SOURCE = "ExportSource";

	public String getCommandName() {
		return EXPORT_SOURCE;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvSourceExporter();
	}
	
	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvSourceExporter(), cmdlineArgs);
	}

}
