/*
 * Maps the command name "RebuildJAR" to PvRebuildJar processors and gives a main entry point that
 * runs a fresh one through AgoCommandLineProcessor with the given arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the Rebuild JAR command processor.
 */
public class AgRebuildJar extends AgoCommandProcessorFactory {

	protected static final String REBUILD_JAR = "RebuildJAR";

	public String getCommandName() {
		return REBUILD_JAR;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvRebuildJar();
	}

	public static final void main(String[] cmdlineArgs) {
		// main builds its own processor rather than calling createCommandProcessor.
		AgoCommandLineProcessor.main(new PvRebuildJar(), cmdlineArgs);
	}

}
