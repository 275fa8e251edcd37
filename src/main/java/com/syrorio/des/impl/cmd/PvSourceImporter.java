/*
 * Imports one .java source file as an application object. init reads and parses the file, and
 * exists checks the server for the class and the object. Then either download reuses the stored
 * meta (keep mode) or createMeta builds fresh design meta, and upload stores the result; go drives
 * this order from the command-line arguments. createMeta builds a trigger bit-mask from the
 * implemented interfaces and the first base class. It then fills each trigger's settings from the
 * options metadata or the -t and -m arguments, and fails when a required section is missing. The
 * parsed source is kept verbatim under WHOLECODE, and any previously compiled class file is
 * deleted after upload.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.jp.ParseTreeHelper;
import com.syrorio.des.impl.misc.AgoDesObjectStorage;
import com.syrorio.des.impl.misc.BusobjHelper;
import com.syrorio.ext.des.AgiDesObjectStorage;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.StringMisc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The object for importing a java file which represents an agent
 * and generating its meta data.
 */
class PvSourceImporter extends AgoProcessor
{
	/**
	 * Created in init with null first and third arguments; createMeta, exists and the trigger
	 * handlers all go through it, so init must run first.
	 */
	private BusobjHelper m_busobjHelper;
	/**
	 * Builds the storage meta in createMeta, fetches existing contents in download and puts them
	 * back in upload.
	 */
	private AgiDesObjectStorage m_saver;
	/**
	 * Top-level meta that upload stores; set either by createMeta or by download.
	 */
	private	AgMetaData m_storageMeta;
	/**
	 * Stored inside m_storageMeta as the "DesignMeta" part; the trigger handlers and setupDatasets
	 * add values and children to it.
	 */
	private AgMetaData m_designMeta;
	private URL m_webbaseURL;
	/**
	 * Fully qualified class name from the parse tree, used for status messages, the upload key and
	 * the URLs built in download and go.
	 */
	private String m_className;
	private String m_name;
	private String m_pkg;
	/**
	 * Set by exists from the returned bits; go deletes the compiled class when m_classExists is
	 * set and refuses -k unless m_objectExists is set.
	 */
	private boolean m_classExists;
	private boolean m_objectExists;
	/**
	 * Raw source text, written to the WHOLECODE meta's Code value by both createMeta and download.
	 */
	private String m_wholeCode;
	private ParseTreeHelper m_ptHelp;

