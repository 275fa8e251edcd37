/*
 * Stand-in for the application server's statistics tree ("SilverStream/Statistics?action=...":
 * getChildSubtypes, getStatChildren, getAllStatInfos, getStatInfos, createStatSet and the values
 * of a stat set), which is not part of the project. The tree is that of StatHelper: the server
 * holds its HTTP daemon, threads, sessions, databases and EJB container; the elements and their
 * statistics are computed from what the stand-in serves and holds. Answers are serialized Java
 * objects, as the client reads them.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.StatHelper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class StatsTree
{
	/** The statistics of each element type: type, then name, kind and description of each. */
	private static final Object[][] STATS = {
		{ "Http Daemon",
			"Request.Hits", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Requests served",
			"Request.Bytes", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Bytes sent",
			"Request.Time", Integer.valueOf(AgoAdmStatInfo.KIND_DURATION), "Mean request time (ms)",
			"Request.MinTime", Integer.valueOf(AgoAdmStatInfo.KIND_DURATION), "Shortest request time (ms)",
			"Request.MaxTime", Integer.valueOf(AgoAdmStatInfo.KIND_DURATION), "Longest request time (ms)",
			"Start.Time", Integer.valueOf(AgoAdmStatInfo.KIND_TIME), "Start of the server" },
		{ "Threads",
			"Thread.Total", Integer.valueOf(AgoAdmStatInfo.KIND_STATIC), "Request threads",
			"Thread.Idle", Integer.valueOf(AgoAdmStatInfo.KIND_VALUE), "Idle request threads" },
		{ "Thread",
			"Thread.State", Integer.valueOf(AgoAdmStatInfo.KIND_VALUE), "1 when serving a request",
			"Thread.Create.Time", Integer.valueOf(AgoAdmStatInfo.KIND_TIME), "Start of the thread",
			"Busy.Accumulate.Time", Integer.valueOf(AgoAdmStatInfo.KIND_DURATION), "Time spent serving requests (ms)" },
		{ "Sessions",
			"Session.Used", Integer.valueOf(AgoAdmStatInfo.KIND_VALUE), "Open sessions",
			"Client.Login", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Logins",
			"Client.LoginDenied", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Refused logins",
			"Client.Logout", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Logouts" },
		{ "Session",
			"Client.Request", Integer.valueOf(AgoAdmStatInfo.KIND_COUNTER), "Requests of the session" },
		{ "Databases",
			"Database.Total", Integer.valueOf(AgoAdmStatInfo.KIND_STATIC), "Databases" },
	};

	private final AppServer m_server;
	/** The stat sets made by createStatSet: each a List of { owner path, stat name }. */
	private final List m_statSets = new ArrayList();

	StatsTree(AppServer server)
	{
		m_server = server;
	}

	/** A request on the statistics location with an action; false when it has none. */
	boolean handle(AppServer.Request r) throws Exception
	{
		String action = r.param("action");
		if (action == null)
			return false;
		if ("getStatSetValues".equals(action)) {
			statSetValues(r);
			return true;
		}
		if ("createStatSet".equals(action)) {
			createStatSet(r);
			return true;
		}
		String path = r.param("path");
		Object[] element = path == null ? null : StatHelper.getElementFromPath(path);
		if (element == null || !exists(path, (String) element[0], (String) element[1])) {
			AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No statistics element " + path));
			return true;
		}
		String type = (String) element[1];
		if ("getChildSubtypes".equals(action))
			send(r, null);	// no element has children of subtypes
		else if ("getStatChildren".equals(action))
			send(r, children(type));
		else if ("getAllStatInfos".equals(action))
			send(r, infos(path, type, null));
		else if ("getStatInfos".equals(action))
			send(r, infos(path, type, (String[]) AdminActions.readMeta(r).getProperty("StatNames")));
		else
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Unknown action " + action));
		return true;
	}

	/** True when the element the path names is there: a server is only this one. */
	private boolean exists(String path, String name, String type)
	{
		String[] parts = StatHelper.splitPath(path);
		if (parts[0] != null || parts[1] == null)
			return false;	// a lone server: no cluster
		if ("Thread".equals(type))
			return m_server.m_sessions.thread(name) != null;
		if ("Session".equals(type))
			return m_server.m_sessions.session(name) != null;
		if ("Database".equals(type))
			return m_server.m_databases.get(name) != null;
		return true;
	}

	/** The names of an element's children. */
	private String[] children(String type)
	{
		List names = new ArrayList();
		if ("Server".equals(type)) {
			return StatHelper.lookupChildTypes(type);
		} else if ("Threads".equals(type)) {
			for (Iterator it = m_server.m_sessions.threads().iterator(); it.hasNext();)
				names.add(((Sessions.ThreadInfo) it.next()).thread.getName());
		} else if ("Sessions".equals(type)) {
			for (Iterator it = m_server.m_sessions.sessions().iterator(); it.hasNext();)
				names.add(((Sessions.Session) it.next()).id);
		} else if ("Databases".equals(type)) {
			synchronized (m_server.m_databases) {
				for (Iterator it = m_server.m_databases.m_databases.values().iterator(); it.hasNext();)
					names.add(((AgMetaData) it.next()).getStringValue("Name", null));
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The statistics of an element (those named, when names are given). */
	private static AgoAdmStatInfo[] infos(String path, String type, String[] names)
	{
		List infos = new ArrayList();
		for (int i = 0; i < STATS.length; i++) {
			if (!STATS[i][0].equals(type))
				continue;
			for (int k = 1; k + 2 < STATS[i].length; k += 3) {
				if (names != null && !java.util.Arrays.asList(names).contains(STATS[i][k]))
					continue;
				infos.add(new AgoAdmStatInfo((String) STATS[i][k], (String) STATS[i][k + 2],
						((Integer) STATS[i][k + 1]).intValue(), path));
			}
		}
		return (AgoAdmStatInfo[]) infos.toArray(new AgoAdmStatInfo[infos.size()]);
	}

	/** The current value of a statistic; 0 when its element is gone. */
	private long value(String path, String stat)
	{
		Object[] element = StatHelper.getElementFromPath(path);
		if (element == null)
			return 0;
		String name = (String) element[0];
		Sessions sessions = m_server.m_sessions;
		if (stat.startsWith("Request.") || stat.equals("Start.Time")) {
			long[] v = m_server.m_admin.requestStats();
			String[] order = { "Request.Hits", "Request.Bytes", "Request.Time", "Request.MinTime", "Request.MaxTime", "Start.Time" };
			return v[java.util.Arrays.asList(order).indexOf(stat)];
		}
		if (stat.equals("Thread.Total") || stat.equals("Thread.Idle")) {
			long n = 0;
			for (Iterator it = sessions.threads().iterator(); it.hasNext();) {
				Sessions.ThreadInfo t = (Sessions.ThreadInfo) it.next();
				if (stat.equals("Thread.Total") || t.busySince == 0)
					n++;
			}
			return n;
		}
		if (stat.startsWith("Thread.") || stat.startsWith("Busy.")) {
			Sessions.ThreadInfo t = sessions.thread(name);
			if (t == null)
				return 0;
			if (stat.equals("Thread.State"))
				return t.busySince == 0 ? 0 : 1;
			return stat.equals("Thread.Create.Time") ? t.created : sessions.busyTime(t);
		}
		synchronized (sessions) {
			if (stat.equals("Session.Used"))
				return sessions.sessions().size();
			if (stat.equals("Client.Login"))
				return sessions.m_logins;
			if (stat.equals("Client.LoginDenied"))
				return sessions.m_loginsDenied;
			if (stat.equals("Client.Logout"))
				return sessions.m_logouts;
			if (stat.equals("Client.Request")) {
				Sessions.Session s = sessions.session(name);
				return s == null ? 0 : s.requests;
			}
		}
		if (stat.equals("Database.Total"))
			return children("Databases").length;
		return 0;
	}

	/** Keeps the statistics of a stat set; answers with the location of its values. */
	private void createStatSet(AppServer.Request r) throws Exception
	{
		List set = new ArrayList();
		for (AgMetaData c = AdminActions.readMeta(r).getFirstChild(); c != null; c = c.getNextMetaData())
			set.add(new String[] { c.getStringValue("OwnerPath", null), c.getStringValue("StatName", null) });
		int id;
		synchronized (m_statSets) {
			m_statSets.add(set);
			id = m_statSets.size() - 1;
		}
		send(r, AdminActions.STATISTICS + "?action=getStatSetValues&id=" + id);
	}

	private void statSetValues(AppServer.Request r) throws Exception
	{
		List set = null;
		synchronized (m_statSets) {
			int id = r.param("id") == null ? -1 : Integer.parseInt(r.param("id"));
			if (id >= 0 && id < m_statSets.size())
				set = (List) m_statSets.get(id);
		}
		if (set == null) {
			AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No stat set " + r.param("id")));
			return;
		}
		long[] values = new long[set.size()];
		for (int i = 0; i < values.length; i++) {
			String[] stat = (String[]) set.get(i);
			values[i] = stat[0] == null || stat[1] == null ? 0 : value(stat[0], stat[1]);
		}
		send(r, values);
	}

	/** Answers with a serialized object; with nothing for null. */
	private static void send(AppServer.Request r, Object o) throws Exception
	{
		if (o == null) {
			AppServer.send(r, 200, "application/x-java-serialized-object", (byte[]) null);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		AppServer.send(r, 200, "application/x-java-serialized-object", bytes.toByteArray());
	}
}
