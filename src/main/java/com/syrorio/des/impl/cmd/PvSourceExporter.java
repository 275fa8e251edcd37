/*
 * Implements the ExportSource command: it downloads the stored code of a server object from a
 * database's webbase into a local file, and it can also write an ImportOptions metadata file that
 * describes the object's settings, triggers and data definitions. go connects, then either exports
 * one item named by positional arguments or walks a -f metadata file of ExportFile entries,
 * routing each through initOne and handleOne. handleOne checks overwrite, calls download, then
 * calls createImportOptionsFile, which reuses the design metadata that download leaves in
 * m_desMeta. In multi-file mode, a skipped file or an AgoException from these steps is shown as a
 * status message and the run moves to the next entry; in single mode these conditions are thrown.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.misc.AgoDesObjectStorage;
import com.syrorio.des.impl.misc.BusobjHelper;
import com.syrorio.ext.des.AgiDesObjectStorage;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

class PvSourceExporter extends AgoProcessor
{
	/**
	 * ExportFile children of the -f metadata carry the Item, OutputSourceFile and
	 * OutputOptionsFile values that handleMultipleFiles reads.
	 */
	private static final String EXPORT_FILE = "ExportFile";
	private static final String EXPORT_DIRECTORY = "ExportDirectory";
	private static final String ITEM = "Item";
	private static final String OUTPUT_SOURCE_FILE = "OutputSourceFile";
	private static final String OUTPUT_OPTIONS_FILE = "OutputOptionsFile";
	private static final String OUTPUT_ROOT = "OutputRoot";
	private static final String RECURSIVE = "Recursive";

	/**
	 * m_saver and m_webbaseURL are set once in go, while the class name, destination file and
	 * options-file fields are per-export state that initOne replaces for each entry.
	 */
	private AgiDesObjectStorage m_saver;
	private URL m_webbaseURL;
	private String m_className;
	/**
	 * Code bytes from the latest download, reset to null at the start of each download.
	 */
	private byte[] m_bytes;
	private File m_destFile;
	private String m_importOptionsFile;
	/**
	 * Design metadata of the last downloaded object; createImportOptionsFile reads it, so it must
	 * follow a successful download.
	 */
	private AgMetaData  m_desMeta;
	private BusobjHelper m_busobjHelper;
	private boolean m_overwrite;
	/**
	 * True in -f mode, where handleOne reports problems as status messages instead of throwing.
	 */
	private boolean m_doingMultiple;

	public PvSourceExporter()
	{
	}

	/**
	 * Stores the overwrite flag, then delegates the per-export fields to initOne.
	 */
	public void init(File dest, String cls, AgMetaData multiMeta, String importOptionsFile, boolean overwrite) throws Exception
	{
		m_overwrite = overwrite;
		initOne(dest, cls, importOptionsFile);
	}

	private void initOne(File dest, String cls, String importOptionsFile) throws Exception
	{
		m_className = cls;
		m_destFile = dest;
		m_importOptionsFile = importOptionsFile;
	}

	public void download() throws Exception
	{
		AgMetaData wholeMeta, meta;

		m_bytes = null;
		m_display.displayStatus(Resources.getIC().buildMessage(Resources.EXPORT_DOWNLOADING, m_className, null));
		// The object URL joins the webbase URL, the invoked-agents path and the class name with
		// dots turned into slashes, so class a.b.C contributes a/b/C at the end.
		URL url = new URL(m_webbaseURL + AGC.getInvokedAgentsPath() + m_className.replace('.','/'));
		wholeMeta = m_saver.getContents(url,true);
		// A missing whole metadata or DesignMeta part leaves m_bytes null and ends in
		// ERROR_FOUND_NO_CODE below, but DesignMeta without a WHOLECODE child is reported as a
		// wrong code format instead.
		if( wholeMeta != null )
		{
			m_desMeta = (AgMetaData) m_saver.getPart(wholeMeta,"DesignMeta");
			if( m_desMeta != null )
			{
				meta = m_desMeta.findChild("WHOLECODE",null,null);
				if( meta == null )
					throw new AgoException(Resources.getIC(), Resources.ERROR_WRONG_CODE_FORMAT);
				
				String s = meta.getStringValue("Code");
				// String.getBytes() with no argument encodes with the platform default charset; a
				// null or empty Code value leads to the no-code error.
				if( s != null )
					m_bytes = s.getBytes();
			}
		}

		if ((m_bytes == null) || (m_bytes.length == 0))
			throw new AgoException(Resources.getIC(),Resources.ERROR_FOUND_NO_CODE);

		try
		{
			// Any exception while opening or writing the file is replaced by a single
			// ERROR_WRITING_FILE exception.
			OutputStream out = new FileOutputStream(m_destFile);
			out.write(m_bytes);
			out.close();
		}
		catch (Exception ex)
		{
			throw new AgoException(Resources.getIC(),Resources.ERROR_WRITING_FILE);
		}

		m_display.displayStatus(Resources.getIC().buildMessage(Resources.EXPORT_DOWNLOADED, m_className, m_destFile.toString()));
	}

	private void createImportOptionsFile() throws Exception
	{
		m_display.displayStatus(Resources.getIC().buildMessage(Resources.EXPORT_CREATING_OPTIONS_FILE, m_importOptionsFile, null));
		// The helper is built from the design metadata so the handle methods can fetch triggers
		// from it by index.
		m_busobjHelper = new BusobjHelper(null, m_webbaseURL, m_desMeta);

		AgMetaData optionsFile = new AgMetaData();
		optionsFile.setType("ImportOptions");
		// Object-level options go under one ObjectOptions child: Persistent defaults to false and
		// Active to true when absent, while Updatable is written only when true.
		AgMetaData optionsMeta = optionsFile.getTypedMetaData("ObjectOptions",true);
		optionsMeta.setValue("Persistent", m_desMeta.getBooleanValue("Persistent",false));
		optionsMeta.setValue("Active", m_desMeta.getBooleanValue("Active",true));
		boolean isUpdatable = m_desMeta.getBooleanValue("Updatable",false);
		if( isUpdatable )
		{
			optionsMeta.setValue("Updatable", isUpdatable);
		}
		// Each trigger handler gets a fixed index for getTriggerFromMetaData and adds its section
		// only when that trigger exists.
		handleScheduled(m_desMeta, optionsMeta,0);
		handleMail(m_desMeta, optionsMeta,1);
		handleTable(m_desMeta, optionsMeta,2);
		handleDataSource(m_desMeta, optionsMeta,5);
		handleServlet(m_desMeta, optionsMeta,6);
		handleDataSets(m_desMeta, optionsMeta);
		MetaDataStreamer.toFile( optionsFile, m_importOptionsFile, null, 256*1024);
		m_display.displayStatus(Resources.getIC().buildMessage(Resources.EXPORT_CREATED_OPTIONS_FILE, m_importOptionsFile, null));
	}

	private void handleScheduled(AgMetaData desMeta, AgMetaData optionsMeta,int i) throws AgoException {
		AgMetaData meta = m_busobjHelper.getTriggerFromMetaData( i);
		if( meta != null )
		{
			// Copies ScheduledType from the object metadata, then splits the trigger's Schedule
			// array by position: elements 0 to 4 become minute, hour, date, month and day of week.
			optionsMeta.setValue("ScheduledType", desMeta.getIntValue("ScheduledType",0));
			AgMetaData scheduledMeta = optionsMeta.getTypedMetaData("Scheduled",true);
			scheduledMeta.setValue("StartDate", meta.getStringValue("StartDate"));
			scheduledMeta.setValue("StopDate", meta.getStringValue("StopDate"));
			String schedule[] = meta.getStringArrayValue("Schedule");
			scheduledMeta.setValue("ScheduleMinute", schedule[0]);
			scheduledMeta.setValue("ScheduleHour", schedule[1]);
			scheduledMeta.setValue("ScheduleDate", schedule[2]);
			scheduledMeta.setValue("ScheduleMonth", schedule[3]);
			scheduledMeta.setValue("ScheduleDayOfWeek", schedule[4]);
		}
	}

	private void handleMail(AgMetaData desMeta, AgMetaData optionsMeta,int i) throws AgoException {
		AgMetaData meta = m_busobjHelper.getTriggerFromMetaData( i);
		if( meta != null )
		{
			AgMetaData mailMeta = optionsMeta.getTypedMetaData("Mail", true);
			mailMeta.setValue("AccountName", meta.getStringValue("PopUser"));
		}
	}

	private void handleTable(AgMetaData desMeta, AgMetaData optionsMeta,int i) throws AgoException {
		AgMetaData meta = m_busobjHelper.getTriggerFromMetaData( i);
		if( meta != null )
		{
			AgMetaData tableMeta = optionsMeta.getTypedMetaData("Table", true);
			tableMeta.setValue("TableName", meta.getStringValue("TableName"));
		}
	}

	private void handleDataSource(AgMetaData desMeta, AgMetaData optionsMeta,int idx) throws AgoException {
		AgMetaData meta = m_busobjHelper.getTriggerFromMetaData( idx);
		if (meta != null) {
			AgMetaData dataSourceMeta = optionsMeta.getTypedMetaData("DataSource", true);

			// PassThrough is written only when true, and then on both the DataSource section and
			// the top-level options.
			boolean isPassThru = meta.getBooleanValue("PassThrough", false);
			if( isPassThru )
			{
				dataSourceMeta.setValue("PassThrough", isPassThru);
				optionsMeta.setValue("PassThrough", isPassThru);
			}

			AgMetaData columnList = dataSourceMeta.getTypedMetaData("Columns", true);
			AgMetaData trig = meta.findChild("ColumnSpec", null, null);
			if( trig != null )
			{
				int count = trig.getValueCount();
				// Column specs are paired by suffix: a property such as Name3 is matched with
				// Type3 and added as one column child, and properties not starting with Name are
				// skipped.
				for( int i = 0; i < count; i ++ )
				{
					String nameProp = trig.getName(i);
					if( nameProp.startsWith("Name") )
					{
						String typeProp = "Type"+nameProp.substring("Name".length());
						AgMetaData colMeta = columnList.addChild();
						colMeta.setValue("ColumnName", trig.getStringValue(nameProp));
						colMeta.setValue("ColumnType", trig.getStringValue(typeProp));
					}
				}
			}
		}
	}

	private void handleServlet(AgMetaData desMeta, AgMetaData optionsMeta,int i) throws AgoException {
		AgMetaData meta = m_busobjHelper.getTriggerFromMetaData( i);
		if( meta != null )
		{
			AgMetaData servletMeta = optionsMeta.getTypedMetaData("Servlet", true);
			servletMeta.setValue("URLs", meta.getStringArrayValue("URL"));
		}
	}

	/**
	 * Only untyped children of the design metadata that carry a Name become data definitions; the
	 * DataDefinitions section is created on the first one, so an object with none gets no such
	 * section.
	 */
	private void handleDataSets( AgMetaData desMeta, AgMetaData options) throws AgoException {
		AgMetaData dataDefs = null;

		AgMetaData meta = desMeta.getFirstChild();
		while (meta != null) {
			if( Misc.emptyString(meta.getType()) )
			{
				String s = meta.getStringValue("Name",null);
				if( s != null )
				{
					if( dataDefs == null )
						dataDefs = options.getTypedMetaData("DataDefinitions", true);

					AgMetaData dataDef = dataDefs.addChild();
					dataDef.setType("DataDefinition");
					dataDef.setValue("DataName",s);

					// DataSourceType 1 records only the data source object's name; any other
					// value, including the -1 default when it is absent, records table, columns,
					// where clause, ordering and flags.
					if( meta.getIntValue("DataSourceType",-1) == 1 )
					{
						String dsoName = meta.getStringValue("DataSourceName",null);
						dataDef.setValue("DataSourceObjectName",dsoName);
					}
					else
					{
						String table = meta.getStringValue("_Table",null);
						AgMetaData columnDefs = meta.findChild("Expressions",null,null);
						// Expressions hold two properties per column, so those arrays are sized
						// for half the property count, while Ordering holds one property per
						// clause.
						String[] columns = getIndexedArray(columnDefs,"Column",2);
						String[] userColumns = getIndexedArray(columnDefs,"ColName",2);
						String where = meta.getStringValue("WhereClause",null);
						AgMetaData ordering = meta.findChild("Ordering",null,null);
						String[] orderBy = getIndexedArray(ordering,"Clause",1);
						boolean distinct = meta.getBooleanValue("Distinct",false);
						int rowLimit = meta.getIntValue("MaxClientRows",-1);

						dataDef.setValue("DataName",s);
						dataDef.setValue("TableName",table);
						dataDef.setValue("UserColumnNames",userColumns);
						dataDef.setValue("ColumnNames",columns);
						dataDef.setValue("WhereClause",where);
						dataDef.setValue("OrderByClause",orderBy);
						dataDef.setValue("Distinct",distinct);
						// MaxClientRows defaults to -1 when absent, and in that case no RowLimit
						// is written.
						if( rowLimit != -1 )
							dataDef.setValue("RowLimit",rowLimit);

						boolean isUpdatable = meta.getBooleanValue("Updatable",false);
						if( isUpdatable )
						{
							dataDef.setValue("Updatable", isUpdatable);
							// Updatable and PassThrough set on any one data definition are also
							// raised on the top-level options.
							options.setValue("Updatable", isUpdatable);
						}

						boolean isPassThru = meta.getBooleanValue("PassThrough", false);
						if( isPassThru )
						{
							dataDef.setValue("PassThrough", isPassThru);
							options.setValue("PassThrough", isPassThru);
						}
					}
				}
			}
			meta = meta.getNextMetaData();
		}
	}

	/**
	 * Returns null for null metadata; otherwise it allocates count/per slots and fills them in
	 * property order with values whose names start with prefix. For example, properties Column1,
	 * ColName1, Column2 and ColName2 give count 4 and per 2, so a 2-slot array holds the Column1
	 * and Column2 values, because ColName does not start with Column.
	 */
	private String[] getIndexedArray(AgMetaData meta,String prefix,int per)
	{
		if( meta == null )
			return(null);

		int c = meta.getValueCount();
		String values[] = new String[c/per];
		int idx = 0;
		for( int i = 0; i < c; i ++ )
		{
			String nameProp = meta.getName(i);
			if( nameProp.startsWith(prefix) )
			{
				values[idx++] = meta.getStringValue(nameProp);
			}
		}
		
		return(values);
	}

	private void handleMultipleFiles(AgMetaData multiMeta) throws Exception
	{
		String type;
		// Walks the children in order and skips entries whose type is null or unrecognized; each
		// ExportFile entry replaces the per-export fields through initOne before handleOne runs.
		AgMetaData meta = multiMeta.getFirstChild();
		while (meta != null)
		{
			type = meta.getType();
			if ((type != null) && (type.equals(EXPORT_FILE) || type.equals(EXPORT_DIRECTORY)))
			{
				if (type.equals(EXPORT_FILE))
				{
					initOne(new File(meta.getStringValue(OUTPUT_SOURCE_FILE)), meta.getStringValue(ITEM), meta.getStringValue(OUTPUT_OPTIONS_FILE));
					handleOne();
				}
				else if (type.equals(EXPORT_DIRECTORY))
				{
				}
			}

			meta = meta.getNextMetaData();
		}
	}

	public AgoArgument[] getArguments()
	{
		AgoArgument[] args = {
			new AgoArgument(0, AgoArgument.TYPE_SERVER),	// webbase
			new AgoArgument(1, AgoArgument.TYPE_STRING),	// database
			new AgoArgument(2, AgoArgument.TYPE_STRING),	// item
			new AgoArgument(3, AgoArgument.TYPE_FILE),	// output filename
			new AgoArgument(4, AgoArgument.TYPE_STRING),	// import options file
			new AgoArgument("f", AgoArgument.TYPE_METADATA),	// multiple import meta data
			new AgoArgument("o"),// overwrite file
			new AgoArgument("?")
		 };
		return args;
	}

	public int go(AgoArgument args[]) throws AgoUsageException, Exception
	{
		String server, database;
		AgMetaData options;
		super.setArguments(args);

		server = (String) getArgumentData(0);
		database = (String) getArgumentData(1);
		if ((server == null) || (database == null))
			throw new AgoUsageException(Resources.getIC(), Resources.ERR_NO_SERVER_OR_DATABASE);

		m_webbaseURL = new URL(server + "/"+database+"/");

		m_saver = new AgoDesObjectStorage();
		AgRuntime.connect(m_webbaseURL);

		options = (AgMetaData) getArgumentData("f");
		boolean overwrite = hasSwitch("o");
		File destFile = null;
		String className = null;
		String importOptionsFile = null;

		// Without -f, the output file at position 3 and the item at position 2 are both required;
		// the options file at position 4 is optional, and a null value skips options-file
		// creation.
		if (options == null)
		{
			destFile = (File) getArgumentData(3);
			if (destFile == null)
				throw new AgoUsageException(Resources.getIC(), Resources.EXPORT_FILE_REQ);

			className = (String) getArgumentData(2);
			if (className == null)
				throw new AgoUsageException(Resources.getIC(), Resources.EXPORT_CLASS_REQ);

			importOptionsFile = (String) getArgumentData(4);
			init(destFile, className, options, importOptionsFile, overwrite);
			handleOne();
		}
		else
		{
			m_doingMultiple = true;
			// init is not called in -f mode, so the overwrite flag is set directly here.
			m_overwrite = overwrite;
			handleMultipleFiles(options);
		}

		return(0);
	}

	private void handleOne() throws Exception
	{
		String msg = null;

		// Without -o, an existing destination is skipped with a status message in -f mode but
		// aborts a single export.
		if (! m_overwrite)
		{
			if (m_destFile.exists())
			{
				if (m_doingMultiple)
				{
					m_display.displayStatus(Resources.getIC().getString(Resources.EXPORT_OVERWRITE));
					return;
				}
				else
					throw new AgoException(Resources.getIC(), Resources.EXPORT_OVERWRITE);
			}
		}

		try 
		{
			download();
		}
		catch(AgoException ex)
		{
			if (m_doingMultiple)
			{
				msg = ex.getMessage();
				m_display.displayStatus(msg);
				return;
			}
			else
				throw ex;
		}

		// The options file is written only after a successful download, because it needs the
		// m_desMeta that download stored.
		if (m_importOptionsFile != null)
		{
			try 
			{
				createImportOptionsFile();
			}
			catch(AgoException ex)
			{
				if (m_doingMultiple)
				{
					msg = ex.getMessage();
					m_display.displayStatus(msg);
					return;
				}
				else
					throw ex;
			}
		}
	}

	public void printUsage(PrintStream out)
	{
    	out.println(Resources.getIC().buildMessage(Resources.EXPORT_SOURCE_USAGE, "ExportSource", null));
	}

	public String getCommandDescription()
	{
		return(Resources.getIC().getString(Resources.EXPORT_SOURCE_DESCRIPTION));
	}
}
