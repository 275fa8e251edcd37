/*
 * Maps the command name "PublishFromFile" to PvUpload processors; main runs a fresh one through
 * AgoCommandLineProcessor with the raw arguments.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * This class implements the PublishFromFile command processor.
 */
public class AgUpload extends AgoCommandProcessorFactory {

	/**
	 * The reported name is "PublishFromFile", not "Upload".
	 */
	protected static final String UPLOAD = "PublishFromFile";

	public String getCommandName() {
		return UPLOAD;
	}

	public AgiProcessor createCommandProcessor() {
		return new PvUpload();
	}

	public static final void main(String[] cmdlineArgs) {
		AgoCommandLineProcessor.main(new PvUpload(), cmdlineArgs);
	}

}
