package com.syrorio.des.cmd;

import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.toolkit.AgiRegKey;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.shr.aghttp.AgoHttpURLConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Command line entry point for console (text-mode) platform.
 **/
public class AgoCommandLineProcessor extends AgoCommandProcessorBase implements AgiUserLogin {
	/**
	 * @return <code>true</code> if a dev admin is to run.
	 */
	public static boolean useDevFlag() {
		return m_devmode;
	}

	private static boolean m_devmode = false;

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
	public static final void main(AgiProcessor p, String[] cmdlineArgs) {
		// Set debugging flags if the "-G" flag was passed in.
		boolean doPrintStackTraces = false;
		if (hasSwitch(cmdlineArgs, "-G")) {
			doPrintStackTraces = true;
		} else {
			AGC.setDiagnosticFlags(2);
		}

		// use dev admin?
		if (hasSwitchIgnoreCase(cmdlineArgs,"-AS_DEV")) {
			m_devmode = true;
		}
		if (hasSwitchIgnoreCase(cmdlineArgs,"-SS_DEV")) {
			m_devmode = true;
		}
		
		// Start the application.
		try {
			AgoCommandLineProcessor x = new AgoCommandLineProcessor();
			// The exit status of the command becomes the process exit code.
			System.exit(x.go(p, cmdlineArgs));
		} catch (Exception ex) {
			// A cancelled login prints a short notice instead of an error report.
			if(AgoHttpURLConnection.userCancelled(ex)) {
				System.out.println(PvrCmdResources.getString(PvrCmdResources.CMD_NEED_LOGIN_INFO));
			}
			else if (doPrintStackTraces) {
				ex.printStackTrace();
			} else {
 				String msg = AgoException.getExceptionMessage(ex);
				if (null != msg) {
					System.err.println(msg);
				} else {
					System.err.println(ex.getClass().getName() + ": " + PvrCmdResources.getString(PvrCmdResources.CMD_MORE_INFO));
				}
				
				// If the exception contains an embedded error page (HTML), extract and print.
				String[] errorTextAndHref = AgoException.getServerErrorHtmlParsed(ex);
				if (errorTextAndHref != null) {
					// Print the server error message
					System.err.println(errorTextAndHref[0]);
					
					// Print the server link to more information, if present.
					if(!StringMisc.isEmpty(errorTextAndHref[1])) {
						System.err.println(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_ERRORLOG_URL, errorTextAndHref[1], null));
					}
				} 
			}

			System.exit(1);
		} catch (OutOfMemoryError oome) {
			System.out.println(PvrCmdResources.getString(PvrCmdResources.CMD_OUT_OF_MEM));
			if (doPrintStackTraces) {
				oome.printStackTrace();
			}
			System.exit(1);
		}
	}

	/**
	 * Runs the given command using the command line.
	 * 
	 * @param p
	 *            an object that knows how to describe the usage of the
	 *            sub-program, or null.
	 * @param cmdlineArgs
	 *            an array of strings passed to the program as command line
	 *            arguments.
	 */
	protected int go(AgiProcessor p, String[] cmdlineArgs) throws Exception {
		// Run application initialization.
		AgRuntime.init(null, cmdlineArgs, this, true);

		// If no startup program passed in, see if one was specified as the
		// first command line argument.
		if (p == null) {
			m_bDispatching = true;

			// Validate the command line.
			if (cmdlineArgs.length == 0 || "-?".equals(cmdlineArgs[0])) {
				printUsage();
				return 999;
			}

			String name = getProcessorName(cmdlineArgs);

			if (name == null) {
				printUsage();
				return 999;
			}

			// Special handling for Execute.
			if (name.equalsIgnoreCase("Execute")) {
				// The batch file is the second non-switch argument; the first is the command name
				// itself.
				String batchFileName = getNonSwitchArg(cmdlineArgs, 2);
				if (batchFileName == null) {
					System.out.println(PvrCmdResources.getIC().getString(PvrCmdResources.CMD_NO_BATCH_FILE));
					printUsage();
					return 999;
				}
				boolean continueOnError = hasSwitch(cmdlineArgs, "-i");
				m_username = getSwitchString(cmdlineArgs, "-U");
				m_password = getSwitchString(cmdlineArgs, "-P") != null ? getSwitchString(cmdlineArgs, "-P") : "";
				m_username2 = getSwitchString(cmdlineArgs, "-V");
				m_password2 = getSwitchString(cmdlineArgs, "-Q") != null ? getSwitchString(cmdlineArgs, "-Q") : "";

				return runBatch(batchFileName, continueOnError);
			}

			// Create the processor.
			p = createProcessor(cmdlineArgs);
			if (p == null) {
				System.out.println(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_UNKNOWN, name, null));
				printUsage();
				return 999;
			}
		}

		AgiMessageDisplay disp = new PvCommandLineDisplay();
		p.init(true, disp);
		return processCommand(p, cmdlineArgs);
	}

	private int runBatch(String batchFileName, boolean continueOnError) throws Exception {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(batchFileName));
			String line = null;
			while ((line = br.readLine()) != null) {
				try {
					// A leading "silvercmd" plus one following character (10 characters) is
					// stripped so lines copied from a shell work; the match ignores case.
					if (line.toLowerCase().startsWith("silvercmd")) {
						line = line.substring(10);
					}
					// Each line goes through the string form, so blank lines and lines starting
					// with '#' or '/' return 0 and never stop the batch.
					int ret = processCommand(line);
					if (ret != 0) {
						// With -i a failing line is reported and the batch goes on; without it the
						// first non-zero status or exception ends the batch.
						if (continueOnError) {
							System.out.println(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_RETURNED, ret + "", line));
						} else {
							return ret;
						}
					}
				} catch (Exception ex) {
					if (continueOnError) {
						ex.printStackTrace();
					} else {
						throw ex;
					}
				}
			}

			return 0;
		} finally {
			if (br != null)
				br.close();
		}
	}

	protected int processCommand(AgiProcessor p, String[] cmdlineArgs) throws Exception {
		// Find the switched arguments and their types.
		StringBuffer flagSwitches = new StringBuffer("G");
		// G is always a flag and U, P, V and Q always take values, whatever the processor
		// declares, so credentials can be passed to any command.
		StringBuffer paramSwitches = new StringBuffer("UPVQ");
		AgoArgument[] args = p.getArguments();
		for (int i = 0; i < args.length; i++) {
			String sw = args[i].sw;
			if (sw != null) {
				// Switches must be exactly one character because the parser keys them by a single
				// char.
				if (sw.length() != 1) {
					throw new IllegalArgumentException(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_SINGLE_LETTER, sw, null));
				}
				char c = args[i].sw.charAt(0);
				// An optional-parameter switch is registered both as a flag and as a value switch,
				// so it may appear with or without a value.
				if (args[i].paramType == AgoArgument.TYPE_NONE || args[i].paramOptional) {
					flagSwitches.append(c);
				}
				if (args[i].paramType != AgoArgument.TYPE_NONE) {
					paramSwitches.append(c);
				}
			}
		}

		// Parse the command line.
		AgoCmdLine cmdline = AgoCmdLine.getCmdLine(cmdlineArgs, flagSwitches.toString(), paramSwitches.toString());

		// The password is taken only when a user is given; a -P without -U is ignored.
		if (cmdline.getSwitchString('U') != null) {
			m_username = cmdline.getSwitchString('U');
			m_password = cmdline.getSwitchString('P') != null ? cmdline.getSwitchString('P') : "";
		}

		if (cmdline.getSwitchString('V') != null) {
			m_username2 = cmdline.getSwitchString('V');
			m_password2 = cmdline.getSwitchString('Q') != null ? cmdline.getSwitchString('Q') : "";
		}

		// The array of actual arguments.
		Vector actualArgs = new Vector();

		// Convert and validate the switched arguments.
		for (int i = 0; i < args.length; i++) {
			if (args[i].sw != null) {
				char c = args[i].sw.charAt(0);
				if (args[i].paramType != AgoArgument.TYPE_NONE) {
					String param = cmdline.getSwitchString(c);
					if (param != null) {
						args[i].paramData = convert(param, args[i].paramType);
						actualArgs.addElement(args[i]);
					} else if (args[i].paramOptional && cmdline.hasSwitch(c)) {
						actualArgs.addElement(args[i]);
					}
				} else {
					if (cmdline.hasSwitch(c)) {
						actualArgs.addElement(args[i]);
					}
				}
			}
		}

		// Convert and validate the non-switched arguments.
		for (int i = m_bDispatching ? 1 : 0; i < cmdline.getArgCount(); i++) {
			int index = (m_bDispatching) ? i - 1 : i;

			// look for an undefined, non-switched argument
			int type = AgoArgument.TYPE_STRING;
			// Later declarations with the same index win; undeclared positions default to
			// TYPE_STRING.
			for (int j = 0; j < args.length; j++) {
				if (args[j].sw == null) {
					if (args[j].index == index) {
						type = args[j].paramType;
					}
				}
			}

			// Get and convert the argument.
			String s = cmdline.getArgString(i);
			Object data = convert(s, type);

			AgoArgument a = new AgoArgument();
			a.index = (m_bDispatching) ? i - 1 : i;
			a.paramType = type;
			a.paramData = data;

			// Add.
			actualArgs.addElement(a);
		}

		// Create the final arguments array.
		AgoArgument[] actualArgsArray = new AgoArgument[actualArgs.size()];
		actualArgs.copyInto(actualArgsArray);

		// Login.
		if (m_username != null) {
			// Login is attempted only when a user name is known, from -U here or from the Execute
			// switches.
			if (!loginUser(actualArgsArray))
				return 1;
		}

		// Execute the command.
		try {
			return p.go(actualArgsArray);
		} catch (AgoUsageException ex) {
			String msg = ex.getMessage();
			if(!StringMisc.isEmpty(msg)) {
				System.out.println(ex.getMessage());
			}
			System.out.println();
			p.printUsage(System.out);
			return 999;
		}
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

		// Process the resulting string array.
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
			// Use the application root if defined, otherwise the "Path" value
			// of the 5.0 version from the registry.
			File f = null;
			// An application root whose string form is three characters or fewer, such as a bare
			// drive root, is ignored and the registry path is used instead.
			if(AGC.getApplicationRoot() != null && AGC.getApplicationRoot().toString().length() > 3) {
				f = AGC.getApplicationRoot();
			} else {
				AgToolkit toolkit = AgToolkit.getToolkit();
				AgiRegKey key = toolkit.openRegKey("Software\\Novell\\exteNd\\AppServer\\5.0", 2, 1);
				f = new File(key.getStringValue("Path"));
			}
			AGC.initFromApplication(f,null,null,null);
			m_processorForStandAlone = new AgoCommandLineProcessor();
		}

		return m_processorForStandAlone.go(null, args);
	}

	/**
	 * Shared by every stand-alone call and created on the first one, so login state and
	 * credentials persist between calls.
	 */
	protected static AgoCommandLineProcessor m_processorForStandAlone = null;

	/**
	 * Logs on to the appropriate servers using command arguments.
	 * 
	 * @param actualArgsArray
	 *            the converted arguments passed to the sub program.
	 * 
	 * @return <code>true</code> if successful, <code>false</code> if not.
	 * @exception AgoException
	 */
	private boolean loginUser(AgoArgument[] actualArgsArray) throws AgoException {
		// Counts server arguments in order, so prompt can tell when the second server is being
		// logged in.
		m_serverCount = 0;

		for (int i = 0; i < actualArgsArray.length; i++) {
			// Server argument?
			if (actualArgsArray[i].paramType == AgoArgument.TYPE_SERVER) {
				String server = (String) actualArgsArray[i].paramData;
				m_serverCount++;

				// Servers already logged in during this process are skipped, which matters for
				// batches and repeated stand-alone calls.
				if (m_loggedIn.contains(server))
					continue;

				// Get an interface for http admin.
				AgiAdmServer admServer = AgAdmin.getServer( server );

				if ( null == admServer ) {
					throw new AgoException( PvrCmdResources.getIC().buildMessage( 
							PvrCmdResources.CMD_INCORRECT_HOST,
							server,
							null ) );
				}

				// Login
				if ( ! admServer.loginUser() ) {
					return false;
				}

				m_loggedIn.add(server);
			}
		}

		return true;
	}

	public AgoUserLoginInfo prompt(String addr, String realm, String username, boolean forceDialog) {
		// A forced dialog can't be shown in console mode, so it always ends in an exception.
		if (forceDialog) {
			throw new AgoApplicationException(null,PvrCmdResources.getIC(), PvrCmdResources.CMD_NEED_LOGIN_INFO, null, null );			
		}

		// Second server with its own user/pass supplied.
		if (m_serverCount == 2 && m_username2 != null) {
			return new AgoUserLoginInfo(m_username2, m_password2);
		}

		// User supplied. Use user/pass.
		if (m_username != null)
			return new AgoUserLoginInfo(m_username, m_password);

		// no user/pass specified.
		return null;
	}

	private ArrayList m_loggedIn = new ArrayList();
	protected String m_username;

	/**
	 * Returns the command type, which is used in the usage message.
	 */
	protected String getCommandType() {
		return "SilverCmd";
	}

	/**
	 * Prints the usage line for the Execute command.
	 */
	protected void printExecutableUsage() {
		StringBuffer spaces = new StringBuffer();
		// Builds a run of spaces as wide as "Execute" so the usage lines can be aligned under the
		// command name.
		for (int i = 0; i < "Execute".length(); i++) {
			spaces.append(' ');
		}
		System.out.println(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMDLINE_USAGE, "Execute", spaces.toString()));
	}

	/**
	 * Defaults to an empty string so a user given without -P still logs in with a non-null
	 * password.
	 */
	protected String m_password = "";
	protected String m_username2;
	protected String m_password2 = "";
	protected int m_serverCount;
}
