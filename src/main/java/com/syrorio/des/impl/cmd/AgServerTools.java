/*
 * Maps the command name "ServerState" to PvServerTools processors, and main passes a fresh one
 * with the raw arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class is a wrapper that implements the ServerTools command processor
 */
public class AgServerTools extends AgoCommandProcessorFactory {

	/**
	 * The reported name is "ServerState", which differs from the class name.
	 */
	protected static final String SERVER_TOOLS = "ServerState";

	public String getCommandName() {
		return SERVER_TOOLS;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvServerTools();
	}

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvServerTools(), cmdlineArgs);
	}

}
