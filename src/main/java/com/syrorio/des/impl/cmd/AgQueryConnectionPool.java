/*
 * Maps the command name "QueryCP" to PvQueryConnectionPool processors and gives a main entry point
 * that passes a fresh processor and the raw arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the query connection pool command processor.
 */
public class AgQueryConnectionPool extends AgoCommandProcessorFactory {
	 
	/**
	 * getCommandName reports this short name, not the class name.
	 */
	protected static final String QUERY_CONNECTION_POOL = "QueryCP";

	public String getCommandName() {
		return QUERY_CONNECTION_POOL;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvQueryConnectionPool();
	}

	public static void main(String cmdlineArgs[]) {
		AgoCommandLineProcessor.main(new PvQueryConnectionPool(), cmdlineArgs);
	}

}