	/**
	 * Maps each interface name to its index in m_interfaceList; trigger interfaces get both a
	 * short and a package-qualified key; rebuilt by setTriggers.
	 */
	private HashMap m_interfaceMap;
	/**
	 * Set by checkInterface when a SingleThreadModel entry is seen; handleServlet then writes
	 * Persistent false.
	 */
	private boolean m_singleThread;
	/**
	 * Selects the "uploaded active" or the plain uploaded status message in upload.
	 */
	private boolean m_isActive;
	private boolean m_isInterface;

/**
 * Loads the source file and sets up the storage and BusobjHelper.
 */
public void init(File sourceFile, URL webbaseURL)
	throws Exception
{
	m_webbaseURL = webbaseURL;

	String sname = sourceFile.getName();
	// For "Agent.java", x is 5 and ext is ".java"; a name without a dot, or with another extension
	// such as ".class", is rejected.
	int x = sname.lastIndexOf('.');
	if (x < 0)
	{
		// Must specify a .java file
		throw new AgoException(Resources.getIC(), Resources.IMPORT_SOURCE_ONLY);
	}
	sname.substring(0, x);
	String ext = sname.substring(x);
	if (ext.equals(".java") == false)
	{
		// Must specify a .java file
		throw new AgoException(Resources.getIC(), Resources.IMPORT_SOURCE_ONLY);
	}

	// Load the java file and create a BusobjHelper
	readSourceFile(sourceFile);
	// The helper set by readSourceFile supplies the class name, package, simple name and interface
	// flag.
	m_className = m_ptHelp.getClassName();

	m_pkg = m_ptHelp.getPackage();
	m_name = m_ptHelp.getName();
	m_isInterface = m_ptHelp.isInterface();
	
	m_saver = new AgoDesObjectStorage();
	m_busobjHelper = new BusobjHelper(null, m_webbaseURL, null);
}

/**
 * Builds the design meta and the storage meta for the object.
 */
private void createMeta(AgMetaData options, String table, String mail, boolean boot)
	throws Exception
{
	// createObject starts a new design meta for this name and package; the setActive,
	// setIsInterface and setPersistent calls that follow apply to that object.
	m_designMeta = m_busobjHelper.createObject(m_name, m_pkg);
	// Active starts as true here and may be replaced by the options' Active value in
	// handleDesignMeta.
	m_busobjHelper.setActive(true); 
	m_isActive = true;
	if (m_isInterface)
		m_busobjHelper.setIsInterface(true);
	// Persistent is set from -p here and set again in handleDesignMeta, where the options'
	// ServerLifeTime can also turn it on.
	m_busobjHelper.setPersistent(boot);
	
	if (options != null)
	{
		boolean isUpdatable = options.getBooleanValue("Updatable", false);
		if (isUpdatable)
			m_designMeta.setValue("Updatable", isUpdatable);
			
		boolean isPassThrough = options.getBooleanValue("PassThrough", false);
		if (isPassThrough)
			m_designMeta.setValue("PassThrough", isPassThrough);
	}
	
	// Must precede handleDesignMeta: checkInterface sets m_singleThread during this call, and
	// handleServlet reads it.
	setTriggers();
	handleDesignMeta(options, table, mail, boot);

	if (m_designMeta != null)
	{
		AgMetaData wholeCode = m_designMeta.getTypedMetaData("WHOLECODE", true);
		wholeCode.setValue("Code", m_wholeCode);
	}

	// create and setup storage meta
	String subtype = "_Object";
	if (m_isInterface)
		subtype = "_Interface";
	// The subtype is "_Interface" for an interface source and "_Object" otherwise; the design meta
	// is then attached as the "DesignMeta" part.
	m_storageMeta = m_saver.createStorageMeta("Application Object", subtype, m_name, m_pkg);
	m_saver.addPart(m_storageMeta, "DesignMeta", m_designMeta);
}

private void readSourceFile(File f)
	throws Exception
{
	InputStream istream = new FileInputStream(f);
	// The buffer is sized from the file length and filled by a single read; if that read returns a
	// different count, the import stops instead of parsing partial text.
	int len = (int)f.length();
	byte [] buf = new byte[len];
	int l = istream.read(buf);
	istream.close();
	if (l != len)
	{
		// Failed to read entire file
		throw new AgoException(Resources.getIC(), Resources.ERROR_IMPORT_READ_TRUNCATED);
	}
	// Decoded with the platform default charset.
	m_wholeCode = new String(buf);
	// A null helper means no class could be parsed from the text, which aborts the import.
	m_ptHelp = BusobjHelper.createParseTreeHelper(new AgoEditBuffer(m_wholeCode), null);
	if (m_ptHelp == null)
	{
		// Did not find a class in the source file
		throw new AgoException(Resources.getIC(), Resources.ERROR_IMPORT_CANT_PARSE);
	}
}

/**
 * Returns true if the object already exists.
 */
public boolean exists()
	throws Exception
{
	// Both bits are requested at once; for example, a result with only CLASS_EXISTS set gives
	// m_classExists true, m_objectExists false, and a return of true.
	int ret = m_busobjHelper.exists(m_name, m_pkg, (BusobjHelper.CLASS_EXISTS | BusobjHelper.OBJECT_EXISTS));
	m_classExists = ((ret & BusobjHelper.CLASS_EXISTS) != 0);
	m_objectExists = ((ret & BusobjHelper.OBJECT_EXISTS) != 0);
	return (ret != 0);
}

public void download()
	throws Exception
{
	m_display.displayStatus(Resources.getIC().buildMessage(Resources.IMPORT_SOURCE_DOWNLOADING_META, m_className, null));

	// For example, the class "a.b.Agent" becomes the segment "a/b/Agent", appended after the
	// invoked agents path.
	URL furl = new URL(m_webbaseURL + AGC.getInvokedAgentsPath() + m_className.replace('.', '/'));
	// If nothing comes back, m_storageMeta stays null and the design meta is left untouched.
	m_storageMeta = m_saver.getContents(furl, true);
	if (m_storageMeta != null)
	{
		m_designMeta = (AgMetaData)m_saver.getPart(m_storageMeta, "DesignMeta");
		m_designMeta.setValue("Active", true);	// We set active, since we are keeping meta
		m_isActive = true;
		
		AgMetaData javaMeta = m_designMeta.getTypedMetaData("WHOLECODE", true);
		javaMeta.setValue("Code", m_wholeCode);
	}
}

/**
 * Save the whole object, including the object meta.
 */
public void upload()
	throws Exception
{
	m_display.displayStatus(Resources.getIC().buildMessage(Resources.IMPORT_UPLOADING, m_className, null));
	// Stores m_storageMeta under the class name at the web base, so createMeta or download must
	// have set it first.
	m_saver.putContents(m_webbaseURL, m_className, m_storageMeta);
	m_display.displayStatus(Resources.getIC().buildMessage(m_isActive ? Resources.SOURCE_IMPORT_UPLOADED_ACTIVE : Resources.SOURCE_IMPORT_UPLOADED, m_className, null));
}

/**
 * Set the triggers bit-mask
 */
private void setTriggers()
	throws AgoException
{
	m_interfaceMap = createInterfaceMap();
	int triggers = 0;
	// Each listed interface that maps to a trigger index sets that bit; unknown names and the
	// single thread model set none.
	String [] sa = m_ptHelp.getInterfaces();
	if (sa != null)
	{
		int limit = sa.length;
		for (int i = 0;  i < limit;  i++)
		{
			int mask = checkInterface(sa[i]);
			if (mask >= 0)
				triggers = setTrigger(triggers, mask);
		}
	}
	// Only the first base class is checked; extending HttpServlet (index 11) maps to SERVLET_INDEX
	// and sets bit 6.
	sa = m_ptHelp.getBaseClasses();
	String impl = null;
	if (sa != null)
		impl = sa[0];
	if (impl != null)
	{
		int mask = checkInterface(impl);
		if (mask >= 0)
			triggers = setTrigger(triggers, mask);
	}

	// Set the triggers bit-mask
	m_busobjHelper.setTriggers(triggers);
}

/**
 * Returns -1 for an unknown name or the single thread model (which sets m_singleThread),
 * SERVLET_INDEX for the servlet classes,
 * otherwise the index into m_interfaceList.
 */
private int checkInterface(String sname)
{
	// Unknown names return -1 at once. With 8 trigger and 4 extra entries, "AgiMailListener" gives
	// 1, "HttpServlet" at 11 falls in 8..11 and gives 6, and "SingleThreadModel" at 13 is 12 or
	// more, so it sets m_singleThread and gives -1.
	Integer in = (Integer)m_interfaceMap.get(sname);
	int i;
	if (in == null)
		return(-1);

	i = in.intValue();
	if (i >= (TRIGGER_INTERFACE_COUNT + EXTRA_INTERFACE_COUNT))
	{
		m_singleThread = true;
		return(-1);
	}
	else if (i >= TRIGGER_INTERFACE_COUNT)
	{
		return(SERVLET_INDEX);
	}
	return(i);
}

private HashMap createInterfaceMap()
{
	HashMap map = new HashMap();
	int limit = m_interfaceList.length;
	for (int i = 0;  i < limit;  i++)
	{
		String sInterface = m_interfaceList[i];
		map.put(sInterface, new Integer(i));
		// Only the first TRIGGER_INTERFACE_COUNT names also get a qualified key, so
		// "com.syrorio.srv.busobj.AgiTableListener" maps to 2; the servlet entries are already
		// listed in both forms.
		if (i < TRIGGER_INTERFACE_COUNT)
		{
			String full = m_interfaceDir + sInterface;
			map.put(full, new Integer(i));
		}
	}
	return map;
}

private int setTrigger(int triggers, int mask)
	throws AgoException
{
	// Index 0 sets bit value 1 and index 6 sets 64; repeating an index leaves the mask unchanged.
	triggers |= (1 << mask);
	return triggers;
}

private void handleDesignMeta(AgMetaData options, String table, String mail, boolean boot)
	throws AgoException
{
	// the options file can also request server lifetime
	if ((boot == false) && (options != null))
	{
		// The options can only turn boot on; when -p was given, it stays true.
		boot = options.getBooleanValue("ServerLifeTime", false);
	}
	m_busobjHelper.setPersistent(boot);
	if (options != null)
	{
		// Active defaults to true when the options omit it; without options, the value set in
		// createMeta is kept.
		boolean active = options.getBooleanValue("Active", true);
		m_busobjHelper.setActive(active);
		m_isActive = active;
	}

	int index;
	// always call all of these so each trigger checks its required parameters
	index = 0;
	// Each index matches the trigger's position in m_interfaceList and its bit in the mask: 0
	// scheduled, 1 mail, 2 table, 5 data source, 6 HTTP/servlet; indices 3, 4 and 7 have no
	// handler here.
	handleScheduled(m_designMeta, options, index);

	index = 1;
	handleMail(m_designMeta, options, mail, index);

	index = 2;
	handleTable(m_designMeta, options, table, index);

	index = 5;
	handleDataSource(m_designMeta, options, index);

	index = 6;
	handleServlet(m_designMeta, options, index);
	// Jar requirements and data definitions come only from the options and are skipped when there
	// are none.
	handleJars(m_designMeta, options);
	setupDatasets(m_designMeta, options);
}

private void handleScheduled(
	AgMetaData designMeta, 
	AgMetaData options,
	int index)
	throws AgoException
{
	// A non-null trigger meta means this trigger applies, and only then are options required;
	// missing options raise a usage error, and a missing Scheduled section raises a plain error.
	AgMetaData schedMeta = m_busobjHelper.getTriggerFromMetaData(index);
	if (schedMeta != null)
	{
		if (options == null)
			throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_SCHEDULE_REQ);
		AgMetaData oSch = options.findChild("Scheduled", null, null);
		if (oSch == null)
			throw new AgoException(Resources.getIC(), Resources.IMPORT_SCHEDULE_REQ);
		// ScheduledType is read from the options root, not from the Scheduled child, and defaults
		// to 0.
		int schedType = options.getIntValue("ScheduledType", 0);
		designMeta.setValue("ScheduledType", schedType);
		schedMeta.setValue("StartDate", oSch.getStringValue("StartDate", null));
		schedMeta.setValue("StopDate", oSch.getStringValue("StopDate", null));
		
		String [] sched = new String[5];
		sched[0] = oSch.getStringValue("ScheduleMinute");
		sched[1] = oSch.getStringValue("ScheduleHour");
		sched[2] = oSch.getStringValue("ScheduleDate");
		sched[3] = oSch.getStringValue("ScheduleMonth");
		sched[4] = oSch.getStringValue("ScheduleDayOfWeek");
		// Empty fields become "*"; for example, minute "30" with all other fields empty gives
		// {"30","*","*","*","*"}.
		for (int i = 0;  i < 5;  i++)
		{
			if (StringMisc.isEmpty(sched[i]))
				sched[i] = "*";
		}
		schedMeta.setValue("Schedule", sched);
	}
}

