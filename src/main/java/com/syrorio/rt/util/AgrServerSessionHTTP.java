package com.syrorio.rt.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection of the runtime to a server over HTTP (or HTTPS). The server is known by its URL
 * (protocol, host and port, path "/"); the login and the server's session cookie are kept by
 * the JVM's HTTP connections (see AgRuntime).
 */
public class AgrServerSessionHTTP extends AgrServerSession
{
	private URL m_serverURL;
	private boolean m_alive = false;

	/**
	 * Makes a session for the server of a URL; open() connects it.
	 */
	public AgrServerSessionHTTP(URL url)
	{
		m_serverURL = AgoURLHelper.getServerURL(url);
	}

	/**
	 * Connects to the server: exchanges protocol versions with it (see
	 * AgoURLHelper.exchangeVersionInfo), which also logs in when the server asks for a login.
	 *
	 * @throws AgoVersionUnsupportedException when the server's version does not work with
	 *                                        this client's.
	 */
	public void open() throws AgoVersionUnsupportedException, IOException, AgoException
	{
		AgoURLHelper.exchangeVersionInfo(m_serverURL);
		// Set only after the exchange succeeds; any exception leaves the session marked not alive.
		m_alive = true;
	}

	/**
	 * Returns the server URL (path "/").
	 */
	public URL getServerURL()
	{
		return m_serverURL;
	}

	public String getServerHostName()
	{
		return m_serverURL.getHost();
	}

	/**
	 * Returns the port of the server URL, or the protocol's default port when it names none.
	 */
	public int getServerPort()
	{
		int port = m_serverURL.getPort();
		return port != -1 ? port : m_serverURL.getDefaultPort();
	}

	/**
	 * Asks the server root with a HEAD: any HTTP answer means the server is alive, a failed
	 * connection means it is not. A cancelled login leaves as its exception.
	 */
	public boolean isServerAlive(boolean force)
	{
		// A session that has seen the server answer returns true at once unless forced.
		if (m_alive && !force)
			return true;
		try
		{
			URLConnection uc = m_serverURL.openConnection();
			uc.setUseCaches(false);
			if (uc instanceof HttpURLConnection)
			{
				HttpURLConnection http = (HttpURLConnection) uc;
				http.setRequestMethod("HEAD");
				// Any status counts as alive, even an error one; only an IOException means the
				// server is down.
				AgoURLHelper.getStatus(http);
				http.disconnect();
			}
			else
			{
				uc.connect();
			}
			m_alive = true;
		}
		catch (IOException ex)
		{
			m_alive = false;
		}
		return m_alive;
	}

	public void close()
	{
		// Marked dead before removal, so a caller still holding the session will not take it as
		// alive.
		m_alive = false;
		AgRuntime.removeSession(this);
	}
}
