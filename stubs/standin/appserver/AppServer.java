/*
 * Stand-in for the application server (its daemon, HTTP front end and request handlers), which
 * is not part of the project. It answers, on 127.0.0.1, the HTTP requests that the project's
 * client code (rt.util, rts.adminclient, des.impl.cmd) sends: it keeps what it is sent
 * (metadata, uploaded files, settings) and gives it back when asked. It holds no licence and
 * grants none.
 *
 * Start:  stubs/appserver PORT [USER:PASSWORD ...] [-users FILE]
 *   USER:PASSWORD  a user the server knows; FILE holds one USER:PASSWORD a line.
 *   With no user given, every request is served without login. With users, every request
 *   must carry HTTP Basic credentials of a known user; a missing or wrong password gets
 *   401 (Unauthorized) with a Basic challenge.
 */
package standin.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer
{
	/** The realm named in the login challenge. */
	static final String REALM = "SilverStream";

	private final HttpServer m_http;
	/** The clients' sessions and the request threads. */
	final Sessions m_sessions = new Sessions();
	/** The threads that serve the requests. */
	final java.util.concurrent.ThreadPoolExecutor m_executor =
		(java.util.concurrent.ThreadPoolExecutor) Executors.newCachedThreadPool(m_sessions);
	private final Map m_users = java.util.Collections.synchronizedMap(new LinkedHashMap());	// user -> password
	final AdminActions m_admin;
	final Security m_security;
	final Databases m_databases;
	final Console m_console = new Console();
	final ContentStore m_content;
	final Deployments m_deployments = new Deployments(this);
	final TableSchemas m_tableSchemas = new TableSchemas(this);
	final Certificates m_certificates = new Certificates();

	/**
	 * Starts a server on 127.0.0.1 and the given port (0 picks a free one).
	 */
	public AppServer(int port, Map users) throws IOException
	{
		if (users != null)
			m_users.putAll(users);
		m_admin = new AdminActions(this);
		m_security = new Security(this);
		m_databases = new Databases(this);
		m_content = new ContentStore(this);
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		m_http.createContext("/", this::handle);
		m_http.setExecutor(m_executor);
		m_http.start();
	}

	public int getPort()
	{
		return m_http.getAddress().getPort();
	}

	public void stop()
	{
		m_console.closeAll();
		m_http.stop(0);
	}

	/** Set when started from the command line: a shutdown request then ends the process. */
	private boolean m_exitOnStop;

	/**
	 * Stops the server just after the current answer has gone out (a shutdown request).
	 */
	void stopLater()
	{
		Thread t = new Thread("appserver-shutdown") {
			public void run()
			{
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				AppServer.this.stop();
				if (m_exitOnStop)
					System.exit(0);
			}
		};
		t.start();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.err.println("usage: appserver PORT [USER:PASSWORD ...] [-users FILE]");
			System.exit(2);
		}
		Map users = new LinkedHashMap();
		for (int i = 1; i < args.length; i++) {
			if ("-users".equals(args[i]) && i + 1 < args.length) {
				BufferedReader r = new BufferedReader(new FileReader(args[++i]));
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#"))
						addUser(users, line);
				}
				r.close();
			} else {
				addUser(users, args[i]);
			}
		}
		AppServer s = new AppServer(Integer.parseInt(args[0]), users);
		s.m_exitOnStop = true;
		System.out.println("appserver listening on http://127.0.0.1:" + s.getPort() + "/ with "
				+ users.size() + " user(s)");
	}

	private static void addUser(Map users, String spec)
	{
		int c = spec.indexOf(':');
		if (c <= 0)
			throw new IllegalArgumentException("user must be USER:PASSWORD: " + spec);
		users.put(spec.substring(0, c), spec.substring(c + 1));
	}

	// ---------------------------------------------------------------------------------------
	//  request handling
	// ---------------------------------------------------------------------------------------

	/** One request, as the handlers see it. */
	static class Request
	{
		HttpExchange ex;
		String method;
		String path;				// decoded, without the leading '/'
		String rawQuery;
		Map query = new LinkedHashMap();	// name -> decoded value (first one wins)
		String user;
		byte[] body;
		int status;
		int sent;			// bytes of the answer's body
		long start = System.currentTimeMillis();

		String param(String name)
		{
			return (String) query.get(name);
		}
	}

	private void handle(HttpExchange ex) throws IOException
	{
		Request r = new Request();
		r.ex = ex;
		r.method = ex.getRequestMethod();
		String rawPath = ex.getRequestURI().getRawPath();
		r.path = decode(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath);
		r.rawQuery = ex.getRequestURI().getRawQuery();
		parseQuery(r);
		try {
			r.body = ex.getRequestBody().readAllBytes();
			if (!authenticate(r)) {
				if (r.ex.getRequestHeaders().getFirst("Authorization") != null)
					m_sessions.denied();
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
				send(r, 401, "text/html", errorPage(401, "Login required or wrong password for realm " + REALM));
				return;
			}
			m_sessions.begin(r);
			if (!m_deployments.handleFirst(r) && !m_console.handle(r) && !m_sessions.handle(r) && !m_certificates.handle(r) && !m_security.handle(r) && !m_admin.handle(r) && !m_tableSchemas.handle(r) && !m_databases.handle(r)
					&& !m_content.handle(r) && !m_databases.handleEmptyFolder(r)
					&& !m_deployments.handle(r))
				send(r, 404, "text/html", errorPage(404, "Not found: /" + r.path));
		} catch (AdminActions.Handled h) {
			// the handler has answered
		} catch (Throwable t) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			m_admin.log(AdminActions.LOG_ERROR, r, String.valueOf(t));
			System.err.println(sw);
			if (r.status == 0)
				send(r, 500, "text/html", errorPage(500, String.valueOf(t)));
		} finally {
			m_sessions.end();
			m_admin.log(AdminActions.LOG_HTTP, r, null);
			ex.close();
		}
	}

	/**
	 * Checks the Basic credentials against the known users. With no users every request passes.
	 */
	private boolean authenticate(Request r)
	{
		if (m_users.isEmpty())
			return true;	// no users: no login needed, a login given is not checked
		String auth = r.ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
			int c = up.indexOf(':');
			String user = c < 0 ? up : up.substring(0, c);
			String pass = c < 0 ? "" : up.substring(c + 1);
			if (pass.equals(m_users.get(user))) {
				r.user = user;
				return true;
			}
			return false;
		}
		return false;
	}

	/** Adds a user or sets the password of one. */
	void addUser(String name, String password)
	{
		m_users.put(name, password == null ? "" : password);
	}

	void removeUser(String name)
	{
		m_users.remove(name);
	}

	List userNames()
	{
		synchronized (m_users) {
			return new ArrayList(m_users.keySet());
		}
	}

	// ---------------------------------------------------------------------------------------
	//  helpers
	// ---------------------------------------------------------------------------------------

	static String decode(String s)
	{
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseQuery(Request r)
	{
		if (r.rawQuery == null)
			return;
		String[] pairs = r.rawQuery.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
			name = decodeQuery(name);
			if (!r.query.containsKey(name))
				r.query.put(name, decodeQuery(value));
		}
	}

	private static String decodeQuery(String s)
	{
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void send(Request r, int status, String contentType, byte[] body) throws IOException
	{
		r.status = status;
		r.sent = body == null ? 0 : body.length;
		if (contentType != null)
			r.ex.getResponseHeaders().set("Content-Type", contentType);
		if ("HEAD".equals(r.method)) {
			r.ex.sendResponseHeaders(status, -1);
			return;
		}
		r.ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = r.ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static void send(Request r, int status, String contentType, String body) throws IOException
	{
		send(r, status, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	/** An HTML error page with the message in its body. */
	static String errorPage(int status, String message)
	{
		String esc = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html><head><title>Error " + status + "</title></head><body><h1>Error " + status
				+ "</h1><p>" + esc + "</p></body></html>";
	}
}