private void handleMail(
	AgMetaData designMeta, 
	AgMetaData options, 
	String mailAccount, 
	int index)
	throws AgoException
{
	AgMetaData mailMeta = m_busobjHelper.getTriggerFromMetaData(index);
	if (mailMeta != null)
	{
		// A -m account takes precedence; the options' Mail section is read only when no account
		// was given.
		if (mailAccount == null)
		{
			if (options == null)
				throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_MAILINFO_REQ);
			AgMetaData oMail = options.findChild("Mail", null, null);
			if (oMail == null)
				throw new AgoException(Resources.getIC(), Resources.IMPORT_MAILINFO_REQ);
			mailAccount = oMail.getStringValue("AccountName", null);
		}
		mailMeta.setValue("PopUser", mailAccount);
	}
}

private void handleTable(
	AgMetaData designMeta, 
	AgMetaData options, 
	String tableName, 
	int index)
	throws AgoException
{
	AgMetaData tableMeta = m_busobjHelper.getTriggerFromMetaData(index);
	if (tableMeta != null)
	{
		// A -t table name takes precedence; the options' Table section is read only when no name
		// was given.
		if (tableName == null)
		{
			if (options == null)
				throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_TABLEINFO_REQ);
			AgMetaData oTable = options.findChild("Table", null, null);
			if (oTable == null)
				throw new AgoException(Resources.getIC(), Resources.IMPORT_TABLEINFO_REQ);
			tableName = oTable.getStringValue("TableName", null);
		}
		tableMeta.setValue("TableName", tableName);
	}
}

