package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.MetaDataStreamer;

import java.net.URL;
import java.util.Hashtable;

/**
 * A server, known by its URL (protocol, host and port) and its name "host:port". Its
 * databases are WebBases; new ones are made by posting their description to
 * <code>SilverStream/Meta/Webbases?action=new</code>, and a database is removed with a
 * DELETE of its URL.
 */
public class Host
{
	/** Where the server lists its databases, relative to the server URL. */
	public static final String WEBBASES_LOCATION = "SilverStream/Meta/Webbases";

	/**
	 * One Host per server URL in external form, so any two URLs on the same server share one Host
	 * and its cached WebBases.
	 */
	private static final Hashtable g_hosts = new Hashtable();

	private URL m_url;
	private String m_name;
	private Hashtable m_webbases = new Hashtable();

	private Host(URL serverURL)
	{
		m_url = serverURL;
		m_name = nameFromURL(serverURL);
	}

	/** Returns the Host of the server a URL lies on. */
	public static Host fromURL(URL url)
	{
		URL serverURL = AgoURLHelper.getServerURL(url);
		String key = serverURL.toExternalForm();
		// Lookup and insert happen under one lock, so two threads never make two Hosts for the
		// same server.
		synchronized (g_hosts)
		{
			Host h = (Host)g_hosts.get(key);
			if (h == null)
			{
				h = new Host(serverURL);
				g_hosts.put(key, h);
			}
			return h;
		}
	}

	/**
	 * Returns the Host of a server spec ("host", "host:port" or a URL), or null when the spec is
	 * empty or not valid.
	 */
	public static Host fromName(String spec)
	{
		URL url = AgoURLHelper.getUrlFromSpec(spec);
		return (url == null) ? null : fromURL(url);
	}

	/** Returns the name of the server a URL lies on: "host:port", or "host" without a port. */
	public static String nameFromURL(URL url)
	{
		return (url.getPort() < 0) ? url.getHost() : url.getHost() + ":" + url.getPort();
	}

	public String getName()
	{
		return m_name;
	}

	/** Returns the server URL (path "/"). */
	public URL getURL()
	{
		return m_url;
	}

	/** Returns the session of this client with the server (connecting when there is none). */
	public AgrServerSession getServerSession() throws AgoException
	{
		return AgRuntime.connect(m_url);
	}

	/** Returns the named database of the server. */
	public WebBase getWebbase(String name) throws AgoException
	{
		// WebBases are cached by exact name (case counts) under the same lookup-then-insert lock
		// as fromURL.
		synchronized (m_webbases)
		{
			WebBase wb = (WebBase)m_webbases.get(name);
			if (wb == null)
			{
				wb = new WebBase(this, name);
				m_webbases.put(name, wb);
			}
			return wb;
		}
	}

	/**
	 * Returns the server's master database, named by the setting
	 * "com.syrorio.srv.http.webmaster" (default "Silvermaster").
	 */
	public WebBase getSilvermaster() throws AgoException
	{
		return getWebbase(AGC.getStringFromIni("com.syrorio.srv.http.webmaster", "Silvermaster"));
	}

	/**
	 * Makes a new database on the server.
	 *
	 * @param content  the content database: { name, user, password, JDBC URL, JDBC URL
	 *                 attributes, LDS key }.
	 * @param system   the database of the system tables in the same form, or null when they
	 *                 share the content database.
	 * @param tables   the names of the tables to use, or null.
	 * @param patterns the name patterns of the tables to use, or null.
	 */
	public WebBase newWebbase(String[] content, String[] system, String[] tables, String[] patterns)
		throws AgoException
	{
		AgMetaData meta = new AgMetaData("Webbase");
		meta.setValue("Name", content[0]);
		meta.setValue("User", content[1]);
		meta.setValue("Passwd", content[2]);
		meta.setValue("JdbcURL", content[3]);
		meta.setValue("JdbcURLAttr", content[4]);
		meta.setValue("LDSKey", content[5]);
		// Shadowed tells the server whether the s* properties of a separate system database
		// follow.
		meta.setValue("Shadowed", system != null);
		if (system != null)
		{
			meta.setValue("sDBName", system[0]);
			meta.setValue("sUser", system[1]);
			meta.setValue("sPasswd", system[2]);
			meta.setValue("sJdbcURL", system[3]);
			meta.setValue("sJdbcURLAttr", system[4]);
			meta.setValue("sLdsKey", system[5]);
		}
		meta.setValue("TableNameList", tables);
		meta.setValue("TableNamePattern", patterns);
		try
		{
			URL url = AgoURLHelper.buildUrlWithRelative(m_url, WEBBASES_LOCATION + "?action=new");
			MetaDataStreamer.toURL(meta, url, null, 0, null, true);
		}
		catch (java.net.MalformedURLException e)
		{
			// A malformed URL is wrapped so callers only see AgoException.
			throw new AgoException(e, e.toString());
		}
		// The new database is fetched by its content name, which also puts it in the cache.
		return getWebbase(content[0]);
	}

	/** Removes a database from the server. */
	public void deleteWebbase(WebBase webbase) throws AgoException
	{
		try
		{
			AgoURLHelper.deleteURL(webbase.getURL());
		}
		catch (AgoException e)
		{
			// AgoException is passed on unchanged; only other I/O failures are wrapped below.
			throw e;
		}
		catch (java.io.IOException e)
		{
			throw new AgoException(e, e.toString());
		}
		// The cache entry is dropped only after the DELETE returned without error, so a failed
		// delete leaves it in place.
		synchronized (m_webbases)
		{
			m_webbases.remove(webbase.getName());
		}
	}
}
