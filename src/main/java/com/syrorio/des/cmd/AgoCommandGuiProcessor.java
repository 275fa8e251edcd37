package com.syrorio.des.cmd;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.toolkit.AgiRegKey;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.StringMisc;

import java.io.File;

/**
 * Command line entry point for GUI platform.
 **/
public class AgoCommandGuiProcessor extends AgoCommandProcessorBase {

	public static final void main(String[] cmdlineArgs) {
		main(null, cmdlineArgs);
	}

	/**
	 * Java command line entry point. Application initialization code that runs
	 * in all environments should reside here.
	 * 
	 * @param p
	 *            an object that knows how to describe the usage of the
	 *            sub-program, or null.
	 * @param cmdlineArgs
	 *            an array of strings passed to the program as command line
	 *            arguments.
	 */
	public static final void main(AgiProcessorUsage p, String[] cmdlineArgs) {
		// Set debugging flags if the "-G" flag was passed in.
		boolean doPrintStackTraces = false;
		// Without -G the diagnostic flags are set to 2; with -G they are left unchanged.
		if (hasSwitch(cmdlineArgs, "-G")) {
			doPrintStackTraces = true;
		} else {
			AGC.setDiagnosticFlags(2);
		}

		try {
			// Start the application.
			AgoCommandGuiProcessor x = new AgoCommandGuiProcessor();
			x.go(p, cmdlineArgs);
		} catch (Exception ex) {
			// The application object is obtained before displayError is called, so the error can
			// be shown even if startup failed part way.
			AgaApplication.app();
			AgaApplication.displayError(null, null, ex);

			System.exit(1);
		}
	}

	/**
	 * Invokes the GUI.
	 * 
	 * @param p
	 *            an object that knows how to describe the usage of the
	 *            sub-program, or null.
	 * @param cmdlineArgs
	 *            an array of strings passed to the program as command line
	 *            arguments.
	 */
	protected int go(AgiProcessorUsage p, String[] cmdlineArgs) throws Exception {
		// Run application initialization.
		AgaApplication.main(null, cmdlineArgs);

		// If no startup program passed in, see if one was specified as the
		// first command line argument.
		if (p == null) {
			// Records that the first argument names the processor, which shifts argument indexing
			// for the rest of the run.
			m_bDispatching = true;

			// Validate the command line.
			if (cmdlineArgs.length == 0 || "-?".equals(cmdlineArgs[0])) {
				// Exit code 0 for a plain usage request, while an unknown or missing processor
				// name exits with 999.
				printUsage();
				System.exit(0);
			}

			String name = getProcessorName(cmdlineArgs);

			if (name == null) {
				printUsage();
				System.exit(999);
			}

			// Create the processor.
			p = createProcessor(cmdlineArgs);
			if (p == null) {
				System.out.println(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_UNKNOWN, name, null));
				printUsage();
				System.exit(999);
			}
		}

		// Make a new argument array and launch it.
		int j;
		// When the processor name came from the command line, the first argument is the name
		// itself and is dropped before the remaining arguments are handed to the subprogram.
		if (m_bDispatching) {
			j = 1;
		} else {
			j = 0;
		}

		// Build arg array
		String[] as = new String[cmdlineArgs.length - j];
		for (int i = 0; i < as.length; i++) {
			as[i] = cmdlineArgs[j++];
		}

		// The subprogram is started by class name, so only the processor's class is passed on, not
		// the instance created above.
		AgaApplication.app().startInitialSubprogram(null, p.getClass().getName(), as);
		return 0;
	}

	/**
	 * This method allows another program to process a batch command as part of
	 * that program's startup sequence. The program must specify the command
	 * line args as a string (the command line is auto parsed for you).
	 */
	public static final void processCommandStandAlone(String cmdLine) throws Exception {
		processCommandStandAloneWithStatus(cmdLine);
	}

	/**
	 * This method allows another program to process a batch command as part of
	 * that program's startup sequence. The program must specify the command
	 * line args as a string (the command line is auto parsed for you).
	 */
	public static final int processCommandStandAloneWithStatus(String cmdLine) throws Exception {
		// Trim.
		cmdLine = cmdLine.trim();

		// If empty, return success status code.
		if (StringMisc.isEmpty(cmdLine))
			return 0;

		// If it's a comment, or it's a '/' line, return success status code.
		if (cmdLine.startsWith("#") || cmdLine.startsWith("/"))
			return 0;

		// Parse the string
		String[] cmdLineArgs;
		cmdLineArgs = AgoCmdLine.parseCommandLine(cmdLine);

		return processCommandStandAloneWithStatus(cmdLineArgs);
	}

	/**
	 * This method allows another program to process a batch command as part of
	 * that program's startup sequence. The program must specify the command
	 * line args as a string array.
	 */
	public static final void processCommandStandAlone(String[] args) throws Exception {
		processCommandStandAloneWithStatus(args);
	}

	/**
	 * This method allows another program to process a batch command as part of
	 * that program's startup sequence. The program must specify the command
	 * line args as a string array.
	 */
	public static final int processCommandStandAloneWithStatus(String[] args) throws Exception {
		// Setup the command processor
		if (m_processorForStandAlone == null) {

			// Retrieve the "Path" value of the 5.0 version.
			AgToolkit toolkit = AgToolkit.getToolkit();
			// The install path is read from the registry only when the stand-alone processor is
			// first created; later calls skip this lookup.
			AgiRegKey key = toolkit.openRegKey("Software\\Novell\\exteNd\\AppServer\\5.0", 2, 1);
			File f = new File(key.getStringValue("Path"));
			AGC.initFromApplication(f,null,null,null);

			m_processorForStandAlone = new AgoCommandGuiProcessor();
		}

		return m_processorForStandAlone.go(null, args);
	}

	protected static AgoCommandGuiProcessor m_processorForStandAlone = null;

	/**
	 * Prints the usage line for launching this executable.
	 */
	protected void printExecutableUsage() {
		System.out.println(PvrCmdResources.getIC().getString(PvrCmdResources.CMDGUI_USAGE));
	}

	/**
	 * Returns the command type, which is used in the usage message.
	 */
	protected String getCommandType() {
		return "SilverGui";
	}

}