private void handleDataSource(
	AgMetaData designMeta, 
	AgMetaData options, 
	int index)
	throws AgoException
{
	AgMetaData dataMeta = m_busobjHelper.getTriggerFromMetaData(index);
	if (dataMeta != null)
	{
		if (options == null)
			throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_DSOINFO_REQ);
		AgMetaData oData = options.findChild("DataSource", null, null);
		if (oData == null)
			throw new AgoException(Resources.getIC(), Resources.IMPORT_DSOINFO_REQ);

		boolean isPassThrough = oData.getBooleanValue("PassThrough", false);
		if (isPassThrough)
			dataMeta.setValue("PassThrough", isPassThrough);
			
		// Columns are flattened into numbered pairs: the first child gives Name0/Type0, the second
		// Name1/Type1; without a Columns section, an empty ColumnSpec is still added.
		AgMetaData colMeta = new AgMetaData();

		colMeta.setType("ColumnSpec");
		AgMetaData columns = oData.findChild("Columns", null, null);
		if (columns != null)
		{
			int num = 0;
			AgMetaData col = columns.getFirstChild();
			while (col != null)
			{
				colMeta.setValue("Name" + num, col.getStringValue("ColumnName"));
				colMeta.setValue("Type" + num, col.getStringValue("ColumnType"));
				++num;
				col = col.getNextMetaData();
			}
		}
		dataMeta.addChild(colMeta);
	}
}

