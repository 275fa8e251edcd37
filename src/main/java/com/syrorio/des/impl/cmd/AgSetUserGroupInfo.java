/*
 * Maps the command name "SetUserGroupInfo" to PvSetUserGroupInfo processors, and main hands a
 * fresh one plus the raw arguments to AgoCommandLineProcessor.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the SetUserGroupInfo command processor.
 */
public class AgSetUserGroupInfo extends AgoCommandProcessorFactory {

	protected static final String SET_USER_GROUP_INFO = "SetUserGroupInfo";
	
	public String getCommandName() {
		return SET_USER_GROUP_INFO;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvSetUserGroupInfo();
	}

	public static final void main(String[] cmdlineArgs) {
		// main builds its processor directly instead of going through createCommandProcessor.
		AgoCommandLineProcessor.main(new PvSetUserGroupInfo(), cmdlineArgs);
	}

}
