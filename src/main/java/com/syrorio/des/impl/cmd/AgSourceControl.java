/*
 * Maps the command name "SourceControl" to PvSourceControl processors, and main hands a fresh one
 * plus the raw arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class is a wrapper that implements the SourceControl command processor
 */
public class AgSourceControl extends AgoCommandProcessorFactory {

	protected static final String SOURCE_CONTROL = "SourceControl";

	public String getCommandName() {
		return SOURCE_CONTROL;
	}

	public AgiProcessor createCommandProcessor() {
		// Returns a new instance on every call, so no processor state carries over between
		// commands.
		return new PvSourceControl();
	}

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvSourceControl(), cmdlineArgs);
	}

}
