/*
 * Maps the command name "RemoveDatabase" to PvRemoveDatabase processors, and main runs a fresh one
 * through AgoCommandLineProcessor with the raw arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the remove database command processor.
 */
public class AgRemoveDatabase extends AgoCommandProcessorFactory {

	protected static final String REMOVE_DATABASE = "RemoveDatabase";

	public String getCommandName() {
		return REMOVE_DATABASE;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvRemoveDatabase();
	}

	public static final void main(String[] cmdlineArgs) {
		// This bypasses createCommandProcessor and builds the processor directly.
		AgoCommandLineProcessor.main(new PvRemoveDatabase(), cmdlineArgs);
	}

}
