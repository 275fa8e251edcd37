package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStore;

import java.net.URL;

/**
 * A DataStore over a directory of a server and the directories below it. The server answers a
 * directory's URL with the list of its entries (one metadata node each, with "Name" and
 * "Content-Type"). A cursor from getCursor is on the directory itself; its child rows are the
 * entries. Each row has the entry's properties and "URL", the entry's URL (ending with '/' for a
 * directory). A directory's entries are read when a cursor first moves into it, to the depth
 * given; a flat store reads only the base directory.
 */
public class RecursiveMDStore extends MetaDataStore
{
	/** Content type the server gives a directory that is not a package. */
	public static final String DIR_TYPE = "text/x-silver-dir";

	private final URL m_baseURL;
	private final AgiMetaStreamFilter m_filter;
	private final int m_maxDepth;
	private boolean m_flat;
	/**
	 * Keyed by identity, so two directory rows with equal contents are each loaded on their own.
	 */
	private final java.util.IdentityHashMap m_loaded = new java.util.IdentityHashMap();

	/**
	 * @param baseURL  the directory
	 * @param filter   leaves out properties of the entries read, or null
	 * @param parent   the cursor of the row of another store that the directory belongs under, or
	 *                 null
	 * @param maxDepth how many directory levels below the base are read (Integer.MAX_VALUE: all)
	 */
	public RecursiveMDStore(URL baseURL, AgiMetaStreamFilter filter, DataCursor parent, int maxDepth)
	{
		super(new AgMetaData(), (parent == null) ? null : parent.copyCursor());
		// The trailing '/' makes entry names resolve below the directory instead of replacing its
		// last path segment.
		m_baseURL = withSlash(baseURL);
		m_filter = filter;
		m_maxDepth = maxDepth;
		m_root.setValue("URL", m_baseURL);
		m_root.setValue("Name", AgoURLHelper.getUrlName(baseURL));
		m_root.setValue("Content-Type", DIR_TYPE);
	}

	/** @return the URL of the base directory (ending with '/') */
	public URL getBaseURL()
	{
		return m_baseURL;
	}

	/** Reads only the base directory when true. */
	public void setFlat(boolean flat)
	{
		m_flat = flat;
	}

	/** @return true for an entry that is a directory: a package or a plain directory */
	public static boolean isDirectory(String contentType)
	{
		String basic = ContentType.getBasicType(contentType);
		return ContentType.PACKAGE.equalsIgnoreCase(basic) || DIR_TYPE.equalsIgnoreCase(basic);
	}

	private static URL withSlash(URL url)
	{
		String s = url.toExternalForm();
		if (s.endsWith("/"))
			return url;
		try
		{
			return new URL(url, s + "/");
		}
		catch (java.net.MalformedURLException e)
		{
			// On failure the URL is kept as given, without the '/'.
			return url;
		}
	}

	private int depth(AgMetaData node)
	{
		int d = 0;
		// Counts steps up to the root: the root is 0, its entries 1, their entries 2. The node
		// must lie under m_root.
		for (AgMetaData m = node; m != m_root; m = m.getParentMetaData())
			d++;
		return d;
	}

	/** Reads the entries of a directory row once. */
	private void load(AgMetaData node)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_loaded.containsKey(node))
			return;
		// Marked before reading, so a row whose read failed, or a row that is no directory, is
		// never tried again.
		m_loaded.put(node, node);
		// The root is read even in a flat store. Another row is read only when it is a directory
		// within m_maxDepth. With maxDepth 1, subdirectories of the base (depth 1) are read, but
		// not the ones below them (depth 2).
		if (node != m_root && (m_flat || depth(node) > m_maxDepth || !isDirectory(node.getStringValue("Content-Type", null))))
			return;
		URL dir = (URL)node.getProperty("URL");
		AgMetaData list = new AgMetaData();
		try
		{
			java.io.InputStream in = AgoURLHelper.openStream(dir);
			try
			{
				MetaDataParser.parseStream(in, list, m_filter);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// Any failure to open, parse or close the listing surfaces as unrecoverable.
			throw new AgoUnrecoverableSystemException(e, e.toString());
		}
		AgMetaData c;
		// Each entry is taken off the temporary list before it is appended under node; the loop
		// ends when the list is empty.
		while ((c = list.getFirstChild()) != null)
		{
			c.remove();
			String name = c.getStringValue("Name", "");
			try
			{
				// The name is escaped for the URL path. Directories get a trailing '/' so their
				// own entries resolve below them.
				c.setValue("URL", new URL(dir, AgoHTTPHelper.escape(name)
					+ (isDirectory(c.getStringValue("Content-Type", null)) ? "/" : "")));
			}
			catch (java.net.MalformedURLException e)
			{
				throw new AgoUnrecoverableSystemException(e, e.toString());
			}
			node.appendTail(c);
		}
	}

	public boolean gotoChild(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Entries are loaded lazily, when a cursor first steps into a row.
		load((AgMetaData)cursor.getPosition());
		return super.gotoChild(cursor);
	}
}
