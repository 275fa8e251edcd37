package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A database (webbase) of a server. Its URL is the server URL plus its name; its tables are
 * read from the schema metadata at URLLocs.TABLES_REL_PATH (once, then kept).
 */
public class WebBase
{
	private Host m_host;
	private String m_name;
	private URL m_url;
	private Vector m_tables;
	private Vector m_relationships;

	WebBase(Host host, String name) throws AgoException
	{
		m_host = host;
		m_name = name;
		try
		{
			// The trailing '/' makes relative paths such as URLLocs.TABLES_REL_PATH resolve inside
			// the database rather than beside it.
			m_url = AgoURLHelper.buildUrlWithRelative(host.getURL(), AgoHTTPHelper.escape(name) + "/");
		}
		catch (java.net.MalformedURLException e)
		{
			throw new AgoException(e, e.toString());
		}
	}

	/** Returns the database a URL lies in. */
	public static WebBase fromURL(URL url) throws AgoException
	{
		// The name in the URL is escaped, and it is unescaped here because the constructor escapes
		// it again.
		String name = AgoHTTPHelper.unescape(AgoURLHelper.splitWebbaseURL(url)[1]);
		return Host.fromURL(url).getWebbase(name);
	}

	/**
	 * Returns the named table of the database a URL lies in, or null (also when the database's
	 * schema cannot be read).
	 */
	public static Table getTable(URL url, String name)
	{
		try
		{
			return fromURL(url).getTable(name);
		}
		catch (AgoException e)
		{
			// Any AgoException, including a failed schema read, comes out as null.
			return null;
		}
	}

	public Host getHost()
	{
		return m_host;
	}

	public String getName()
	{
		return m_name;
	}

	/** Returns the URL of the database (ending with '/'). */
	public URL getURL()
	{
		return m_url;
	}

	/** Enumerates the Tables (tables and views) of the database. */
	public Enumeration getTables() throws AgoException
	{
		// A failed read throws before m_tables is set, so the next call tries again.
		if (m_tables == null)
		{
			Vector v = new Vector();
			AgMetaData schema;
			try
			{
				schema = MetaDataParser.fromURL(AgoURLHelper.buildUrlWithRelative(m_url, URLLocs.TABLES_REL_PATH));
			}
			catch (AgoException e)
			{
				// Rethrown as is so its message and parent are kept; other failures are wrapped.
				throw e;
			}
			catch (Exception e)
			{
				throw new AgoException(e, e.toString());
			}
			// A null schema gives a database with no tables and no relationships.
			for (AgMetaData m = (schema == null) ? null : schema.getFirstChild(); m != null; m = m.getNextMetaData())
				if (DBMDUtil.isTableType(m.getType()) || DBMDUtil.isViewType(m.getType()))
					v.addElement(new Table(this, m));
			// Must be set before the relationship loop. The getTable calls there go back through
			// getTables, which would read the schema again while m_tables is null.
			m_tables = v;
			m_relationships = new Vector();
			// Tables are looked up by "_Table" and "_RefTable"; an unknown or absent name gives a
			// null table.
			for (AgMetaData m = (schema == null) ? null : schema.getFirstChild(); m != null; m = m.getNextMetaData())
				if ("RELATIONSHIP".equalsIgnoreCase(m.getType()))
					m_relationships.addElement(new Relationship(getTable(m.getStringValue("_Table", null)),
						getTable(m.getStringValue("_RefTable", null)), m));
		}
		return m_tables.elements();
	}

	/** Returns the named table (any case), or null. */
	public Table getTable(String name) throws AgoException
	{
		for (Enumeration e = getTables(); e.hasMoreElements(); )
		{
			Table t = (Table)e.nextElement();
			if (t.getName() != null && t.getName().equalsIgnoreCase(name))
				return t;
		}
		return null;
	}

	/** Enumerates the Relationships of the database. */
	public Enumeration getRelationships() throws AgoException
	{
		// Called for its side effect: getTables fills m_relationships.
		getTables();
		return m_relationships.elements();
	}

	/** Returns the named relationship, or null. */
	public Relationship getRelationship(String name) throws AgoException
	{
		for (Enumeration e = getRelationships(); e.hasMoreElements(); )
		{
			Relationship r = (Relationship)e.nextElement();
			// name must not be null. Unlike getTable, the match is case-sensitive.
			if (name.equals(r.getName()))
				return r;
		}
		return null;
	}
}