private void handleServlet(
	AgMetaData designMeta, 
	AgMetaData options, 
	int index)
	throws AgoException
{
	AgMetaData servletMeta = m_busobjHelper.getTriggerFromMetaData(index);
	if (servletMeta != null)
	{
		if (options == null)
			throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_SERVLETINFO_REQ);
		AgMetaData oServlet = options.findChild("Servlet", null, null);
		if (oServlet == null)
			throw new AgoException(Resources.getIC(), Resources.IMPORT_SERVLETINFO_REQ);
		String [] url = oServlet.getStringArrayValue("URLs");
		servletMeta.setValue("URL", url);
		// A SingleThreadModel seen in setTriggers marks the design meta non-persistent, but only
		// when the servlet trigger applies.
		if (m_singleThread)
			designMeta.setValue("Persistent", false);
	}
}


private void handleJars(AgMetaData designMeta, AgMetaData options)
	throws AgoException
{
	if (options == null)
		return;
	AgMetaData reqMeta = options.findChild("Requires", null, null);
	if (reqMeta == null)
		return;
	String[] sa = reqMeta.getStringArrayValue("JARs");
	try
	{
		m_busobjHelper.setRequiredJars(sa);
	}
	catch (Exception e)
	{
		// Any other exception is wrapped so that the method still throws only AgoException.
		if ((e instanceof AgoException) == false)
			e = new AgoException(e, e.getMessage());
		throw (AgoException)e;
	}
}

