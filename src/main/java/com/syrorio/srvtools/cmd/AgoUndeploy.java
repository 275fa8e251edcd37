/*
 * Registers the "Undeploy" command with the command-processor factory and also lets it run on its
 * own. The factory method and main both do the work through a new PvUndeploy.
 */
package com.syrorio.srvtools.cmd;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgoUndeploy extends AgoCommandProcessorFactory {

	protected static final String UNDEPLOY = "Undeploy";
	
  public String getCommandName() { return UNDEPLOY; }
  
	public AgiProcessor createCommandProcessor() { return new PvUndeploy(); }
  
	/** 
	  * Main
	  *
	  * @param     String[]         array of command args
	  */
	public static void main(String[] cmdlineArgs) {
		// Runs the command on its own by passing a fresh PvUndeploy and the raw arguments to the
		// generic command-line processor.
		AgoCommandLineProcessor.main(new PvUndeploy(), cmdlineArgs);
	}
}
