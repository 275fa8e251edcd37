package com.syrorio.srv.ambry.example;

import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.MDUtil;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.dbutil.InfoHelper;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Does the host's part for the content store, as the server would at its start: it reads the
 * database platforms, and opens the store on a database through AgWebbaseMgr, making its
 * system tables first when the database has none; the server settings given (an httpd.props
 * file) are then stored as the defaults of the servers (AgProperties).
 * <pre>
 *   java com.syrorio.srv.ambry.example.StoreHost jdbc:mariadb://localhost:3306/store store user password [httpd.props]
 * </pre>
 */
public class StoreHost
{
	/** The logical data source key of the platform of the example's database. */
	public static final String LDS_KEY = "MariaDB";

	private static boolean g_platformsRead;

	private StoreHost()
	{
	}

	/** Reads the platforms file that ships with the store, once. */
	public static synchronized void readPlatforms()
	{
		if (!g_platformsRead)
		{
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
		if (null == in)
			throw new IllegalStateException("missing resource " + name);
		AgMetaData meta = MetaDataParser.fromStreamNE(in);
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
		AgConnection dbConn = AgConnectionFactory.create(env, false);
		try {
			Vector agTables = new Vector();
			PvDBMeta.getAgTableNames(dbConn, agTables);
			if (agTables.isEmpty() || null == InfoHelper.lookup(dbConn, env.getDBName()))
			{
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
		if (args.length < 4)
		{
			System.err.println("usage: StoreHost jdbcURL dbName user password");
			System.exit(2);
		}
		dbEnv env = dbEnv.create(args[1], args[2], args[3], LDS_KEY, args[0], null, null);
		Properties defaults = null;
		if (args.length > 4)
		{
			defaults = new Properties();
			FileInputStream in = new FileInputStream(args[4]);
			try {
				defaults.load(in);
			}
			finally {
				in.close();
			}
		}
		boolean created = open(env, 1, 4, defaults);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		System.out.println((created ? "created and opened store " : "opened store ") + store.getDBName()
						   + " (" + store.getUUID() + "), tables: " + store.getTableAndViewNames());
		close();
	}
}