private void setupDatasets(AgMetaData designMeta, AgMetaData options)
	throws AgoException
{
	if (options == null)
		return;
	AgMetaData defs = options.findChild("DataDefinitions", null, null);
	if (defs == null)
		return;

	String name, table, dsoName, where;
	String [] columnNames;
	String [] columns, orderBy;
	AgMetaData ds, newds;
	AgMetaData orderingMeta;
	boolean distinct, passThrough, isUpdatable;
	int max;

	newds = null;
	orderingMeta = null;

	ds = defs.getFirstChild();
	while (ds != null)
	{
		// Every child of DataDefinitions must have the type DataDefinition; any other type aborts
		// the import.
		if ("DataDefinition".equals(ds.getType()) == false)
			throw new AgoException(null, Resources.getIC(), Resources.IMPORT_DATA_TYPE_ERR, "DataDefinition", null);

		name = ds.getStringValue("DataName", null);
		table = ds.getStringValue("TableName", null);
		columns = ds.getStringArrayValue("ColumnNames");
		columnNames = ds.getStringArrayValue("UserColumnNames");
		where = ds.getStringValue("WhereClause", null);
		orderBy = ds.getStringArrayValue("OrderByClause");
		distinct = ds.getBooleanValue("Distinct", false);
		// -1 means no limit was given; the data source branch rejects any other value.
		max = ds.getIntValue("RowLimit", -1);

		dsoName = ds.getStringValue("DataSourceObjectName", null);
		passThrough = ds.getBooleanValue("PassThrough", false);
		isUpdatable = ds.getBooleanValue("Updatable", false);
		
		if (name == null)
			throw new AgoException(Resources.getIC(), Resources.IMPORT_NAME_REQ);

		newds = designMeta.addChild();
		newds.setValue("Name", name);

		// A data source object name selects the data-source form (type 1); otherwise the entry is
		// a query, which needs a table and columns.
		if (dsoName != null)
		{
			// if there is a dsoName, we can't have a table, column, max, where, orderby
			if ((table != null) 
				|| (columns != null) 
				|| (where != null) 
				|| (orderBy != null)
				|| (max != -1))
				throw new AgoException(Resources.getIC(), Resources.IMPORT_DSO_ONLY);

			newds.setValue("DataSourceType", 1);
			newds.setValue("DataSourceName", dsoName);
			newds.setValue("HasDataSet", false);
		}
		else
		{
			// this is a query
			if (table == null)
				throw new AgoException(Resources.getIC(), Resources.IMPORT_PRIMTAB_REQ);
			if (columns == null)
				throw new AgoException(Resources.getIC(), Resources.IMPORT_COLUMNS_REQ);
			newds.setValue("_Table", table);
			newds.setValue("NoInitialQuery", true);

			// Only a positive limit is recorded; 0 or a negative value leaves LimitReturnedRows
			// unset.
			if (max > 0)
			{
				newds.setValue("LimitReturnedRows", true);
				newds.setValue("MaxClientRows", max);
			}

			if (distinct)
				newds.setValue("Distinct", true);
				
			newds.setValue("HasDataSet", false);
			AgMetaData colMeta = newds.addChild();
			colMeta.setType("Expressions");

			// Entry i of ColumnNames goes to Column{i} and entry i of UserColumnNames to
			// ColName{i}, so both arrays are read by the same index.
			for (int i = 0;  i < columns.length;  i++)
			{
				String colName = columnNames[i];
				String sIndex = columns[i];

				colMeta.setValue("Column" + i, sIndex);
				colMeta.setValue("ColName" + i, colName);
			}
			newds.setValue("WhereClause", where);

			if (orderBy != null)
			{
				// Ordering clauses are numbered from 1 and added to the design meta itself;
				// {"a","b"} gives Clause1 "a" and Clause2 "b".
				orderingMeta = designMeta.addChild();
				orderingMeta.setType("Ordering");
				for (int i = 0;  i < orderBy.length;  i++)
				{
					String sIndex = orderBy[i];
					orderingMeta.setValue("Clause" + (i + 1), sIndex);
				}
			}

			// Updatable is recorded as the Updatable value.
			if (isUpdatable) 
				newds.setValue("Updatable", isUpdatable);
			if (passThrough) 
				newds.setValue("PassThrough", passThrough);
		}
		ds = ds.getNextMetaData();
	}
}

/* (non-Javadoc)
 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
 */
public AgoArgument[] getArguments()
{
	// Positional arguments are server, database name and source file; -f gives options metadata,
	// -t a table and -m a mail account, and -p, -o, -k and -? are plain switches.
	AgoArgument[] args = 
	{
		new AgoArgument(0, AgoArgument.TYPE_SERVER),
		new AgoArgument(1, AgoArgument.TYPE_STRING),
		new AgoArgument(2, AgoArgument.TYPE_FILE),

		new AgoArgument("f", AgoArgument.TYPE_METADATA),
		new AgoArgument("t", AgoArgument.TYPE_STRING),
		new AgoArgument("m", AgoArgument.TYPE_STRING),
		new AgoArgument("p"),
		new AgoArgument("o"),
		new AgoArgument("k"),
		new AgoArgument("?")
	};
	return args;
}

