/*
 * Stand-in for the application server's administration request handler
 * ("SilverStream/Administration?action=..."), which is not part of the project. It keeps the
 * connection pools, default URLs, server properties, mail accounts, cipher suites and logs that
 * the admin client sends or causes, and answers the client's queries from them. Hardware SSL
 * accelerators and load balancing (dispatcher, cache and load manager groups) are the server's
 * machinery: they are refused (501); the server is a lone one, in no cluster.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.rtsutil.AgLogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps all admin state in memory, guarded by this object's lock. The dispatch in handle, log,
 * statistics and requestStats all hold that lock, so a trace written during an action re-enters
 * it.
 */
class AdminActions
{
	static final String ADMIN = "SilverStream/Administration";
	/** Login and logout locations (the settings com.syrorio.srv.ambry.Location.Login/Logout). */
	static final String LOGIN = "SilverStream/Login";
	static final String LOGOUT = "SilverStream/Logout";
	static final String CLUSTER_ADMIN = "SilverStream/ClusterAdmin";
	static final String STATISTICS = "SilverStream/Statistics";
	static final String VERSION = AgoURLHelper.VERSION_LOCATION;

	/** Log tables, as the client's AgLogHelper names them. */
	static final String LOG_HTTP = AgLogHelper.LOG_TABLE_HTTP;
	static final String LOG_ERROR = AgLogHelper.LOG_TABLE_ERROR;
	static final String LOG_TRACE = AgLogHelper.LOG_TABLE_TRACE;

	/** Pool type bits of getConnectionPools, as AgiAdmServer.GET_CP_* gives them. */
	private static final int CP_SSSW_DB = 0x2;
	private static final int CP_FLOATING = 0x4;
	private static final int CP_CONNECTOR = 0x8;

	/** Server properties of the hardware SSL accelerator (com.syrorio.srv.https.accelerator...). */
	private static final String ACCELERATOR = "com.syrorio.srv.https.accelerator";

	private final AppServer m_server;
	private final StatsTree m_statsTree;

	/** Pools by lower-cased name. */
	private final Map m_pools = new LinkedHashMap();
	/** Default URLs by database name ("" for the server). */
	private final Map m_defaultUrls = new LinkedHashMap();
	/** Server properties set through setProperty. */
	private final Properties m_props = new Properties();
	/** Log rows by table name: List of Object[]. */
	private final Map m_logs = new LinkedHashMap();
	/** Mail accounts: String[] { server, port, user, password, protocol, mail option, secret }. */
	private final List m_mailAccounts = new ArrayList();
	/** Cipher suites by name: AgMetaData with Name, Type, Enabled (a Boolean). */
	private final Map m_cipherSuites = new LinkedHashMap();

	/** Request statistics: since the start, over the requests served. */
	private final long m_startTime = System.currentTimeMillis();
	/**
	 * Totals over the HTTP log rows only; log() is the only place that updates them.
	 */
	private long m_hits, m_totalTime, m_bytes;
	/**
	 * -1 means no request has been timed yet; the readers report it as 0.
	 */
	private long m_maxTime = -1, m_minTime = -1;
	private String m_maxURL, m_minURL;

	/**
	 * Keyed in m_pools by the lower-cased name; name keeps the case it was created with.
	 */
	static class Pool
	{
		String name;
		String type;
		boolean shutdown;
		Map props = new LinkedHashMap();
	}

	AdminActions(AppServer server)
	{
		m_server = server;
		m_statsTree = new StatsTree(server);
		// Preset, so getProperties always has at least this entry.
		m_props.setProperty("com.syrorio.srv.http.webmaster", Databases.MASTER);
	}

