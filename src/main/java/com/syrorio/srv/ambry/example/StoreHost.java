package com.syrorio.srv.ambry.example;

import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryDataRowFactory;
import com.syrorio.srv.ambry.AmbryDataSet;
import com.syrorio.srv.ambry.AmbryDataSource;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.MDUtil;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.dbutil.InfoHelper;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Does the host's part for the content store, as the server would at its start: it reads the
 * database platforms, and opens the store on a database through AgWebbaseMgr, making its
 * system tables first when the database has none; the server settings given (an httpd.props
 * file) are then stored as the defaults of the servers (AgProperties).
 * <p>
 * Its main opens the store on an empty database and, as a user of it, makes a table with rows
 * and queries them, stores a file in the folder /docs and downloads it back to downloadFile,
 * asks a query of an unknown column, and opens the store again; it prints what happened.
 * <pre>
 *   java com.syrorio.srv.ambry.example.StoreHost jdbc:mariadb://localhost:3306/store store user password file downloadFile [httpd.props]
 * </pre>
 */
public class StoreHost
{
	/** The logical data source key of the platform of the example's database. */
	public static final String LDS_KEY = "MariaDB";

	/**
	 * Read and written only inside the synchronized readPlatforms.
	 */
	private static boolean g_platformsRead;

	private StoreHost()
	{
	}

	/** Reads the platforms file that ships with the store, once. */
	public static synchronized void readPlatforms()
	{
		if (!g_platformsRead)
		{
			// open calls this first, so the platforms are known before any connection is made.
			AgDBMSPlatformMgr.initialize(readResource("/com/syrorio/db/util/platforms.dbl"));
			g_platformsRead = true;
		}
	}

	/** @return the system tables of a store, as metadata */
	public static AgMetaData getSystemSchema()
	{
		return readResource("/com/syrorio/srv/ambry/AgSysTables.meta");
	}

	private static AgMetaData readResource(String name)
	{
		InputStream in = StoreHost.class.getResourceAsStream(name);
		// A missing resource fails here at once rather than as a null later.
		if (null == in)
			throw new IllegalStateException("missing resource " + name);
		AgMetaData meta = MetaDataParser.fromStreamNE(in);
		// A null result becomes an exception naming the resource.
		if (null == meta)
			throw new IllegalStateException("cannot read resource " + name);
		return meta;
	}

	/**
	 * Opens the store on the database of env as the server's webmaster (the store that keeps
	 * the catalog of the others). When the database has no catalog entry for it yet, its
	 * system tables are made first.
	 * @return true if the system tables were made
	 */
	public static boolean open(dbEnv env, int minConnections, int maxConnections) throws Exception
	{
		return open(env, minConnections, maxConnections, null);
	}

	/**
	 * As open(dbEnv, int, int); when the system tables are made, the settings (or none) are
	 * stored as the default server properties.
	 */
	public static boolean open(dbEnv env, int minConnections, int maxConnections, Properties defaults) throws Exception
	{
		readPlatforms();
		boolean created = false;
		// Used only to check for and make the system tables. It is closed before the webbase
		// manager opens the store.
		AgConnection dbConn = AgConnectionFactory.create(env, false);
		try {
			Vector agTables = new Vector();
			PvDBMeta.getAgTableNames(dbConn, agTables);
			// Tables are made when the database has no store tables, or when the lookup by
			// database name finds no entry.
			if (agTables.isEmpty() || null == InfoHelper.lookup(dbConn, env.getDBName()))
			{
				// The shipped schema is adjusted to this connection before the tables are made.
				AgMetaData sysSchema = MDUtil.adjustSystemTables(dbConn, getSystemSchema());
				AmbryWebbase.createStdDB(dbConn, sysSchema, "Content store " + env.getDBName(), new Vector(),
										 minConnections, maxConnections);
				if (null != defaults)
					new PropertiesHelper(-1, PropertiesHelper.s_DEFAULT_PROPS, defaults).save(dbConn);
				created = true;
			}
		}
		finally {
			dbConn.close();
		}
		// Runs whether or not tables were made, after the check connection is closed.
		AgWebbaseMgr.getWebbaseMgr().initWebMaster(env, null, minConnections, maxConnections);
		return created;
	}

	/** Closes the stores the server opened. */
	public static void close()
	{
		AgWebbaseMgr.getWebbaseMgr().closeAllWebbases();
	}

