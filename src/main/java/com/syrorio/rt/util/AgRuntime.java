package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoHttpURLConnection;
import com.syrorio.shr.aghttp.AgoLoginCancelledRuntimeException;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.File;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Hashtable;

/**
 * The client runtime: its start (init) and its connections to servers (connect).
 * <p>
 * init sets up the program's settings (AGC) and the HTTP client of the JVM for the servers:
 * the runtime's URL stream handlers (AgoURLStreamHandlerFactory, installed through AGC), a
 * cookie store that keeps each server's session, and a login callback
 * (java.net.Authenticator) that answers a server's login request (HTTP 401) through the
 * program's AgiUserLogin. The JVM keeps a login that the server took and sends it again on
 * later requests; when the server refuses a login, the handler is asked again with
 * forceDialog set. When the handler gives no login, the request ends with an
 * AgoLoginCancelledRuntimeException (see AgoHttpURLConnection.userCancelled). init works
 * without a server: servers are only asked by connect and the requests after it.
 */
public class AgRuntime
{
	private static AgiUserLogin g_login = null;
	private static boolean g_commandLine = false;
	private static boolean g_httpSetUp = false;

	/** Open sessions by server URL (text form). */
	private static Hashtable g_sessions = new Hashtable();

	/** Logins given, by server address and realm: the user name given last. */
	private static Hashtable g_loginsGiven = new Hashtable();

	private static AgoRsrcMgr g_IC = null;

	private static AgoRsrcMgr getIC()
	{
		if (g_IC == null)
			g_IC = new AgoRsrcMgr("com/syrorio/rt/util/", "PvrRuntimeResources");
		return g_IC;
	}

	/**
	 * Starts the runtime of a program with windows (see the four-argument form).
	 */
	public static void init(File appRoot, String[] args, AgiUserLogin login)
	{
		init(appRoot, args, login, false);
	}

	/**
	 * Starts the runtime.
	 *
	 * @param appRoot      the application root, or null for the default (see AGC).
	 * @param args         the program's command line arguments, or null.
	 * @param login        asks for the logins servers want, or null for none (a login
	 *                     request is then cancelled).
	 * @param bCommandLine true for a program run from a command line (without windows).
	 */
	public static synchronized void init(File appRoot, String[] args, AgiUserLogin login,
										 boolean bCommandLine)
	{
		// AGC is initialized before the stream handler factory is installed through it.
		AGC.initFromApplication(appRoot, null, args);
		g_login = login;
		g_commandLine = bCommandLine;
		AGC.setURLStreamHandlerFactory(new AgoURLStreamHandlerFactory());
		setUpHttp();
	}

	/**
	 * Starts the runtime for the deployment porting classes of a J2EE test harness: a command
	 * line program without a login handler.
	 */
	public static void initForCTS(String[] args)
	{
		init(null, args, null, true);
	}

	private static synchronized void setUpHttp()
	{
		// The HTTP setup runs once per JVM. A later init still changes the login handler, because
		// the authenticator reads g_login on each request.
		if (g_httpSetUp)
			return;
		g_httpSetUp = true;
		// A cookie handler that is already installed is kept. The new one stores cookies in memory
		// and accepts a cookie only from the server that set it.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		Authenticator.setDefault(new LoginAuthenticator());
	}

