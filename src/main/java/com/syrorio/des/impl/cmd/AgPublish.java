/*
 * Maps the command name "Publish" to PvPublish processors and offers a main entry point that runs
 * one through AgoCommandLineProcessor with the raw arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the Publish command processor.
 */
public class AgPublish extends AgoCommandProcessorFactory {

	protected static final String PUBLISH = "Publish";

	public String getCommandName() {
		return PUBLISH;
	}

	public AgiProcessor createCommandProcessor() {
		// Each call creates a new processor, so runs share no instance state.
		return new PvPublish();
	}

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvPublish(), cmdlineArgs);
	}
}
