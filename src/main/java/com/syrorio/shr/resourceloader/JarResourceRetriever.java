package com.syrorio.shr.resourceloader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Retrieves classes and resources from a jar, a local file or one at a URL (read once).
 */
public class JarResourceRetriever extends PvResourceRetriever
{
	private JarFile m_jar;
	private URL m_url;
	private java.util.Hashtable m_entries;	// for a jar read from a URL: name -> byte[]
	private Manifest m_manifest;

	public JarResourceRetriever(File file) throws IOException
	{
		m_jar = new JarFile(file);
		m_url = file.getAbsoluteFile().toURI().toURL();
		// Read once; null when the jar has no manifest.
		m_manifest = m_jar.getManifest();
	}

	public JarResourceRetriever(URL url) throws IOException
	{
		if ("file".equals(url.getProtocol()))
		{
			// '+' is kept as %2B because URLDecoder turns '+' into a space.
			m_jar = new JarFile(new File(java.net.URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")));
			m_manifest = m_jar.getManifest();
		}
		else
		{
			m_entries = new java.util.Hashtable();
			// A jar that is not a file: URL is read wholly into memory here, so later lookups
			// never go back to the server.
			JarInputStream in = new JarInputStream(url.openStream());
			try
			{
				ZipEntry entry;
				byte[] buf = new byte[8192];
				while ((entry = in.getNextEntry()) != null)
				{
					java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
					int n;
					// read returns -1 at the end of each entry, ending the inner loop for that
					// entry.
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					// A name that occurs twice keeps the bytes of its last entry.
					m_entries.put(entry.getName(), out.toByteArray());
				}
				// JarInputStream does not return the manifest entry from getNextEntry, so
				// META-INF/MANIFEST.MF is not among the entries of a jar read from a URL.
				m_manifest = in.getManifest();
			}
			finally
			{
				in.close();
			}
		}
		// A file: URL is kept as given, not rebuilt from the decoded path.
		m_url = url;
	}

	public URL getRetrieverUrl()
	{
		return m_url;
	}

	public InputStream getClassAsInputStream(String className) throws IOException
	{
		return getResourceAsInputStream(className.replace('.', '/') + ".class");
	}

	public InputStream getResourceAsInputStream(String resName) throws IOException
	{
		if (resName.startsWith("/"))
			resName = resName.substring(1);
		String name = findEntryName(resName);
		if (name == null)
			return null;
		if (m_jar != null)
			return m_jar.getInputStream(m_jar.getEntry(name));
		return new ByteArrayInputStream((byte[])m_entries.get(name));
	}

	/**
	 * The name of the entry 'resName' names: the entry of that name, or else one whose name
	 * differs only in case (descriptors such as META-INF/application.xml are asked for in either
	 * case); null when there is none.
	 */
	private String findEntryName(String resName)
	{
		// An exact match is tried first; the case-insensitive search is a pass over every entry,
		// and among several case variants the first in enumeration order wins.
		if ((m_jar != null) ? m_jar.getEntry(resName) != null : m_entries.containsKey(resName))
			return resName;
		java.util.Enumeration e = (m_jar != null) ? m_jar.entries() : m_entries.keys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			String name = (o instanceof ZipEntry) ? ((ZipEntry)o).getName() : (String)o;
			if (name.equalsIgnoreCase(resName))
				return name;
		}
		return null;
	}

	/**
	 * The Class-Path entries of the jar's manifest, relative to the jar's location; an empty
	 * array when there are none.
	 */
	public String[] getManifestClasspath()
	{
		String cp = null;
		if (m_manifest != null)
			cp = m_manifest.getMainAttributes().getValue("Class-Path");
		return getManifestClasspath(cp);
	}

	/**
	 * The Class-Path entries of a manifest; an empty array when there are none.
	 */
	public static String[] getManifestClasspath(AgManifest manifest)
	{
		return getManifestClasspath(manifest == null ? null : manifest.getClasspath());
	}

	/**
	 * Splits a manifest Class-Path value into its entries.
	 */
	public static String[] getManifestClasspath(String classPath)
	{
		if (classPath == null)
			return new String[0];
		// Splits on runs of whitespace, so "lib/a.jar  lib/b.jar" gives two entries and no empty
		// ones.
		StringTokenizer tok = new StringTokenizer(classPath, " \t\r\n");
		String[] names = new String[tok.countTokens()];
		for (int i = 0; i < names.length; i++)
			names[i] = tok.nextToken();
		return names;
	}

	/** The names of the entries of the jar (directories left out). */
	public String[] getResourceNames()
	{
		java.util.Vector names = new java.util.Vector();
		java.util.Enumeration e = (m_jar != null) ? m_jar.entries() : m_entries.keys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			String name = (o instanceof ZipEntry) ? ((ZipEntry)o).getName() : (String)o;
			// Names ending in '/' are directory entries.
			if (!name.endsWith("/"))
				names.addElement(name);
		}
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		// Sorted so the order depends neither on the jar nor on the Hashtable.
		java.util.Arrays.sort(ret);
		return ret;
	}

