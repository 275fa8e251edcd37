/*
 * Maps the command name "RemoveCP" to PvRemoveConnectionPool processors; main runs a new one
 * through AgoCommandLineProcessor with the raw command-line arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the remove connection pool command processor.
 */
public class AgRemoveConnectionPool extends AgoCommandProcessorFactory {

	protected static final String REMOVE_CONNECTION_POOL = "RemoveCP";

	public String getCommandName() {
		return REMOVE_CONNECTION_POOL;
	}

	public AgiProcessor createCommandProcessor() {
		// Returns a new instance on every call, so no processor state carries over between
		// commands.
		return new PvRemoveConnectionPool();
	}

	public static void main(String cmdlineArgs[]) {
		AgoCommandLineProcessor.main(new PvRemoveConnectionPool(), cmdlineArgs);
	}

}