	public static void main(String[] args) throws Exception
	{
		// Expected arguments: JDBC URL, database name, user, password, file to store, download
		// target, and an optional properties file.
		if (args.length < 6)
		{
			System.err.println("usage: StoreHost jdbcURL dbName user password file downloadFile [httpd.props]");
			System.exit(2);
		}
		// dbEnv.create takes these in another order than the command line: the URL goes in fifth
		// place.
		dbEnv env = dbEnv.create(args[1], args[2], args[3], LDS_KEY, args[0], null, null);
		Properties defaults = null;
		if (args.length > 6)
		{
			defaults = new Properties();
			FileInputStream in = new FileInputStream(args[6]);
			try {
				defaults.load(in);
			}
			finally {
				in.close();
			}
		}
		// One to four connections are enough for this single-user run.
		boolean created = open(env, 1, 4, defaults);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		System.out.println((created ? "created and opened store " : "opened store ") + store.getDBName()
						   + " (" + store.getUUID() + "), tables: " + store.getTableAndViewNames());
		AgUser user = new AgUser(new AgoPrincipalName("demo"), UUID.generate(), 0);
		AgiSession session = StoreSession.create(user);

		// a table with rows
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 100 } "
			+ "COLUMN { Name = \"Qty\" _ColType = \"INTEGER\" } }", null, null), true);
		AmbryDataSource items = new AmbryDataSource(new AmbryDataSet(store, MetaDataParser.parseString(
			"DATASET { _Table = \"Items\" COLUMN { Name = \"Items.Id\" } COLUMN { Name = \"Items.Title\" } "
			+ "COLUMN { Name = \"Items.Qty\" } }", null, null)), session, null, null, 10);
		// Rows must come from the factory built on this data source's band descriptor, so their
		// values line up with the dataset's three columns.
		AmbryDataRowFactory rows = new AmbryDataRowFactory(user, items.getBandDescriptor());
		items.setDataRowFactory(rows);
		AgiDataUpdateRequest req = items.prepareUpdateRequest();
		String[] titles = { "bolt", "nut", "screw", "washer" };
		for (int i = 0; i < titles.length; i++)
			req.insertRow(items, rows.createDataRow(null, new Object[] { Integer.valueOf(i + 1), titles[i],
																		 Integer.valueOf(10 * (i + 1)) }));
		req.executeAllUpdates();
		req.close();
		System.out.println("created table Items with " + titles.length + " rows");
		// Qty > 15 leaves nut 20, screw 30 and washer 40. Sorted by title descending, they print
		// as washer, screw, nut.
		query(items, "Items.Qty > 15", "Items.Title desc");

		// a stored file, downloaded back
		File file = new File(args[4]);
		// A null result for an unknown extension falls back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		AgMetaData attrs = new AgMetaData();
		attrs.setValue("Content-Type", null == type ? "application/octet-stream" : type);
		// Inserted without an attribute stream, this makes the folder "docs" under the root.
		int dir = store.insertResource("docs", store.getRootSID(), UUID.generate(), null);
		int sid = store.insertResource(file.getName(), dir, UUID.generate(),
									   new ByteArrayInputStream(MetaDataStreamer.toText(attrs, null).getBytes("UTF-8")));
		FileInputStream fileIn = new FileInputStream(file);
		try {
			// Contents are written in a second step, once the resource has its sid.
			store.insertContents(sid, fileIn);
		}
		finally {
			fileIn.close();
		}
		System.out.println("stored " + store.getURLForSID(sid, true) + " (" + file.length() + " bytes, "
						   + attrs.getStringValue("Content-Type") + "); /docs lists "
						   + Collections.list(store.enumerateResourceIdentifiers(dir)));
		// The resource is looked up again by name in the folder, so the download tests the lookup
		// as well as the stored bytes.
		InputStream back = store.getContents(store.lookupResourceSID(file.getName(), dir), session).getInputStream();
		FileOutputStream out = new FileOutputStream(args[5]);
		try {
			back.transferTo(out);
		}
		finally {
			// The content stream is closed even when the copy fails.
			back.close();
			out.close();
		}
		// A byte-for-byte comparison of the two files. Any difference prints CHANGED.
		boolean same = Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(args[5]).toPath()));
		System.out.println("downloaded " + store.getURLForSID(sid, true) + " to " + args[5] + ": "
						   + (same ? "unchanged" : "CHANGED"));

		// a query of an unknown column
		query(items, "Items.Price > 1", null);

		close();
		// This time the catalog entry exists, so no tables are made and no defaults are saved.
		open(env, 1, 4);
		// The reference held before close belongs to the closed store, so the webmaster is fetched
		// anew.
		store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		System.out.println("opened store " + store.getDBName() + " again, tables: " + store.getTableAndViewNames());
		close();
	}

	/** Runs the query on the data source and prints its rows, or why it is refused. */
	private static void query(AmbryDataSource src, String where, String orderBy)
	{
		String what = "query \"" + where + "\"" + (null == orderBy ? "" : " order by \"" + orderBy + "\"");
		try {
			src.startNewQuery(where, orderBy, 10);
			Vector rows = new Vector();
			try {
				// The end of rows can come as AgoEndOfRowsException. It is caught below, so a
				// query with no rows prints [].
				for (Enumeration e = src.getNextRows(10); e.hasMoreElements();)
				{
					AgiDataRow row = (AgiDataRow)e.nextElement();
					// Indexes 0 to 2 are Id, Title and Qty, in dataset order.
					rows.addElement(row.getData(0) + " " + row.getData(1) + " " + row.getData(2));
				}
			}
			catch (AgoEndOfRowsException x) {
				// no rows
			}
			System.out.println(what + ": " + rows);
		}
		catch (AgoApiException x) {
			// A query on a column the table lacks, such as Items.Price, lands here. Newlines are
			// flattened so each result stays on one output line.
			System.out.println(what + " refused: " + AgoException.getExceptionMessage(x).replace('\n', ' '));
		}
	}
}
