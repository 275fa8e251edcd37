/*
 * Maps the command name "SetSecurity" to PvSetSecurity processors; main runs a new one through
 * AgoCommandLineProcessor with the raw arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the SetSecurity command processor.
 */
public class AgSetSecurity extends AgoCommandProcessorFactory {

	protected static final String SET_SECURITY = "SetSecurity";

	public String getCommandName() {
		return SET_SECURITY;
	}

	public AgiProcessor createCommandProcessor() {
		// A fresh processor is made per call, so runs share no instance state.
		return new PvSetSecurity();
	}
	
	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvSetSecurity(), cmdlineArgs);			
	}	
}
