package com.syrorio.des.cmd;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rt.util.StringMisc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Base for command-line front ends. Subclasses supply the usage header and the metadata type that
 * marks their own commands in the command description file.
 */
public abstract class AgoCommandProcessorBase
{
	// Meta data
	protected final static String METATYPE_CMD_UTILS   = "CommandUtilities";
	protected final static String METATYPE_CMDLINE     = "SilverCmd";
	protected final static String METATYPE_HIDDEN      = "Hidden";
	protected final static String METATYPE_CMDLINE_HIDDEN = "SilverCmdHidden";
	protected final static String METATYPE_CMDGUI      = "SilverGui";

	protected final static String META_NAME            = "Name";
	protected final static String META_CLASS           = "Class";
	protected final static String META_DESC            = "Description";

	protected final static String EXECUTE           = "Execute";

	// The command processors that were found in the command description file
	protected static HashMap m_commandsMap;
	/**
	 * Holds descriptors in file order. It is rebuilt on every commandsFromMeta call and is static,
	 * so all instances share the last build.
	 */
	protected static java.util.Vector m_commandsList;

	protected boolean m_bDispatching;

	/**
	 *  Create and return the processor. This will return null if the command
	 *  is invalid.
	 */
	protected AgiProcessor createProcessor(String[] cmdlineArgs) throws Exception
	{
		// The command is the first argument that is not a switch.
		String name = getProcessorName(cmdlineArgs);
		if ( name == null )
			return null;

		// Keys are lower-cased names, so command names match without regard to case. The map is
		// built once and then cached across all instances.
		PvCommandDescriptor cmdDesc = (PvCommandDescriptor)(getCommandsList().get(name.toLowerCase()));
		if ( cmdDesc == null )
			return null;

		return cmdDesc.getProcessor();
	}

	protected String getProcessorName(String[] cmdlineArgs)
	{
		// Finds the first argument that does not begin with '-' or '+'.
		String processorName = getNonSwitchArg(cmdlineArgs, 1);
		if ( processorName != null )
			return processorName;
		else
			return null;
	}

	/**
	 *  Return true if the args have the given switch.
	 */
	protected static boolean hasSwitch(String[] cmdlineArgs, String sw)
	{
		for ( int i = 0; i < cmdlineArgs.length; i++ )
			if ( sw.equals(cmdlineArgs[i]) )
				return true;

		return false;
	}

	/**
	 *  Return true if the args have the given switch, using case-insensitive comparison.
	 */
	protected static boolean hasSwitchIgnoreCase(String[] cmdlineArgs, String sw)
	{
		for ( int i = 0; i < cmdlineArgs.length; i++ )
			if ( sw.equalsIgnoreCase(cmdlineArgs[i]) )
				return true;

		return false;
	}

	/**
	 *  Return the value for the given switch.
	 */
	protected static String getSwitchString(String[] cmdlineArgs, String sw)
	{
		// Stops one short of the end so a switch given as the last argument returns null instead
		// of indexing past the array.
		for ( int i = 0; i < cmdlineArgs.length - 1; i++ )
			if ( sw.equals(cmdlineArgs[i]) )
				return cmdlineArgs[i+1];

		return null;
	}

