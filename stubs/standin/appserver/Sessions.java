/*
 * Stand-in for the application server's session and thread bookkeeping ("SilverStream/Sessions",
 * "SilverStream/Administration?action=getThreads"), which is not part of the project. A client
 * that logs in ("SilverStream/Login") gets a session, kept by a cookie, with its user, host and
 * the time of its last request; logging out ("SilverStream/Logout") ends it, as does being idle
 * longer than SESSION_TIMEOUT. The threads are the server's own request threads, each with its
 * start, the time it has spent serving requests, and the session of the request it serves.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

class Sessions implements ThreadFactory
{
	static final String LOCATION = "SilverStream/Sessions";
	/** The cookie that carries a client's session. */
	static final String COOKIE = "SESSIONID";
	/** A session idle this long (ms) ends. */
	static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	/** The server's identity, sent with each session. */
	private final String m_uuid = java.util.UUID.randomUUID().toString();
	private int m_nextSession, m_nextThread;

	/** Session id -> Session. */
	private final Map m_sessions = new LinkedHashMap();
	/** Thread -> ThreadInfo, for the request threads. */
	private final Map m_threads = new LinkedHashMap();

	/** Logins, refused logins and logouts since the start. */
	long m_logins, m_loginsDenied, m_logouts;

	static class Session
	{
		String id, user, host;
		long lastAccess;
		long requests;
		int busy;		// requests of it being served now
	}

	static class ThreadInfo
	{
		Thread thread;
		long created;
		long busyTime;
		long busySince;		// 0 when idle
		Session session;	// of the request it serves
	}

	/** Makes the server's request threads (the executor's factory). */
	public synchronized Thread newThread(Runnable r)
	{
		Thread t = new Thread(r, "appserver-request-" + (++m_nextThread));
		ThreadInfo info = new ThreadInfo();
		info.thread = t;
		info.created = System.currentTimeMillis();
		m_threads.put(t, info);
		return t;
	}

	/**
	 * A request starts on the current thread: finds its session (a login makes one, a logout ends
	 * it) and marks the thread busy with it.
	 */
	synchronized void begin(AppServer.Request r)
	{
		long now = System.currentTimeMillis();
		expire(now);
		Session s = (Session) m_sessions.get(cookie(r));
		if (s == null && r.path.equalsIgnoreCase(AdminActions.LOGIN)) {
			s = new Session();
			s.id = String.valueOf(++m_nextSession);
			s.user = r.user;
			s.host = r.ex.getRemoteAddress().getAddress().getHostAddress();
			m_sessions.put(s.id, s);
			r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
			m_logins++;
		} else if (s != null && r.path.equalsIgnoreCase(AdminActions.LOGOUT)) {
			m_sessions.remove(s.id);
			r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
			m_logouts++;
		}
		if (s != null) {
			s.lastAccess = now;
			s.requests++;
			s.busy++;
		}
		ThreadInfo t = (ThreadInfo) m_threads.get(Thread.currentThread());
		if (t != null) {
			t.busySince = now;
			t.session = s;
		}
	}

	/** The request on the current thread has ended. */
	synchronized void end()
	{
		ThreadInfo t = (ThreadInfo) m_threads.get(Thread.currentThread());
		if (t == null || t.busySince == 0)
			return;
		t.busyTime += System.currentTimeMillis() - t.busySince;
		t.busySince = 0;
		if (t.session != null)
			t.session.busy--;
		t.session = null;
	}

	private static String cookie(AppServer.Request r)
	{
		List headers = r.ex.getRequestHeaders().get("Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			String[] parts = ((String) headers.get(i)).split(";");
			for (int k = 0; k < parts.length; k++) {
				String p = parts[k].trim();
				if (p.startsWith(COOKIE + "="))
					return p.substring(COOKIE.length() + 1);
			}
		}
		return null;
	}

	private void expire(long now)
	{
		for (Iterator it = m_sessions.values().iterator(); it.hasNext();) {
			Session s = (Session) it.next();
			if (s.busy == 0 && now - s.lastAccess > SESSION_TIMEOUT)
				it.remove();
		}
		for (Iterator it = m_threads.keySet().iterator(); it.hasNext();) {
			Thread t = (Thread) it.next();
			if (t.getState() == Thread.State.TERMINATED)
				it.remove();
		}
	}

	/** A login was refused. */
	synchronized void denied()
	{
		m_loginsDenied++;
	}

	synchronized List sessions()
	{
		expire(System.currentTimeMillis());
		return new ArrayList(m_sessions.values());
	}

	synchronized Session session(String id)
	{
		return (Session) m_sessions.get(id);
	}

	/** The request threads that have started and not ended. */
	synchronized List threads()
	{
		expire(System.currentTimeMillis());
		List list = new ArrayList();
		for (Iterator it = m_threads.values().iterator(); it.hasNext();) {
			ThreadInfo t = (ThreadInfo) it.next();
			if (t.thread.isAlive())
				list.add(t);
		}
		return list;
	}

	synchronized ThreadInfo thread(String name)
	{
		for (Iterator it = threads().iterator(); it.hasNext();) {
			ThreadInfo t = (ThreadInfo) it.next();
			if (t.thread.getName().equals(name))
				return t;
		}
		return null;
	}

	/** Busy time of a thread, up to now. */
	synchronized long busyTime(ThreadInfo t)
	{
		return t.busyTime + (t.busySince == 0 ? 0 : System.currentTimeMillis() - t.busySince);
	}

	/** Seconds since the session's last request. */
	static int idleSeconds(Session s)
	{
		return s.busy > 0 ? 0 : (int) ((System.currentTimeMillis() - s.lastAccess) / 1000);
	}

	/** The list of sessions ("SilverStream/Sessions"). */
	boolean handle(AppServer.Request r) throws Exception
	{
		if (!r.path.equalsIgnoreCase(LOCATION) && !r.path.equalsIgnoreCase(LOCATION + "/"))
			return false;
		AgMetaData root = new AgMetaData();
		for (Iterator it = sessions().iterator(); it.hasNext();)
			describe((Session) it.next(), root.addChild());
		AdminActions.sendMeta(r, root);
		return true;
	}

	/** The server's request threads (action getThreads). */
	void getThreads(AppServer.Request r) throws Exception
	{
		AgMetaData root = new AgMetaData();
		synchronized (this) {
			for (Iterator it = threads().iterator(); it.hasNext();) {
				ThreadInfo t = (ThreadInfo) it.next();
				AgMetaData child = root.addChild();
				child.setProperty("Name", t.thread.getName());
				child.setProperty("State", t.busySince == 0 ? "Idle" : "Busy");
				child.setProperty("StartDate", new Date(t.created));
				child.setProperty("BusyTime", Long.valueOf(busyTime(t)));
				if (t.session != null)
					describe(t.session, child.addChild());
			}
		}
		AdminActions.sendMeta(r, root);
	}

	private synchronized void describe(Session s, AgMetaData meta)
	{
		meta.setType("Session");
		meta.setProperty("Name", s.id);
		meta.setProperty("UUID", m_uuid);
		meta.setProperty("User", s.user == null ? "Anonymous" : s.user);
		meta.setProperty("State", s.busy > 0 ? "Active" : "Idle");
		meta.setProperty("Host", s.host);
		meta.setProperty("Idle", Integer.valueOf(idleSeconds(s)));
		meta.setProperty("IsLoggedOn", Boolean.valueOf(s.user != null));
	}
}
