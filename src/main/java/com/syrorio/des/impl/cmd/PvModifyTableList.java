package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgoAdmTableListChanges;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * This class is a 'command' for modifying the table list metadata of a database.
 */
class PvModifyTableList extends AgoProcessor
{
	private static final String META_TABLE_NAME_LIST = "TableNameList";
	private static final String META_TABLE_NAME_PATTERNS = "TableNamePatterns";
	private static final String METATYPE_TABLE_LIST = "TableIncludeList";

	private AgoRsrcMgr m_ic = Resources.getIC();

	/**
	 * Gets the command arguments.
	 */
	@Override
	public AgoArgument[] getArguments()
	{
		AgoArgument[] args =
		{
			new AgoArgument(0, AgoArgument.TYPE_SERVER),
			new AgoArgument(1, AgoArgument.TYPE_STRING),
			new AgoArgument("f", AgoArgument.TYPE_METADATA),
			new AgoArgument("?")
		};
		return args;
	}

	public PvModifyTableList()
	{
	}

	/**
	 * The main entry point for this command.
	 */
	@Override
	public int go(AgoArgument[] args) throws Exception
	{
		super.setArguments(args);
		
		// Server argument is mandatory
		//
		String serverName = (String)getArgumentData(0);
		if(serverName == null)
		{
			throw new AgoUsageException(m_ic.getString(
				Resources.ERR_NO_SERVER));
		}
		
		// Database name argument is mandatory
		//
		String databaseName = (String)getArgumentData(1);
		if(databaseName == null)
		{
			throw new AgoUsageException(m_ic.getString(
				Resources.ERR_NO_DATABASE));
		}
		
		// Table list metadata argument is mandatory
		//
		AgMetaData meta = (AgMetaData)getArgumentData(
			"f");
		if(meta == null)
		{
			throw new AgoUsageException(m_ic.getString(
				Resources.ERR_MODIFY_TABLE_LIST_NO_INPUT_FILE));
		}
		
		// Validate the input metadata
		//
		if(!METATYPE_TABLE_LIST.equals(meta.getType()))
		{
			throw new AgoException(m_ic.getString(
				Resources.ERR_NO_TABLE_LIST));
		}
		
		String[] tableNames = meta.getStringArrayValue(META_TABLE_NAME_LIST);
		String[] tableNamePatterns = meta.getStringArrayValue(
			META_TABLE_NAME_PATTERNS);
		
		// An empty list and no patterns only produce a message; the command still goes on and
		// commits, so the include list can end up empty.
		if((tableNames == null || tableNames.length == 0) &&
			(tableNamePatterns == null || tableNamePatterns.length == 0))
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_ALL_TABLES_USED));
		}

		// Connect to the server
		//
		URL serverURL = new URL(serverName);
		AgRuntime.connect(serverURL);
		AgiAdmServer server = AgAdmin.getServer(serverURL.getProtocol(),
			serverURL.getHost(), serverURL.getPort());
		
		AgiAdmDatabase database = (AgiAdmDatabase)server.getElement(
			databaseName, "Database", null);
		
		// Determine where the changes are required.
		//
		AgoAdmTableListChanges analysis =
			database.analyzeTableListChanges(tableNames,
				tableNamePatterns, false);
		
		// Check for any invalid table names
		//
		Enumeration e = analysis.getInvalidTableNames();
		// Invalid table names stop the command with -1 before anything is committed; the remaining
		// categories are only reported.
		if(e != null && e.hasMoreElements())
		{
			// Invalid table names were found.
			//
			m_display.displayMessage(m_ic.getString(
				Resources.STR_INVALID_TABLE_NAMES));
			printEnum(e, m_display);
			return -1;
		}
		
		// Check for any unresolved patterns
		//
		e = analysis.getUnresolvedPatterns();
		if(e != null && e.hasMoreElements())
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_UNRESOLVED_PATTERNS));
			printEnum(e, m_display);
		}
		
		// Check for any deletions from the list of include tables
		//
		e = analysis.getTableNamesDeletions();
		if(e != null && e.hasMoreElements())
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_TABLE_NAMES_TO_BE_DELETED));
			printEnum(e, m_display);
		}
		
		// Check for any additions to the list of include tables
		//
		e = analysis.getTableNamesAdditions();
		if(e != null && e.hasMoreElements())
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_TABLE_NAMES_TO_BE_ADDED));
			printEnum(e, m_display);
		}
		
		// Check for any deletions from the list of include table patterns
		//
		e = analysis.getPatternsDeletions();
		if(e != null && e.hasMoreElements())
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_PATTERNS_TO_BE_DELETED));
			printEnum(e, m_display);
		}
		
		// Check for any additions to the list of include table patterns
		//
		e = analysis.getPatternsAdditions();
		if(e != null && e.hasMoreElements())
		{
			m_display.displayMessage(m_ic.getString(
				Resources.STR_PATTERNS_TO_BE_ADDED));
			printEnum(e, m_display);
		}
		
		// Reached whenever no table name was invalid, even if some patterns stayed unresolved.
		database.commitTableListChanges();
		
		m_display.displayMessage(m_ic.buildMessage(
			Resources.STR_MODIFY_TABLE_LIST_SUCCESS, databaseName,
			null));
		
		return 0;
	}

	/**
	 * Prints the usage of this command.
	 */
	@Override
	public void printUsage(PrintStream out)
	{
		out.println(m_ic.buildMessage(
			Resources.MODIFY_TABLE_LIST_USAGE, "ModifyTableList", null));
	}

	/**
	 * Returns a one line description of this command.
	 */
	@Override
	public String getCommandDescription()
	{
		return m_ic.getString(
			Resources.MODIFY_TABLE_LIST_DESCRIPTION);
	}
	
	/**
	 * This is a helper method for printing out the elements of an enumeration.
	 * 
	 * @param e The enumeration that the user wishes to print.
	 * @param disp The message display to be used for displaying the output.
	 */
	private void printEnum(Enumeration e, AgiMessageDisplay disp)
	{
		while(e.hasMoreElements())
		{
			disp.displayMessage("    " + (String)e.nextElement());
		}
	}

}