	/** The names of the entries whose names match 'pattern' ('*' and '?' wildcards, '|' alternatives). */
	public String[] getResourceNames(String pattern)
	{
		com.syrorio.rt.util.PatternMatcher m = new com.syrorio.rt.util.PatternMatcher(pattern);
		String[] all = getResourceNames();
		java.util.Vector names = new java.util.Vector();
		for (int i = 0; i < all.length; i++)
			if (m.isMatch(all[i]))
				names.addElement(all[i]);
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	/** The URL of an entry of the jar ("jar:<jar>!/<name>"), or null. */
	public URL getResource(String resName) throws IOException
	{
		if (resName.startsWith("/"))
			resName = resName.substring(1);
		String name = findEntryName(resName);
		// E.g. file:/x/app.jar and "a/b.txt" give jar:file:/x/app.jar!/a/b.txt.
		return (name != null) ? new URL("jar:" + m_url + "!/" + name) : null;
	}

	/** The jar's manifest, or null. */
	public AgManifest getManifest() throws IOException
	{
		if (m_manifest == null)
			return null;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A new AgManifest is built from the standard text form on every call, so changes to it do
		// not reach this jar.
		m_manifest.write(out);
		return new AgManifest(out.toByteArray());
	}

	/** The local jar file read, or null for a jar read from a server. */
	public File getLocalFile()
	{
		return (m_jar != null) ? new File(m_jar.getName()) : null;
	}

	/**
	 * The names (dot separated) of the classes in the jar.
	 */
	public String[] getClassNames()
	{
		java.util.Vector names = new java.util.Vector();
		java.util.Enumeration e = (m_jar != null) ? m_jar.entries() : m_entries.keys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			String name = (o instanceof ZipEntry) ? ((ZipEntry)o).getName() : (String)o;
			if (name.endsWith(".class"))
				names.addElement(name.substring(0, name.length() - 6).replace('/', '.'));
		}
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	/**
	 * A retriever of this jar and of the jars its manifest Class-Path names (relative to this
	 * jar), and theirs in turn.
	 *
	 * @param filter not used (null)
	 * @param webbaseURL the webbase the jar is in; the Class-Path is taken relative to the jar
	 */
	public MultiSrcResourceRetriever getClosureRetriever(Object filter, URL webbaseURL) throws IOException
	{
		MultiSrcResourceRetriever ret = new MultiSrcResourceRetriever();
		ret.addRetriever(this, m_url);
		String[] cp = getManifestClasspath();
		for (int i = 0; i < cp.length; i++)
			PvResourceRetrieverCache.getMultiSrcResourceRetriever(ret, null, m_url, new String[] { cp[i] }, true);
		return ret;
	}

	public String toString()
	{
		return m_url.toString();
	}
}