public int go(AgoArgument[] args) 
	throws AgoUsageException, Exception
{
	super.setArguments(args);
	
	String sourceURL = (String)getArgumentData(0);
	String databaseName = (String)getArgumentData(1);
	if ((sourceURL == null) || (databaseName == null))
		throw new AgoUsageException(Resources.getIC(), Resources.ERR_NO_SERVER_OR_DATABASE);
		
	// A server S and database D give the base "S/D/", to which later paths are appended.
	URL webbaseURL = new URL(sourceURL + "/" + databaseName + "/");
	File sourceFile = (File)getArgumentData(2);
	if (sourceFile == null)
	{
		throw new AgoUsageException(Resources.getIC(), Resources.IMPORT_CLASS_REQ);
	}

	AgMetaData options = null;
	AgMetaData fileMeta = (AgMetaData)getArgumentData("f");
	// Only the ObjectOptions child of the -f metadata is used as options.
	if (fileMeta != null)
		options = fileMeta.findChild("ObjectOptions", null, null);
	String table = (String)getArgumentData("t");
	String mailAcct = (String)getArgumentData("m");

	boolean boot = hasSwitch("p");
	boolean keepMeta = hasSwitch("k");

	AgRuntime.connect(webbaseURL);

	init(sourceFile, webbaseURL);

	// -k implies overwriting, because keeping meta needs an existing object.
	boolean replace = hasSwitch("o") || hasSwitch("k");
	if (exists())
	{
		if (replace == false)
			throw new AgoException(Resources.getIC(), Resources.IMPORT_OVERWRITE);
	}

	// Relies on exists having run just above to set m_objectExists.
	if (keepMeta && (m_objectExists == false))
		throw new AgoException(Resources.getIC(), Resources.ERROR_IMPORT_CANT_KEEP);

	if (keepMeta)
	{
		download();
	}
	else
	{
		createMeta(options, table, mailAcct, boot);
	}

	// Save the class's meta data to the Rts
	upload();

	if (m_classExists)
	{
		// remove the previously compiled class
		URL classURL = new URL(m_webbaseURL + AGC.getClassPath() + "/" + m_className.replace('.', '/') + ".class");
		AgoURLHelper.deleteURL(classURL);
	}
		
	return 0;

}

public void printUsage(PrintStream out)
{
	out.println(Resources.getIC().buildMessage(Resources.IMPORT_SOURCE_USAGE, "ImportSource", null));
	return;
}

public String getCommandDescription() 
{ 
	return Resources.getIC().getString(Resources.IMPORT_SOURCE_DESCRIPTION);  
}

  private static String m_interfaceDir = "com.syrorio.srv.busobj.";

  /**
   * Order matters to checkInterface: 8 trigger interfaces, then 4 servlet names, then 2 single
   * thread model names.
   */
  private static String [] m_interfaceList = 
  {
    "AgiScheduledListener",
    "AgiMailListener",
    "AgiTableListener",
    "AgiServerListener",
    "AgiInvokedListener",
    "AgiDataSourceListener",
    "AgiHttpListener",
    "AgiClusterListener",
    "javax.servlet.Servlet",
    "Servlet",
    "javax.servlet.http.HttpServlet",
    "HttpServlet",
    "javax.servlet.SingleThreadModel",
    "SingleThreadModel"
  };

	// number of servlet entries following the trigger interfaces in m_interfaceList;
	// entries after these mark the single thread model
	private static int EXTRA_INTERFACE_COUNT = 4;

	// trigger index used for the servlet entries
	private static int SERVLET_INDEX = 6; 
	/**
	 * Entries 0..7 of m_interfaceList are trigger interfaces, and each one's index is its trigger
	 * bit.
	 */
	private static int TRIGGER_INTERFACE_COUNT = 8;

}