	/**
	 * Handles an administration request; false when the request is not one.
	 */
	boolean handle(AppServer.Request r) throws Exception
	{
		// Answers the user name, or an empty body for an anonymous request.
		if (r.path.equalsIgnoreCase(LOGIN) || r.path.equalsIgnoreCase(LOGOUT)) {
			// the credentials were checked before the request got here
			AppServer.send(r, 200, "text/plain", r.user == null ? "" : r.user);
			return true;
		}
		// Only action=exchange is handled here; any other request to this path falls through and,
		// unless it is the admin path, gets false.
		if (r.path.equalsIgnoreCase(VERSION) && "exchange".equals(r.param("action"))) {
			exchangeVersion(r);
			return true;
		}
		// The statistics tree answers the requests it knows; any other request gets the flat HTTP
		// entry.
		if (r.path.equalsIgnoreCase(STATISTICS) || r.path.equalsIgnoreCase(STATISTICS + "/")) {
			if (!m_statsTree.handle(r))
				statistics(r);
			return true;
		}
		if (r.path.equalsIgnoreCase(CLUSTER_ADMIN)) {
			// A lone server: it belongs to no cluster. Dispatcher, cache and load manager groups
			// (load balancing) are the server's machinery, not the stand-in's.
			if ("getCluster".equals(r.param("action")))
				AppServer.send(r, 200, META_TYPE, metaBytes(new AgMetaData()));
			else
				AppServer.send(r, 501, "text/html", AppServer.errorPage(501, "Load balancing is not part of this server"));
			return true;
		}
		// False leaves the request to the other handlers.
		if (!r.path.equalsIgnoreCase(ADMIN) && !r.path.equalsIgnoreCase(ADMIN + "/"))
			return false;
		String action = r.param("action");
		// A missing action is answered here, before the lock is taken.
		if (action == null) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "No action given"));
			return true;
		}
		// One lock for every action, so a pool looked up by pool(r) cannot vanish before the
		// action that uses it is done.
		synchronized (this) {
			if ("getConnectionPools".equals(action))
				getConnectionPools(r);
			else if ("getCpProperties".equals(action))
				sendMeta(r, poolProperties(pool(r)));
			else if ("createCp".equals(action))
				createCp(r);
			else if ("setCpProperties".equals(action))
				setCpProperties(r);
			else if ("deleteCp".equals(action))
				deleteCp(r);
			else if ("shutdownCp".equals(action) || "restartCp".equals(action)) {
				// Only the flag changes: restartCp clears it and shutdownCp sets it; nothing else
				// reads it but getCpShutdownFlag.
				pool(r).shutdown = "shutdownCp".equals(action);
				ok(r);
			}
			else if ("getCpShutdownFlag".equals(action))
				AppServer.send(r, 200, "text/plain", String.valueOf(pool(r).shutdown) + "\n");
			else if ("getDefaultUrl".equals(action))
				getDefaultUrl(r);
			else if ("setDefaultUrl".equals(action))
				setDefaultUrl(r);
			else if ("clearDefaultUrl".equals(action)) {
				m_defaultUrls.remove(dbKey(r));
				ok(r);
			}
			else if ("getLog".equals(action))
				getLog(r);
			else if ("clearLog".equals(action)) {
				// An unknown log name still answers 200.
				List rows = (List) m_logs.get(r.param("name"));
				if (rows != null)
					rows.clear();
				ok(r);
			}
			else if ("getProperties".equals(action))
				getProperties(r);
			else if ("setProperty".equals(action) && String.valueOf(r.param("property")).startsWith(ACCELERATOR))
				AppServer.send(r, 501, "text/html", AppServer.errorPage(501, "Hardware SSL accelerators are not part of this server"));
			else if ("setProperty".equals(action)) {
				m_props.setProperty(r.param("property"), r.param("value") == null ? "" : r.param("value"));
				ok(r);
			}
			else if ("getDbParams".equals(action) || "setDbParams".equals(action))
				dbParams(r, action);
			else if ("getDriverSets".equals(action) || "getDbPlatforms".equals(action) || "getLdsKeys".equals(action))
				drivers(r, action);
			else if ("getResourceAdapters".equals(action))
				getResourceAdapters(r);
			else if ("getRaProperties".equals(action))
				getRaProperties(r);
			else if ("getThreads".equals(action))
				m_server.m_sessions.getThreads(r);
			else if ("getPopUsers".equals(action))
				getPopUsers(r);
			else if ("setPopUsers".equals(action))
				setPopUsers(r);
			else if ("getCipherSuites".equals(action))
				getCipherSuites(r);
			else if ("setCipherSuites".equals(action))
				setCipherSuites(r);
			else if ("shutdown".equals(action) || "deactivateShutdown".equals(action)) {
				// Answers first, so the client gets its 200 before the server stops.
				ok(r);
				m_server.stopLater();
			}
			else if ("restart".equals(action) || "deactivateRestart".equals(action) || "deactivate".equals(action))
				ok(r);	// the stand-in keeps its state in memory, so it goes on as it is
			else if ("getLoggedInUser".equals(action))
				getLoggedInUser(r);
			else
				AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Unknown action " + action));
		}
		return true;
	}

	/**
	 * The version exchange: answers with the protocol version the stand-in speaks (that of the
	 * client code it is built with) and the URL the client reached it by.
	 */
	private void exchangeVersion(AppServer.Request r) throws IOException
	{
		AgMetaData meta = new AgMetaData();
		meta.setProperty("VersionMajor", Integer.valueOf(AgVersionNumber.CUR_VALUE.getMajor()));
		meta.setProperty("VersionMinor", Integer.valueOf(AgVersionNumber.CUR_VALUE.getMinor()));
		String host = r.ex.getRequestHeaders().getFirst("Host");
		if (host != null)
			meta.setProperty("ServerURL", "http://" + host + "/");
		sendMeta(r, meta);
	}

	// ---------------------------------------------------------------------------------------
	//  connection pools
	// ---------------------------------------------------------------------------------------

	private static int typeBit(String type)
	{
		if ("SilverStreamDatabase".equalsIgnoreCase(type))
			return CP_SSSW_DB;
		if ("FloatingConnectionPool".equalsIgnoreCase(type))
			return CP_FLOATING;
		if ("ConnectorConnectionPool".equalsIgnoreCase(type))
			return CP_CONNECTOR;
		return 0;
	}

	private void getConnectionPools(AppServer.Request r) throws IOException
	{
		// Flags combine the CP_* bits; type=6 lists the database (0x2) and floating (0x4) pools
		// but not connector pools.
		int flags = Integer.parseInt(r.param("type"));
		AgMetaData root = new AgMetaData();
		for (Iterator it = m_pools.values().iterator(); it.hasNext();) {
			Pool p = (Pool) it.next();
			// createCp refuses a type whose bit is 0, so every stored pool can match some flag.
			if ((typeBit(p.type) & flags) != 0) {
				AgMetaData child = root.addChild();
				child.setProperty("Name", p.name);
				child.setProperty("Type", p.type);
			}
		}
		sendMeta(r, root);
	}

	/** The pool the request names; a missing one ends the request with 404. */
	private Pool pool(AppServer.Request r) throws IOException
	{
		// Names match without regard to case, as the map keys are lower-cased.
		String name = r.param("name");
		Pool p = name == null ? null : (Pool) m_pools.get(name.toLowerCase());
		// The type parameter is optional; when given, it must match the pool's type, ignoring
		// case.
		if (p == null || (r.param("type") != null && !p.type.equalsIgnoreCase(r.param("type")))) {
			AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No connection pool " + name));
			// The 404 is already sent. Handled unwinds past the caller, which must not answer
			// again.
			throw new Handled();
		}
		return p;
	}

	private AgMetaData poolProperties(Pool p)
	{
		AgMetaData root = new AgMetaData();
		for (Iterator it = p.props.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if ("Passwd".equals(e.getKey()))
				continue;	// the password is kept but never sent back
			AgMetaData child = root.addChild();
			child.setType("Property");
			child.setProperty("Name", e.getKey());
			child.setProperty("Value", e.getValue());
		}
		return root;
	}

	/**
	 * Copies only Property children that have both Name and Value. Keys given overwrite existing
	 * ones; keys not given are kept.
	 */
	private static void readProperties(AgMetaData meta, Map into)
	{
		for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData()) {
			if ("Property".equals(child.getType()) && child.getProperty("Name") != null
					&& child.getProperty("Value") != null)
				into.put(child.getProperty("Name"), child.getProperty("Value"));
		}
	}

	private void createCp(AppServer.Request r) throws Exception
	{
		String name = r.param("name");
		String type = r.param("type");
		if (name == null || typeBit(type) == 0) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Pool name and type required"));
			return;
		}
		// Names that differ only in case are the same pool, so "Main" after "main" gets 409.
		if (m_pools.containsKey(name.toLowerCase())) {
			AppServer.send(r, 409, "text/html", AppServer.errorPage(409, "Connection pool " + name + " exists"));
			return;
		}
		Pool p = new Pool();
		p.name = name;
		p.type = type;
		// An empty or blank body gives a pool with no properties.
		readProperties(readMeta(r), p.props);
		m_pools.put(name.toLowerCase(), p);
		trace(r, "connection pool " + name + " (" + type + ") created");
		ok(r);
	}

	private void setCpProperties(AppServer.Request r) throws Exception
	{
		Pool p = pool(r);
		readProperties(readMeta(r), p.props);
		trace(r, "connection pool " + p.name + " changed");
		ok(r);
	}

	private void deleteCp(AppServer.Request r) throws Exception
	{
		Pool p = pool(r);
		// Removes by the lower-cased key, the form the map is keyed by.
		m_pools.remove(p.name.toLowerCase());
		trace(r, "connection pool " + p.name + " deleted");
		ok(r);
	}

	/**
	 * The server's statistics, as an "HTTP" entry: the requests served so far (count, times,
	 * bytes sent), the threads and the memory of the server's process.
	 */
	private synchronized void statistics(AppServer.Request r) throws IOException
	{
		// Synchronized on the same lock as log(), so the counters are read as one consistent set.
		Runtime rt = Runtime.getRuntime();
		long gc = 0;
		// A collector may report -1 for a count it does not track; that is taken as 0.
		for (Iterator it = java.lang.management.ManagementFactory.getGarbageCollectorMXBeans().iterator(); it.hasNext();)
			gc += Math.max(0, ((java.lang.management.GarbageCollectorMXBean) it.next()).getCollectionCount());
		int threads = m_server.m_executor.getPoolSize();
		int busy = m_server.m_executor.getActiveCount();
		AgMetaData root = new AgMetaData();
		AgMetaData http = root.addChild();
		http.setProperty("Name", "HTTP");
		http.setProperty("ServerRev", AgVersionNumber.CUR_VALUE.toString());
		http.setProperty("HitCount", Double.valueOf(m_hits));
		// Integer division: 1000 ms over 3 hits gives 333.
		http.setProperty("MeanRequestTime", Double.valueOf(m_hits == 0 ? 0 : m_totalTime / m_hits));
		// Before the first request, max and min are -1 and are reported as 0.
		http.setProperty("MaxRequestTime", Double.valueOf(Math.max(0, m_maxTime)));
		http.setProperty("MaxRequestURL", m_maxURL);
		http.setProperty("MinRequestTime", Double.valueOf(Math.max(0, m_minTime)));
		http.setProperty("MinRequestURL", m_minURL);
		http.setProperty("EmittedBytes", Double.valueOf(m_bytes));
		http.setProperty("StartTime", Double.valueOf(m_startTime));
		http.setProperty("FreeMemory", Double.valueOf(rt.freeMemory()));
		http.setProperty("TotalMemory", Double.valueOf(rt.totalMemory()));
		http.setProperty("GCCount", Double.valueOf(gc));
		http.setProperty("TotalThreadCount", Double.valueOf(threads));
		// The free and idle counts are both the threads not running a task.
		http.setProperty("FreeThreadCount", Double.valueOf(threads - busy));
		http.setProperty("IdleThreadCount", Double.valueOf(threads - busy));
		// Percent, rounded down: 3 busy of 8 threads gives 37.
		http.setProperty("ServerLoad", Double.valueOf(threads == 0 ? 0 : busy * 100 / threads));
		sendList(r, root);
	}

	/** The request statistics: hits, bytes, mean, shortest and longest time, start time. */
	synchronized long[] requestStats()
	{
		// The order is fixed: hits, bytes, mean, min, max, start time. Callers read the array by
		// position.
		return new long[] { m_hits, m_bytes, m_hits == 0 ? 0 : m_totalTime / m_hits, Math.max(0, m_minTime),
				Math.max(0, m_maxTime), m_startTime };
	}

	/** The settings of a database, read or changed (passwords are kept but never sent back). */
	private void dbParams(AppServer.Request r, String action) throws Exception
	{
		// An unknown database name gives 404 before the databases' lock is taken.
		AgMetaData db = m_server.m_databases.get(r.param("dbName"));
		if (db == null) {
			AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No database " + r.param("dbName")));
			return;
		}
		// Holds the databases' lock so a read never sees a change that is half applied.
		synchronized (m_server.m_databases) {
			if ("setDbParams".equals(action)) {
				AgMetaData meta = readMeta(r);
				// Each value of the body's top node is written onto the database; values not given
				// are kept.
				for (int i = 0; i < meta.getValueCount(); i++)
					db.setProperty(meta.getName(i), meta.getValue(i));
				trace(r, "settings of database " + r.param("dbName") + " changed");
				ok(r);
				return;
			}
			AgMetaData copy = new AgMetaData(db.getType());
			for (int i = 0; i < db.getValueCount(); i++) {
				// Any setting whose name contains "Passwd" is left out of the answer.
				if (db.getName(i).indexOf("Passwd") < 0)
					copy.setProperty(db.getName(i), db.getValue(i));
			}
			sendMeta(r, copy);
		}
	}

	// ---------------------------------------------------------------------------------------
	//  database drivers
	// ---------------------------------------------------------------------------------------

	/**
	 * The database drivers of the server are the JDBC drivers it can load (those on its class
	 * path); each is its own platform, driver set and LDS key, named by the driver's class.
	 */
	private void drivers(AppServer.Request r, String action) throws IOException
	{
		List names = new ArrayList();
		List versions = new ArrayList();
		// DriverManager lists only the drivers visible to this class's loader.
		for (java.util.Enumeration e = java.sql.DriverManager.getDrivers(); e.hasMoreElements();) {
			java.sql.Driver d = (java.sql.Driver) e.nextElement();
			names.add(d.getClass().getName());
			versions.add(d.getMajorVersion() + "." + d.getMinorVersion());
		}
		AgMetaData root = new AgMetaData();
		// getLdsKeys answers a single array property; the other two actions answer one child per
		// driver.
		if ("getLdsKeys".equals(action)) {
			root.setProperty("DBLDSList", names.toArray(new String[names.size()]));
		} else {
			for (int i = 0; i < names.size(); i++) {
				String n = (String) names.get(i);
				AgMetaData c = root.addChild();
				// The same driver class name fills every name field; JdbcDriverVersion is
				// major.minor, for example "4.2".
				c.setType("getDbPlatforms".equals(action) ? "DBMS" : "DRIVERSET");
				c.setValue("Platform", n);
				c.setValue("Name", n);
				c.setValue("DriverSet", n);
				c.setValue("LDSKey", n);
				c.setValue("JdbcDriver", n);
				c.setValue("DBDriver", n);
				c.setValue("JdbcDriverVersion", versions.get(i));
			}
		}
		sendMeta(r, root);
	}

	// ---------------------------------------------------------------------------------------
	//  resource adapters, mail accounts, cipher suites
	// ---------------------------------------------------------------------------------------

	/** The resource adapters deployed (by DeployRAR, in any database), by name. */
	private void getResourceAdapters(AppServer.Request r) throws IOException
	{
		AgMetaData root = new AgMetaData();
		for (Iterator it = m_server.m_deployments.resourceAdapters().iterator(); it.hasNext();)
			root.addChild().setProperty("Name", Deployments.adapterName((AgMetaData) it.next()));
		sendMeta(r, root);
	}

	/** The properties of a deployed resource adapter (its pools' settings are not sent). */
	private void getRaProperties(AppServer.Request r) throws IOException
	{
		for (Iterator it = m_server.m_deployments.resourceAdapters().iterator(); it.hasNext();) {
			AgMetaData ra = (AgMetaData) it.next();
			// The name matches without regard to case, and the first adapter that matches answers.
			if (!Deployments.adapterName(ra).equalsIgnoreCase(r.param("name")))
				continue;
			AgMetaData meta = new AgMetaData("ResourceAdapter");
			// Only the listed fields the adapter actually has are copied.
			String[] names = { "AppName", "DisplayName", "Description", "TransactionSupport", "ReauthenticationSupport" };
			for (int i = 0; i < names.length; i++)
				if (ra.getObjectValue(names[i]) != null)
					meta.setValue(names[i], ra.getObjectValue(names[i]));
			AgMetaData mcf = ra.findChild("MCFProperties", null, null);
			if (mcf != null)
				meta.addChild(mcf);
			sendMeta(r, meta);
			return;
		}
		AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No resource adapter " + r.param("name")));
	}

	/**
	 * The mail accounts, one '|'-separated string of six fields each: server, port, user,
	 * password, protocol, mail option; user and password URL-encoded. In place of the password a
	 * secret is sent, which stands for the kept password when it comes back.
	 */
	private void getPopUsers(AppServer.Request r) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator it = m_mailAccounts.iterator(); it.hasNext();) {
			String[] a = (String[]) it.next();
			// Field order on the wire: server, port, URL-encoded user, secret, protocol, option.
			// The stored password (a[3]) is never sent.
			sb.append(sb.length() == 0 ? "" : "|").append(a[0]).append('|').append(a[1]).append('|')
				.append(java.net.URLEncoder.encode(a[2], "UTF-8")).append('|').append(a[6]).append('|')
				.append(a[4]).append('|').append(a[5]);
		}
		AgMetaData meta = new AgMetaData();
		meta.setValue("PopUser", sb.toString());
		sendMeta(r, meta);
	}

	/** Replaces the mail accounts with those given (see getPopUsers; the value comes URL-encoded as a whole). */
	private void setPopUsers(AppServer.Request r) throws IOException
	{
		String value = r.param("value") == null ? "" : r.param("value");
		// The -1 limit keeps trailing empty fields, so "s|p|u|x|pop|" still counts as six. An
		// empty value gives zero accounts, which clears them all.
		String[] f = value.length() == 0 ? new String[0] : value.split("\\|", -1);
		// Twelve fields make two accounts; thirteen are refused, and nothing changes.
		if (f.length % 6 != 0) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Six fields are needed for each mail account"));
			return;
		}
		List accounts = new ArrayList();
		for (int i = 0; i < f.length; i += 6) {
			// By default the field is taken as a new password, URL-decoded.
			String password = java.net.URLDecoder.decode(f[i + 3], "UTF-8");
			for (Iterator it = m_mailAccounts.iterator(); it.hasNext();) {
				String[] old = (String[]) it.next();
				// Compared raw: the secret is hex without dashes, so decoding would not change it.
				if (old[6].equals(f[i + 3]))
					password = old[3];	// the secret sent back: the password is unchanged
			}
			// Each account gets a fresh secret, so secrets from an earlier getPopUsers no longer
			// match after this.
			accounts.add(new String[] { f[i], f[i + 1], java.net.URLDecoder.decode(f[i + 2], "UTF-8"), password, f[i + 4], f[i + 5],
				java.util.UUID.randomUUID().toString().replace("-", "") });
		}
		// The old list stays intact until here, because the secrets are matched against it while
		// the new list is built.
		m_mailAccounts.clear();
		m_mailAccounts.addAll(accounts);
		trace(r, accounts.size() + " mail account(s) set");
		ok(r);
	}

	/** Type bit of a cipher suite, as AgiAdmServer.GET_*_SUITES gives them. */
	private static int suiteBit(Object type)
	{
		// Any type other than DSA or RSA counts as 0x8.
		return "DSA Cipher Suite".equals(type) ? 0x2 : "RSA Cipher Suite".equals(type) ? 0x4 : 0x8;
	}

	private void getCipherSuites(AppServer.Request r) throws IOException
	{
		// A missing type gives flags 0, and so an empty list.
		int flags = r.param("type") == null ? 0 : Integer.parseInt(r.param("type"));
		AgMetaData root = new AgMetaData();
		for (Iterator it = m_cipherSuites.values().iterator(); it.hasNext();) {
			AgMetaData suite = (AgMetaData) it.next();
			if ((suiteBit(suite.getProperty("Type")) & flags) != 0) {
				AgMetaData child = root.addChild();
				for (int i = 0; i < suite.getValueCount(); i++)
					child.setProperty(suite.getName(i), suite.getValue(i));
			}
		}
		sendMeta(r, root);
	}

	/** Keeps the cipher suites given (a suite given again is replaced). */
	private void setCipherSuites(AppServer.Request r) throws Exception
	{
		for (AgMetaData c = readMeta(r).getFirstChild(); c != null; c = c.getNextMetaData()) {
			// Only Name, Type and Enabled are kept. A suite with the same Name replaces the
			// earlier one; suites not given stay.
			AgMetaData suite = new AgMetaData();
			suite.setProperty("Name", c.getProperty("Name"));
			suite.setProperty("Type", c.getProperty("Type"));
			suite.setProperty("Enabled", c.getProperty("Enabled"));
			m_cipherSuites.put(c.getProperty("Name"), suite);
		}
		trace(r, "cipher suites set");
		ok(r);
	}

	// ---------------------------------------------------------------------------------------
	//  default URLs
	// ---------------------------------------------------------------------------------------

	private static String dbKey(AppServer.Request r)
	{
		// "" is the key of the server's own default URL.
		String db = r.param("dbName");
		return db == null ? "" : db;
	}

	private void getDefaultUrl(AppServer.Request r) throws IOException
	{
		// the client reads the URL from the first node of the answer
		AgMetaData node = new AgMetaData();
		String url = (String) m_defaultUrls.get(dbKey(r));
		if (url != null)
			node.setValue("URL", url);
		sendMeta(r, node);
	}

	private void setDefaultUrl(AppServer.Request r) throws Exception
	{
		AgMetaData meta = readMeta(r);
		String url = meta.getStringValue("URL", null);
		// Nothing is stored when the body has no URL value.
		if (url == null) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "No URL given"));
			return;
		}
		m_defaultUrls.put(dbKey(r), url);
		trace(r, "default URL of " + (dbKey(r).length() == 0 ? "the server" : dbKey(r)) + " set to " + url);
		ok(r);
	}

	// ---------------------------------------------------------------------------------------
	//  server properties, user
	// ---------------------------------------------------------------------------------------

	private void getProperties(AppServer.Request r) throws IOException
	{
		// passwords are kept but never sent back
		Properties props = new Properties();
		for (Iterator it = m_props.stringPropertyNames().iterator(); it.hasNext();) {
			String k = (String) it.next();
			// Case-sensitive: only keys containing "Password" are held back.
			if (k.indexOf("Password") < 0)
				props.setProperty(k, m_props.getProperty(k));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Properties.store writes a date comment line even when no comment is given.
		props.store(out, null);
		AppServer.send(r, 200, "text/plain", out.toByteArray());
	}

	private void getLoggedInUser(AppServer.Request r) throws IOException
	{
		AgMetaData meta = new AgMetaData();
		String user = r.user == null ? "Anonymous" : r.user;
		meta.setProperty("Name", user);
		// The literal "\\\\" gives two backslash characters, so a user admin becomes SYS\\admin.
		meta.setProperty("FullyQualifiedName", (r.user == null ? "ANON\\\\" : "SYS\\\\") + user);
		sendMeta(r, meta);
	}

	// ---------------------------------------------------------------------------------------
	//  logs
	// ---------------------------------------------------------------------------------------

	/**
	 * Adds a record to a log table, its fields in the order AgLogHelper gives: for the HTTP log
	 * the request and its answer, for the error log the failure, for the trace log the change an
	 * administration request made.
	 */
	synchronized void log(String table, AppServer.Request r, String message)
	{
		List rows = (List) m_logs.get(table);
		// A table is created on first use, so any name given is accepted.
		if (rows == null) {
			rows = new ArrayList();
			m_logs.put(table, rows);
		}
		String time = new java.sql.Timestamp(System.currentTimeMillis()).toString();
		String host = r.ex.getRequestHeaders().getFirst("Host");
		// HTTP rows have 11 fields, error rows 4, and any other table 2.
		Object[] row;
		if (LOG_HTTP.equals(table)) {
			row = new Object[] {
				time, r.user, java.util.TimeZone.getDefault().getID(), host,
				r.ex.getRemoteAddress().getAddress().getHostAddress(), r.method,
				"/" + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery), r.ex.getProtocol(),
				Integer.valueOf(r.status), Integer.valueOf(r.sent), message };
		} else if (LOG_ERROR.equals(table)) {
			row = new Object[] { time, r.user, host, message };
		} else {
			row = new Object[] { time, message };
		}
		rows.add(row);
		// Only HTTP rows feed the request statistics.
		if (LOG_HTTP.equals(table)) {
			long took = System.currentTimeMillis() - r.start;
			String url = "http://" + host + "/" + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery);
			m_hits++;
			m_totalTime += took;
			m_bytes += r.sent;
			if (took > m_maxTime) {
				m_maxTime = took;
				m_maxURL = url;
			}
			// The -1 check lets the first request set the minimum. The maximum needs no check,
			// since any time of 0 or more is above -1.
			if (m_minTime < 0 || took < m_minTime) {
				m_minTime = took;
				m_minURL = url;
			}
		}
		// row[6] is the path with its query, as logged above.
		if (LOG_HTTP.equals(table))
			m_server.m_console.println(time + " " + (r.user == null ? "-" : r.user) + " " + r.method + " " + row[6] + " " + r.status);
		else
			m_server.m_console.println(time + " " + table + ": " + message);
	}

	/** Records in the trace log a change that an administration request made. */
	private void trace(AppServer.Request r, String what)
	{
		// The user, when known, comes first: "admin: cipher suites set".
		log(LOG_TRACE, r, (r.user == null ? "" : r.user + ": ") + what);
	}

	private void getLog(AppServer.Request r) throws IOException
	{
		AgMetaData root = new AgMetaData();
		// An unknown table gives an empty list, not 404.
		List rows = (List) m_logs.get(r.param("name"));
		if (rows != null) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				AgMetaData child = root.addChild();
				child.setValue("Value", it.next());
			}
		}
		sendMeta(r, root);
	}

	// ---------------------------------------------------------------------------------------
	//  metadata on the wire
	// ---------------------------------------------------------------------------------------

	/** Thrown when a helper has already answered the request. */
	static class Handled extends RuntimeException
	{
	}

	static AgMetaData readMeta(AppServer.Request r) throws Exception
	{
		// A body of only whitespace is taken as empty metadata, not parsed. ISO-8859-1 maps every
		// byte, so decoding it cannot fail.
		if (r.body == null || r.body.length == 0 || new String(r.body, "ISO-8859-1").trim().length() == 0)
			return new AgMetaData();
		return MetaDataParser.fromStream(new ByteArrayInputStream(r.body));
	}

	/** The content type of metadata answers. */
	static final String META_TYPE = MetaDataStreamer.META_CONTENT_TYPE;

	static byte[] metaBytes(AgMetaData meta) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Other failures of the streamer are wrapped, so callers only see IOException.
		try {
			MetaDataStreamer.toStream(meta, out, null, 0);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The entries of a list (the children of root) as a text of top-level nodes, one for each
	 * entry: the form the client reads directory lists in.
	 */
	static byte[] listBytes(AgMetaData root) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each child is written as its own top-level node; the root itself is not written.
		for (AgMetaData c = root.getFirstChild(); c != null; c = c.getNextMetaData())
			out.write(metaBytes(c));
		return out.toByteArray();
	}

	static void sendList(AppServer.Request r, AgMetaData root) throws IOException
	{
		AppServer.send(r, 200, META_TYPE, listBytes(root));
	}

	static void sendMeta(AppServer.Request r, AgMetaData meta) throws IOException
	{
		AppServer.send(r, 200, META_TYPE, metaBytes(meta));
	}

	static void ok(AppServer.Request r) throws IOException
	{
		// 200 with no body.
		AppServer.send(r, 200, "text/plain", (byte[]) null);
	}
}