	/**
	 * Connects to the server of a URL (only its protocol, host and port count), or returns the
	 * session already open for it. A new session exchanges protocol versions with the server,
	 * which logs in when the server asks for a login.
	 *
	 * @throws AgoVersionUnsupportedException when the server's version does not work with this
	 *                                        client's.
	 * @throws AgoSecurityException           when the server refuses the access (HTTP 403).
	 * @throws AgoUnrecoverableSystemException when the server fails (a server that does not
	 *                                        answer gives a session that is not alive).
	 */
	public static AgrServerSession connect(URL url)
		throws AgoVersionUnsupportedException, AgoSecurityException, AgoUnrecoverableSystemException
	{
		// setUpHttp runs here too, so connect works even when init was not called.
		setUpHttp();
		AgrServerSessionHTTP session = new AgrServerSessionHTTP(url);
		// The session object normalizes the URL to its protocol, host and port, and that form is
		// the table key.
		String key = session.getServerURL().toExternalForm();
		synchronized (g_sessions)
		{
			AgrServerSession open = (AgrServerSession) g_sessions.get(key);
			if (open != null)
				return open;
		}
		try
		{
			session.open();
		}
		catch (AgoVersionUnsupportedException ex)
		{
			throw ex;
		}
		catch (AgoSecurityException ex)
		{
			throw ex;
		}
		catch (AgoHTTPStatusException ex)
		{
			// 403 becomes a security failure; any other HTTP status becomes a server failure.
			if (ex.getStatus() == 403)
				throw new AgoSecurityException(ex, getIC(), 1, key, null);
			throw new AgoUnrecoverableSystemException(ex, getIC(), 0, key, null);
		}
		catch (AgoUnrecoverableSystemException ex)
		{
			throw ex;
		}
		catch (ConnectException ex)
		{
			// A server that does not answer gives a session that is not alive (isServerAlive
			// asks it again); it is not kept, so the next connect tries again.
			return session;
		}
		catch (Exception ex)
		{
			// An exception of the login (a cancelled login, or the login handler's own) leaves
			// as it is, so callers can tell it (see AgoHttpURLConnection.userCancelled).
			if (ex instanceof RuntimeException)
				throw AgoHttpURLConnection.unwrapLoginException((RuntimeException) ex);
			throw new AgoUnrecoverableSystemException(ex, getIC(), 0, key, null);
		}
		synchronized (g_sessions)
		{
			g_sessions.put(key, session);
		}
		return session;
	}

	/**
	 * Connects to a server given as "host" or "host:port" (http), or as a URL.
	 */
	public static AgrServerSession connect(String server)
		throws AgoVersionUnsupportedException, AgoSecurityException, AgoUnrecoverableSystemException
	{
		URL url = AgoURLHelper.getUrlFromSpec(server);
		if (url == null)
			throw new AgoUnrecoverableSystemException(null, getIC(), 2, server, null);
		return connect(url);
	}

	/**
	 * Forgets a closed session.
	 */
	static void removeSession(AgrServerSessionHTTP session)
	{
		synchronized (g_sessions)
		{
			String key = session.getServerURL().toExternalForm();
			// The entry is removed only if it is this same session, so closing an older session
			// cannot drop a newer one.
			if (g_sessions.get(key) == session)
				g_sessions.remove(key);
		}
	}

	/**
	 * Answers a server's login request through the program's AgiUserLogin.
	 */
	private static class LoginAuthenticator extends Authenticator
	{
		protected PasswordAuthentication getPasswordAuthentication()
		{
			// Proxy login requests get no answer from here.
			if (getRequestorType() != RequestorType.SERVER)
				return null;

			String addr = getRequestingHost();
			// The port is added only when it differs from the URL's default, e.g. "host:8080" for
			// http, but just "host" for port 80.
			if (getRequestingPort() > 0 && getRequestingURL() != null
				&& getRequestingPort() != getRequestingURL().getDefaultPort())
			{
				addr = addr + ":" + getRequestingPort();
			}
			String realm = getRequestingPrompt();
			String key = addr + "\n" + realm;

			AgiUserLogin login = g_login;
			AgoUserLoginInfo info = null;
			if (login != null)
			{
				// The JVM keeps a login the server took, so a second request for the same
				// server and realm means the login given before was refused. When no login is
				// given again, the request ends, and a later one asks as for a first login.
				String lastUser = (String) g_loginsGiven.remove(key);
				info = login.prompt(addr, realm, lastUser, lastUser != null);
			}
			// With no handler, or no user name, the exception ends the request inside the JVM's
			// HTTP client.
			if (info == null || info.getUsername() == null)
				throw new AgoLoginCancelledRuntimeException(addr + (realm == null ? "" : " (" + realm + ")"));

			// The user name is kept so that a second request for this server and realm is
			// recognized as a refused login.
			g_loginsGiven.put(key, info.getUsername());
			return new PasswordAuthentication(info.getUsername(), info.getPassword().toCharArray());
		}
	}
}
