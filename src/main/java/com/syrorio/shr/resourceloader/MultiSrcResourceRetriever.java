package com.syrorio.shr.resourceloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Retrieves classes and resources from several retrievers, asked in the order they were added.
 */
public class MultiSrcResourceRetriever extends PvResourceRetriever
{
	/**
	 * m_urls is kept apart from m_retrievers: only retrievers added with a URL record one, and
	 * removing or moving a retriever leaves m_urls unchanged.
	 */
	private Vector m_retrievers = new Vector();
	private Vector m_urls = new Vector();

	public void addRetriever(AgiResourceRetriever retriever)
	{
		// A retriever already present (by equals) keeps its first place.
		if (retriever != null && !m_retrievers.contains(retriever))
			m_retrievers.addElement(retriever);
	}

	/**
	 * Adds a retriever together with the location it reads from.
	 */
	void addRetriever(AgiResourceRetriever retriever, URL url)
	{
		addRetriever(retriever);
		if (url != null && !m_urls.contains(url))
			m_urls.addElement(url);
	}

	/** Adds a retriever at a place among those there (0: asked first). */
	public void addRetriever(AgiResourceRetriever retriever, int index)
	{
		if (retriever == null)
			return;
		// Removed first so a retriever already present moves instead of appearing twice; an index
		// past the end appends, a negative one throws.
		m_retrievers.removeElement(retriever);
		m_retrievers.insertElementAt(retriever, Math.min(index, m_retrievers.size()));
	}

	public void removeRetriever(AgiResourceRetriever retriever)
	{
		m_retrievers.removeElement(retriever);
	}

	/**
	 * Adds 'jar' and the jars named by 'jarNames', taken relative to 'webbaseURL', or to the
	 * jar when there is no webbase.
	 *
	 * @param filter not used (null)
	 * @param closure true to add the jars their manifests' Class-Path names too
	 */
	public void add(JarResourceRetriever jar, Object filter, URL webbaseURL, String[] jarNames, boolean closure)
		throws IOException
	{
		URL base = webbaseURL;
		if (jar != null)
		{
			addRetriever(jar, jar.getRetrieverUrl());
			// Without a webbase, jarNames resolve against the jar's own URL.
			if (base == null)
				base = jar.getRetrieverUrl();
		}
		if (jarNames != null && jarNames.length > 0)
			PvResourceRetrieverCache.getMultiSrcResourceRetriever(this, null, base, jarNames, closure);
	}

	public void add(JarResourceRetriever jar, Object filter, URL webbaseURL, String jarName, boolean closure)
		throws IOException
	{
		add(jar, filter, webbaseURL, jarName == null ? null : new String[] { jarName }, closure);
	}

	/**
	 * The names (dot separated) of the classes of the jars and directories this retriever reads.
	 */
	public String[] getClassNames() throws IOException
	{
		Vector names = new Vector();
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			Object r = m_retrievers.elementAt(i);
			String[] n = null;
			// Only jar and multi-source retrievers give class names; directory retrievers give
			// none. The first occurrence of a name is kept.
			if (r instanceof JarResourceRetriever)
				n = ((JarResourceRetriever)r).getClassNames();
			else if (r instanceof MultiSrcResourceRetriever)
				n = ((MultiSrcResourceRetriever)r).getClassNames();
			for (int j = 0; n != null && j < n.length; j++)
				if (!names.contains(n[j]))
					names.addElement(n[j]);
		}
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	/**
	 * The locations of the retrievers that lie below 'base' (a URL string), each relative to it;
	 * with no base, all locations.
	 */
	public String[] getRetrieverRelativeNames(String base)
	{
		Vector names = new Vector();
		for (int i = 0; i < m_urls.size(); i++)
		{
			String u = m_urls.elementAt(i).toString();
			if (base == null)
				names.addElement(u);
			else if (u.startsWith(base))
				names.addElement(u.substring(base.length()));
		}
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	/**
	 * The locations (jars, directories) of the retrievers added with one, in order.
	 */
	public URL[] getRetrieverUrls()
	{
		URL[] urls = new URL[m_urls.size()];
		m_urls.copyInto(urls);
		return urls;
	}

	/** Has no single location. */
	public URL getRetrieverUrl()
	{
		return null;
	}

	/** The names of the resources of all the retrievers, each once, in the order found. */
	public String[] getResourceNames() throws IOException
	{
		// LinkedHashSet keeps first-seen order and drops duplicates.
		java.util.LinkedHashSet names = new java.util.LinkedHashSet();
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			String[] n = ((AgiResourceRetriever)m_retrievers.elementAt(i)).getResourceNames();
			for (int j = 0; j < n.length; j++)
				names.add(n[j]);
		}
		return (String[])names.toArray(new String[names.size()]);
	}

	/** The locations of all the retrievers, in order. */
	public String[] getSourceNames()
	{
		java.util.LinkedHashSet names = new java.util.LinkedHashSet();
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			String[] n = ((AgiResourceRetriever)m_retrievers.elementAt(i)).getSourceNames();
			for (int j = 0; j < n.length; j++)
				names.add(n[j]);
		}
		return (String[])names.toArray(new String[names.size()]);
	}

	/** The URL of the resource from the first retriever that holds it, or null. */
	public URL getResource(String resName) throws IOException
	{
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			Object r = m_retrievers.elementAt(i);
			// Only PvResourceRetriever subclasses can give a URL; other retrievers are skipped.
			if (r instanceof PvResourceRetriever)
			{
				URL url = ((PvResourceRetriever)r).getResource(resName);
				if (url != null)
					return url;
			}
		}
		return null;
	}

	/** A retriever of these retrievers and the closures of each. */
	public MultiSrcResourceRetriever getClosureRetriever(Object filter, URL webbaseURL) throws IOException
	{
		MultiSrcResourceRetriever ret = new MultiSrcResourceRetriever();
		for (int i = 0; i < m_retrievers.size(); i++)
			ret.addRetriever(((AgiResourceRetriever)m_retrievers.elementAt(i)).getClosureRetriever(filter, webbaseURL));
		return ret;
	}

	public InputStream getClassAsInputStream(String className) throws IOException
	{
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			// The first retriever that holds the class wins, so earlier retrievers shadow later
			// ones.
			InputStream in = ((AgiResourceRetriever)m_retrievers.elementAt(i)).getClassAsInputStream(className);
			if (in != null)
				return in;
		}
		return null;
	}

	public InputStream getResourceAsInputStream(String resName) throws IOException
	{
		for (int i = 0; i < m_retrievers.size(); i++)
		{
			InputStream in = ((AgiResourceRetriever)m_retrievers.elementAt(i)).getResourceAsInputStream(resName);
			if (in != null)
				return in;
		}
		return null;
	}
}
