/*
 * Implements the SourceControl command-line processor. go reads the server URL, database, command
 * and options into fields, then runs Get, Checkin, Checkout or Uncheckout on one item, on each
 * item listed under Items in a -f metadata file, or, for Get only, on the whole database. setupSC
 * must run before any action, because it builds the SCManager and SCHelper that doSC and the doGet
 * methods call through. The helper calls back into checkedOut and notUnderSourceControl, and
 * checkedOut reads the overwrite flag that go set from -o or -y.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.misc.ElementName;
import com.syrorio.des.impl.sourcecontrol.SCHelper;
import com.syrorio.des.impl.sourcecontrol.SCHelperCallback;
import com.syrorio.des.impl.sourcecontrol.SCManager;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.mime.MimeType;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;

class PvSourceControl extends AgoProcessor implements SCHelperCallback
{
	/**
	 * Message catalog used for the usage errors, warnings and other messages built in this class.
	 */
	private AgoRsrcMgr m_ic = Resources.getIC();

	/**
	 * Key read from the -f metadata for the array of items to process.
	 */
	private static final String META_ITEMS ="Items";
	private static final String GET = "Get";
	private static final String CHECKIN = "Checkin";
	private static final String CHECKOUT = "Checkout";
	private static final String UNCHECKOUT = "Uncheckout";
	/**
	 * Accepted alias that go rewrites to UNCHECKOUT before validation, so later checks only
	 * compare against the four main command names.
	 */
	private static final String UNCHECKOUT2 = "UndoCheckout";

	/**
	 * These three are assigned together by setupSC and stay null until then, so doSC and the doGet
	 * helpers depend on setupSC having run first.
	 */
	private SCManager m_scmanager;
	private SCHelper  m_schelper;
	private WebBase   m_webbase;

	/**
	 * Option values copied from switches in go and read later by doSC, the doGet helpers, setupSC
	 * and the callbacks; a null label, version, comment or date is passed on unchanged.
	 */
	private String m_password;
 	private java.util.Date   m_date;
	private String m_label;
	private String m_version;
	private String m_comment;
	/**
	 * True when either -o or -y is given; Uncheckout requires it, and checkedOut consults it for
	 * every conflict.
	 */
	private boolean m_overwrite;

	public PvSourceControl() {}

	/**
	 * Positions 0 to 3 are server, database, command and an optional item; -f names a metadata
	 * file of items, -d a date, -l a label, -v a version, -c a comment and -p a password, while -o
	 * and -y are plain flags.
	 */
	public AgoArgument[] getArguments() {
		AgoArgument[] args = {
			new AgoArgument(0, AgoArgument.TYPE_SERVER),
			new AgoArgument(1, AgoArgument.TYPE_STRING),
			new AgoArgument(2, AgoArgument.TYPE_STRING),
			new AgoArgument(3, AgoArgument.TYPE_STRING),
			new AgoArgument("f", AgoArgument.TYPE_METADATA),
			new AgoArgument("d", AgoArgument.TYPE_STRING),
			new AgoArgument("l", AgoArgument.TYPE_STRING),
			new AgoArgument("v", AgoArgument.TYPE_STRING),
			new AgoArgument("c", AgoArgument.TYPE_STRING),
			new AgoArgument("p", AgoArgument.TYPE_STRING),
			new AgoArgument("o"),
			new AgoArgument("y"),
			new AgoArgument("?"),
		};
		return args;
	}

	public int go(AgoArgument args[]) throws Exception
	{
		super.setArguments(args);
		String item;
		String server, database, command;

		server = (String) getArgumentData(0);
		if (server == null)
			throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER));

		database = (String) getArgumentData(1);
	    if (database == null)
			throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_DATABASE));

		command = (String) getArgumentData(2);
	    if (command == null)
			throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SOURCE_CONTROL_COMMAND));
		// Normalizing here lets the early Uncheckout check below match either spelling,
		// case-insensitively.
		if (command.equalsIgnoreCase(UNCHECKOUT2))
			command = UNCHECKOUT;
		if (! (command.equalsIgnoreCase(GET) || command.equalsIgnoreCase(CHECKIN) || command.equalsIgnoreCase(CHECKOUT) || command.equalsIgnoreCase(UNCHECKOUT)))
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_UNRECOGNIZED_COMMAND, command, null));		

		m_label   = (String) getArgumentData("l");
		m_version = (String) getArgumentData("v");
		m_comment = (String) getArgumentData("c");
		m_password = (String) getArgumentData("p");
		m_overwrite = hasSwitch("o");
		if (! m_overwrite)
			m_overwrite = hasSwitch("y");

		// Uncheckout is refused without -o or -y: it warns and returns 1 before any connection is
		// made.
		if ((! m_overwrite) && command.equalsIgnoreCase(UNCHECKOUT))
		{
			m_display.displayWarning(m_ic.getString(Resources.WARN_CHANGE_OVERWRITE));
			return(1);
		}

		String date = (String) getArgumentData("d");
		if( date != null )
		{
			// try a timestamp first, fall back to a plain date
			try
			{
		    	// If the second parse throws, that exception is not caught here and ends go before
		    	// connecting.
		    	java.sql.Timestamp timestamp = (java.sql.Timestamp) AgParse.parse(84, date, null);
		    	m_date = new java.util.Date(timestamp.getTime());
			}
			catch (IllegalArgumentException ex)
			{
				java.sql.Date d = (java.sql.Date) AgParse.parse(68, date, null);
              	m_date = new java.util.Date(d.getTime());
			}
		}

		// setup URL
		URL serverURL = new URL(server);
		AgRuntime.connect(serverURL);

		// Three modes: a positional item acts on that item alone; otherwise -f supplies a list;
		// with neither, only Get is allowed, and it fetches the whole database.
		item = (String) getArgumentData(3);
		if (item != null)
		{
			setupSC(server, database);
			doSC(command, server, database, item);
		}
		else
		{
			AgMetaData meta = (AgMetaData) getArgumentData("f");
			if (meta == null)
			{
				if (! command.equalsIgnoreCase(GET))
					throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_ITEM_TO_ACT_UPON));
				setupSC(server, database);
				doGetDatabase();
			}
			else
			{
				// An absent or empty Items array is an error rather than a no-op; items run in
				// order, and the first exception from doSC stops the loop.
				String[] items = meta.getStringArrayValue(META_ITEMS);
				if ((items == null) || (items.length == 0))
					throw new AgoException(m_ic.buildMessage(Resources.ERR_NO_ITEMS_IN_METAFILE, META_ITEMS, null));
				// setupSC runs once before the loop, so all items share one SCManager and helper.
				setupSC(server, database);
				for (int i = 0; i < items.length; i++)
					doSC(command, server, database, items[i]);
			}
		}

		return(0);
	}

	private void doSC(String command, String server, String database, String item) throws Exception
	{
		// The element's type decides the path: tables are rejected, directory-like types are
		// fetched as a whole on Get, and any other command on a directory is rejected.
		ElementName elementName = new ElementName (server, database, item);
		URL url = elementName.getURL();
		String type = elementName.getAdmElementType();
		boolean isDirectory = isDirectory(type, url);

		if (type.equals("Tables") || type.equals("Table"))
			throw new AgoException(m_ic.getString(Resources.SOURCE_CONTROL_TABLES_NOT_SUPPORTED));
		else 
		{
			if (command.equalsIgnoreCase(GET))
			{
				if (isDirectory)
					doGetDirectory(url);
				else
					doGetItem(url);
			}
			else
			{
				if (isDirectory)
					throw new AgoException(m_ic.buildMessage(Resources.SOURCE_CONTROL_DIRECTORIES_NOT_SUPPORTED, command, null));

				if (command.equalsIgnoreCase(CHECKIN))
					m_schelper.checkin(url, null, m_comment);
				else if (command.equalsIgnoreCase(CHECKOUT))
					m_schelper.checkout(url, null);
				else
				{
					// Reached only for Uncheckout, and go has already returned early when
					// m_overwrite is false.
					if (m_overwrite) 
					{
						m_schelper.uncheckout(url, null);
					}
				}				
			}
		}
	}

	private void doGetDatabase() throws Exception
	{
		// Uses the webbase URL found by setupSC rather than an element URL, together with the
		// optional label and date.
		m_schelper.populateDatabase(m_webbase.getURL(), m_label, m_date);
    }

	private void doGetDirectory(URL dirURL) throws Exception
	{
		m_schelper.populateDirectory(dirURL, m_label, m_date);
    }

	private void doGetItem(URL itemURL) throws Exception
	{
		// Only a single-item Get passes the -v version; directory and database gets use the label
		// and date alone.
		m_schelper.getItem(itemURL, m_label, m_date, m_version);
    }

	/**
	 * An Application Object counts as a directory only when the content type at its URL is a
	 * package MIME type, which needs a lookup; the other listed type names always count as
	 * directories, and any other type does not.
	 */
	private static boolean isDirectory(String type, URL url) throws Exception
	{
		if (type.equals("Application Object"))
		{
			String mimeType = AgoURLHelper.getContentType(url);
			return (MimeType.isPackage (mimeType));
		}

		return (type.equals("Package"))     || 
			   (type.equals("Forms"))       ||
			   (type.equals("Views"))       ||
			   (type.equals("Objects"))     ||
			   (type.equals("Pages"))       ||
			   (type.equals("EJB JARs & Media")) ||
			   (type.equals("General")) ||
			   (type.equals("Images"))      ||
			   (type.equals("Sounds"))      ||
			   (type.equals("Jars"));
	}

	/**
	 * Resolves the database's webbase on the named host, creates the SCManager with the
	 * preferences cache directory as its temp directory, and initializes it with the -p password;
	 * a false result aborts with an error naming the webbase.
	 */
	private void setupSC(String server, String database) throws Exception
	{
		Host h = Host.fromName (server);
		m_webbase = h.getWebbase (database);
		File tempDir = new File(CompileCache.getPrefsCacheDir());
		m_scmanager = new SCManager(null, tempDir, null);
		if (! m_scmanager.initialize(m_webbase, m_password))
			throw new AgoException(m_ic.buildMessage(Resources.ERR_INTERFACE_NOT_INITIALIZED, m_webbase.getName(), null));
		m_schelper = new SCHelper(m_scmanager, this);
	}

// implement SCHelperCallback
    public int checkedOut(URL objectURL, boolean justOne) 
	{
		// With the overwrite flag set, this returns 2 and shows no message; otherwise it shows a
		// warning with the item's name and returns 4.
		String name = AgoURLHelper.getUrlName(objectURL);
		if (m_overwrite)
			return(2);
		else
		{
			m_display.displayWarning(m_ic.buildMessage(Resources.WARN_ITEM_CHECKED_OUT, name, null));
			return(4);
		}
	}
	
    public boolean notUnderSourceControl(URL objectURL, boolean justOne) 
	{
		// Shows a warning with the item's name and returns true for every item.
		String name = AgoURLHelper.getUrlName(objectURL);
		m_display.displayWarning(m_ic.buildMessage(Resources.WARN_ITEM_NOT_UNDER_SOURCE_CONTROL, name, null));
		return(true);
	}

    public void printUsage(PrintStream out)
	{
    	out.println(m_ic.buildMessage(Resources.SOURCE_CONTROL_USAGE, "SourceControl", null));
	}

	public String getCommandDescription()
	{
		return(m_ic.getString(Resources.SOURCE_CONTROL_DESCRIPTION));
	}
}
