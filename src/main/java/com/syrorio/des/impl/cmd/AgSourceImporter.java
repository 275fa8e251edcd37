/*
 * Maps a command name to PvSourceImporter processors, and main hands a fresh one plus the raw
 * arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class is a wrapper that implements the SourceImporter command processor
 */
public class AgSourceImporter extends AgoCommandProcessorFactory {

	/**
	 * The reported name is "ImportSource", with its words in the reverse order of the class name.
	 */
	protected static final String IMPORT_SOURCE = "ImportSource";

	public String getCommandName() {
		return IMPORT_SOURCE;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvSourceImporter();
	}

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvSourceImporter(), cmdlineArgs);
	}

}
