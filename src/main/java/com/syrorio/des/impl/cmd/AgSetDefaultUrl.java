package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the SetDefaultURL command processor.
 */
public class AgSetDefaultUrl extends AgoCommandProcessorFactory {
	
	protected static final String SETDEFAULTURL = "SetDefaultURL";

	/**
	 * Returns "SetDefaultURL", with URL in capitals, which is the name callers must use.
	 */
	public String getCommandName() {
		return SETDEFAULTURL;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvSetDefaultUrl();
	}

	/**
	 * Command line entry point for the set default URL command.<br>
	 */
	public static final void main(String[] cmdlineArgs) {
		// Builds a new PvSetDefaultUrl here rather than calling createCommandProcessor, so changes
		// to that factory method do not reach the shell path.
		AgoCommandLineProcessor.main(new PvSetDefaultUrl(), cmdlineArgs);
	}
}