	/**
	 * Turns a switch's text into typed data. Type 0 gives null, 1 the string, 2 an Integer
	 * (NumberFormatException on bad text), 3 Properties, 4 metadata, 5 a File, 6 a URL, and 7 a
	 * URL string. Any other type throws.
	 */
	protected Object convert(String s, int type) throws Exception
	{
		switch ( type )
		{
			case AgoArgument.TYPE_NONE:
				return null;

			case AgoArgument.TYPE_STRING:
				return s;

			case AgoArgument.TYPE_INTEGER:
				return new Integer(s);

			case AgoArgument.TYPE_PROPERTIES:
				return loadProperties(s);

			case AgoArgument.TYPE_METADATA:
				return MetaDataParser.fromFile(s);

			case AgoArgument.TYPE_FILE:
				return new File(s);

			case AgoArgument.TYPE_URL:
				return new URL(s);

			case AgoArgument.TYPE_SERVER:
				// If they did not include 'http', add it.
				if ( ! s.startsWith("http://") && ! s.startsWith("https://") )
					return "http://" + s;

				// Otherwise, leave it alone
				return s;

			default:
				throw new Exception(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_UNKNOWN_TYPE,"" + type, null));
		}
	}

	/**
	 * The stream is closed in finally even if load throws. A missing file throws from the
	 * FileInputStream constructor before 'in' is set.
	 */
	private Properties loadProperties(String filename) throws Exception
	{
		InputStream in = null;
		try
		{
			// Open the file
			File f = new File(filename);
			in = new FileInputStream(f);

			// Load the properties
			Properties p = new Properties();
			p.load(in);

			return p;
		}
		finally
		{
			if ( in != null )
				in.close();
		}
	}

	/**
	 * Each row prints the name after two spaces, padded with spaces to 20 columns, then the
	 * description. A name of 20 or more characters gets no padding.
	 */
	protected void printUsage() throws Exception
	{
		printExecutableUsage();

		// Populates m_commandsList, leaving out hidden commands
		getCommandsListForUsage();

		// getCommandsListForUsage also replaces the cached m_commandsMap with the version that
		// leaves out hidden commands.
		if ( ! m_commandsList.isEmpty() )
		{
			// Copy the command descriptors into an array
			PvCommandDescriptor[] arr = new PvCommandDescriptor[m_commandsList.size()];
			m_commandsList.copyInto(arr);

			// Sort the commands by name
			Qsort.sort(arr,false);

			int l;
			for ( int i = 0; i < arr.length; i++ )
			{
				String nm = arr[i].getName();
				l = nm.length();
				System.out.print("  " + nm);
				for ( int j = l; j < 20; j++ )
					System.out.print(" ");
				System.out.println(arr[i].getDesc());
			}
			System.out.println();
		}
	}

	protected abstract void printExecutableUsage();

	// ////////////////////////////////////////////////////////////////////////////////////////
	//		public api
	// ////////////////////////////////////////////////////////////////////////////////////////

	protected int processCommand(AgiProcessor p, String[] cmdlineArgs) throws Exception
	{
		return 0;
	}

	/**
	 *  Create a processor and use it to process the command contained in the given line.
	 *  Empty lines and lines starting with '#' or '/' are skipped.
	 * @param line the line to parse and process
	 * @throws Exception
	 */
	public int processCommand(String line) throws Exception
	{
		// Set before the blank or comment check, so it is true even when nothing is run.
		m_bDispatching = true;

		// Parse the arguments
		line = line.trim();
		// Skips blank lines and lines starting with '#' or '/', returning 0.
		if ( StringMisc.isEmpty(line) || line.startsWith("#") || line.startsWith("/") )
			return 0;
		
		String[] cmdlineArgs = AgoCmdLine.parseCommandLine(line);
		return processCommand(cmdlineArgs);
	}

	/**
	 *  Create a processor and use it to process the command contained in the given array.
	 *  @param cmdlineArgs the command to process
	 *  @throws Exception
	 */
	public int processCommand(String[] cmdlineArgs) throws Exception
	{
		return processCommand(cmdlineArgs, null);
	}

	/**
	 *  Create a processor and use it to process the command contained in the given array
	 *  and with the given message display.  If the display is null, a new PvCommandLineDisplay
	 *  will be created.
	 *  @param cmdlineArgs the command to process
	 *  @param disp the message display to use with the processor, or null
	 *  @throws Exception
	 */
	public int processCommand(String[] cmdlineArgs, AgiMessageDisplay disp) throws Exception
	{
		// Must have at least one arg.
		if ( cmdlineArgs.length > 0 )
		{
			// An empty array returns 0 without setting this flag or creating a processor.
			m_bDispatching = true;

			// Create the correct type
			AgiProcessor p = createProcessor(cmdlineArgs);
			if ( p == null )
					throw new AgoException(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_UNKNOWN, cmdlineArgs[0], null));

			// Init the processor
			if (disp == null)
				disp = new PvCommandLineDisplay();

			// The processor is always initialised in command-line mode.
			p.init(true, disp);

			// Dispatches to the overload subclasses override. The base version returns 0.
			return processCommand(p,cmdlineArgs);
		}

		return 0;
	}

	/**
	 *  Return the n-th (1-based) argument that does not start with '-' or '+', or null.
	 */
	protected String getNonSwitchArg(String[] cmdlineArgs, int n)
	{
		String arg = null;
		char c;
		int j = 0;
		for ( int i = 0; i < cmdlineArgs.length; i++)
		{
			// charAt(0) throws on an empty argument string.
			c = cmdlineArgs[i].charAt(0);
			if ( c == '-' || c == '+' )
				continue;

			j++;
			arg = cmdlineArgs[i];
			if ( j == n )
				return arg;
		}
		return null;
	}

	/**
	 * Reloads the file on every call and never uses the cache, so hidden SilverCmdHidden entries
	 * are left out.
	 */
	private HashMap getCommandsListForUsage() throws Exception
	{
		// load the properties from the command description file.
		String cmdDescFile = AGC.getToolsDescPath();
		AgMetaData commandsMeta = MetaDataParser.fromFileNE(cmdDescFile);
		if ( commandsMeta == null )
		{
			throw new Exception(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_FIND_COMMANDLIST, cmdDescFile, null));
		}

		// Build the list of commands
		m_commandsMap = commandsFromMeta(commandsMeta, false);
		return m_commandsMap;
	}

	/**
	 * Loads lazily and keeps the result. The field is static and not synchronised.
	 */
	private HashMap getCommandsList() throws Exception
	{
		if ( m_commandsMap == null )
		{
			// load the properties from the command description file.
			String cmdDescFile = AGC.getToolsDescPath();
			AgMetaData commandsMeta = MetaDataParser.fromFileNE(cmdDescFile);
			if ( commandsMeta == null )
			{
				throw new Exception(PvrCmdResources.getIC().buildMessage(PvrCmdResources.CMD_FIND_COMMANDLIST, cmdDescFile, null));
			}

			// Build the list of commands
			m_commandsMap = commandsFromMeta(commandsMeta);
		}
		return m_commandsMap;
	}

	protected HashMap commandsFromMeta(AgMetaData commandsMeta) throws Exception
	{
		return commandsFromMeta( commandsMeta, true );
	}
	/**
	 * Only children whose type is getCommandType(), or that type plus "Hidden", become commands.
	 * The other known types are accepted and ignored, and any unknown type aborts. Hidden entries
	 * are skipped only when includeall is false and the type is exactly SilverCmdHidden.
	 */
	protected HashMap commandsFromMeta(AgMetaData commandsMeta, boolean includeall) throws Exception
	{
		// Root should be "CommandUtilities"
		String type = commandsMeta.getType();
		if ( ! METATYPE_CMD_UTILS.equals(type))
			throw new AgoUnrecoverableSystemException(PvrCmdResources.getIC().getString(PvrCmdResources.CMD_INCORRECT_FORMAT));

		HashMap commandsList = new HashMap();
		m_commandsList = new java.util.Vector();

		// Create a PvCommandDescriptor for each child command
		AgMetaData child = null;
		for ( child = commandsMeta.getFirstChild(); child != null; child = child.getNextMetaData() )
		{
			// Get the command type
			type = child.getType();

			// A later entry with the same lower-cased name replaces the earlier one in the map,
			// but both stay in m_commandsList.
			if ( ! type.equals(getCommandType()) && ! type.equals(getCommandType() + AgoCommandProcessorBase.METATYPE_HIDDEN) )
			{
				if ( ! METATYPE_CMDLINE.equals(type) && ! METATYPE_CMDGUI.equals(type) && ! METATYPE_CMDLINE_HIDDEN.equals(type))
					throw new AgoUnrecoverableSystemException(PvrCmdResources.getIC().getString(PvrCmdResources.CMD_INCORRECT_FORMAT));
				//else leave it alone
			}
			else
			{
				// Skip it if it's hidden and we're not using all of them
				if ( ! includeall && METATYPE_CMDLINE_HIDDEN.equals(type) )
					continue;

				// Create it
				String path = (String)child.getProperty(META_CLASS);
				if (StringMisc.isEmpty(path))
					throw new AgoUnrecoverableSystemException(PvrCmdResources.getIC().getString(PvrCmdResources.CMD_INCORRECT_FORMAT));

				// Each class must have a public no-argument constructor and implement
				// AgiCommandProcessorFactory, or this throws.
				Class c = Class.forName(path);
				AgiCommandProcessorFactory f = (AgiCommandProcessorFactory)c.newInstance();

				// Create a PvCommandDescriptor for it, and install it within the commands list.
				PvCommandDescriptor cmdDesc = new PvCommandDescriptor(f);
				commandsList.put(cmdDesc.getName().toLowerCase(), cmdDesc);
				m_commandsList.addElement(cmdDesc);
			}
		}
		return commandsList;
	}

	protected abstract String getCommandType();
}
