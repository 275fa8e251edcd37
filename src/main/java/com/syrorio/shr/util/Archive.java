package com.syrorio.shr.util;

import com.syrorio.rt.util.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A jar (EJB jar, WAR, EAR ...) held in memory: its entries by name, in the order they were
 * added. Entry names are found ignoring case, as descriptors are named in either case.
 */
public class Archive
{
	public static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";

	/**
	 * The entry names in their first-seen spelling and in the order they were added; getBytes
	 * writes entries in this order.
	 */
	private Vector m_names = new Vector();
	/**
	 * Every name in m_names has exactly one key here, its lower-cased form, so lookups ignore
	 * case.
	 */
	private Hashtable m_data = new Hashtable();	// lower-case name -> byte[]
	private String m_name;

	/** An empty archive. */
	public Archive()
	{
	}

	/** The archive in a local jar file. */
	public Archive(File file) throws IOException
	{
		m_name = file.getName();
		InputStream in = new FileInputStream(file);
		try
		{
			add(in, true);
		}
		finally
		{
			in.close();
		}
	}

	/** The archive at a URL. */
	public Archive(URL url) throws IOException
	{
		String path = url.getPath();
		// The part after the last '/'; a path ending in '/' gives "".
		m_name = path.substring(path.lastIndexOf('/') + 1);
		InputStream in = url.openStream();
		try
		{
			add(in, true);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Adds the entries of the jar read from 'in' (the stream is read to its end, not closed).
	 *
	 * @param replace true to replace entries of the same name, false to keep those there
	 */
	public void add(InputStream in, boolean replace) throws IOException
	{
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
		{
			// Folder entries are dropped, so getBytes writes only file entries.
			if (entry.isDirectory())
				continue;
			// zin reads only to the end of the current entry, so each entry's bytes are kept
			// apart.
			add(entry.getName(), StreamHelper.readFully(zin), replace);
		}
	}

	private void add(String name, byte[] data, boolean replace)
	{
		// A name that differs only in case from one already held takes over its data but keeps the
		// first spelling and place in m_names.
		String key = name.toLowerCase();
		if (m_data.containsKey(key))
		{
			if (!replace)
				return;
		}
		else
			m_names.addElement(name);
		m_data.put(key, data);
	}

	/** The archive as the bytes of a jar holding its entries, in the order they were added. */
	public byte[] getBytes() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zout = new java.util.zip.ZipOutputStream(out);
		for (int i = 0; i < m_names.size(); i++)
		{
			String name = (String) m_names.elementAt(i);
			zout.putNextEntry(new ZipEntry(name));
			// Data is found by the lower-cased key, not by the spelling kept in m_names.
			zout.write((byte[]) m_data.get(name.toLowerCase()));
			zout.closeEntry();
		}
		// Closing writes the zip's central directory; without it the returned bytes are not a
		// complete jar.
		zout.close();
		return out.toByteArray();
	}

	/** The name of the jar file this archive was read from, or null. */
	public String getName()
	{
		return m_name;
	}

	/** The names of the entries, in order. */
	public Enumeration getNames()
	{
		return m_names.elements();
	}

	/** Opens an entry; null when there is none of that name. */
	public InputStream getResourceAsInputStream(String name)
	{
		// One leading '/' is dropped, so "/META-INF/x" and "META-INF/x" find the same entry.
		if (name.startsWith("/"))
			name = name.substring(1);
		byte[] data = (byte[])m_data.get(name.toLowerCase());
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/** The text of a descriptor entry (e.g. "META-INF/ejb-jar.xml"), or null when there is none. */
	public String getDescriptorAsStr(String name)
	{
		if (name.startsWith("/"))
			name = name.substring(1);
		byte[] data = (byte[])m_data.get(name.toLowerCase());
		if (data == null)
			return null;
		try
		{
			// Every Java platform must support UTF-8, so the default-charset fallback is not
			// reached in practice.
			return new String(data, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return new String(data);
		}
	}

	/** The text of the manifest, or null when there is none. */
	public String getManifestAsStr()
	{
		return getDescriptorAsStr(MANIFEST_NAME);
	}

	/** The number of entries. */
	public int size()
	{
		return m_names.size();
	}

	/** The names of the entries that match 'pattern' ('*' and '?' wildcards, '|' alternatives). */
	public java.util.ArrayList getNames(String pattern)
	{
		java.util.ArrayList names = new java.util.ArrayList();
		for (int i = 0; i < m_names.size(); i++)
		{
			String name = (String) m_names.elementAt(i);
			if (matches(name, pattern))
				names.add(name);
		}
		return names;
	}

	/**
	 * True when 'pattern' is null or the name matches it; a pattern "!(...)" matches the names
	 * that the pattern inside does not.
	 */
	private static boolean matches(String name, String pattern)
	{
		if (pattern == null)
			return true;
		// The "!(...)" negation is handled here; only the inner pattern is passed on.
		if (pattern.startsWith("!(") && pattern.endsWith(")"))
			return !com.syrorio.rt.util.PatternMatcher.isMatch(name, pattern.substring(2, pattern.length() - 1), false);
		return com.syrorio.rt.util.PatternMatcher.isMatch(name, pattern, false);
	}

	/** Removes the entries of the given names. */
	public void remove(java.util.List names)
	{
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.get(i);
			if (name.startsWith("/"))
				name = name.substring(1);
			// The spelling in m_names may differ in case from the given name, hence
			// equalsIgnoreCase.
			if (m_data.remove(name.toLowerCase()) != null)
			{
				for (int j = 0; j < m_names.size(); j++)
					if (((String) m_names.elementAt(j)).equalsIgnoreCase(name))
					{
						m_names.removeElementAt(j);
						break;
					}
			}
		}
	}

	private void addChecked(String name, byte[] data, boolean replace) throws JarDuplicateEntryException
	{
		if (name.startsWith("/"))
			name = name.substring(1);
		// Duplicates are rejected here, so the inner add is told to replace and always stores the
		// data.
		if (!replace && m_data.containsKey(name.toLowerCase()))
			throw new JarDuplicateEntryException(name);
		add(name, data, true);
	}

	/**
	 * A null or "" dir leaves the name unchanged; join("WEB-INF/lib", "a.jar") and
	 * join("WEB-INF/lib/", "a.jar") both give "WEB-INF/lib/a.jar".
	 */
	private static String join(String dir, String name)
	{
		if (dir == null || dir.length() == 0)
			return name;
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	/**
	 * Adds an entry 'dir'/'name' holding 'data'.
	 *
	 * @throws JarDuplicateEntryException when there is one of that name and 'replace' is false
	 */
	public void add(byte[] data, String name, String dir, boolean replace) throws JarDuplicateEntryException
	{
		addChecked(join(dir, name), data, replace);
	}

	/** Adds an entry 'dir'/'name' holding the text (UTF-8). */
	public void add(String text, String name, String dir, boolean replace) throws JarDuplicateEntryException
	{
		try
		{
			add(text.getBytes("UTF-8"), name, dir, replace);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			add(text.getBytes(), name, dir, replace);
		}
	}

	/** Adds a descriptor ('dir'/'name', e.g. META-INF/ejb-jar.xml) holding the text. */
	public void addDescriptor(String text, String name, String dir, boolean replace) throws JarDuplicateEntryException
	{
		add(text, name, dir, replace);
	}

	/** Adds the manifest holding the text. */
	public void addManifest(String text, boolean replace) throws JarDuplicateEntryException
	{
		add(text, "MANIFEST.MF", "META-INF", replace);
	}

	/** Adds the entries of the jar file. */
	public void add(File jar, boolean replace) throws IOException
	{
		InputStream in = new FileInputStream(jar);
		try
		{
			add(in, replace);
		}
		finally
		{
			in.close();
		}
	}

	/** Adds a file as the entry 'path'/&lt;its name&gt;. */
	public void add(File file, String path, boolean replace) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			addChecked(join(path, file.getName()), StreamHelper.readFully(in), replace);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Adds the files below the folder 'dir' whose paths relative to it ('/' separated) match
	 * 'pattern' (see getNames; null for all), each as 'path'/&lt;relative path&gt;.
	 */
	public void add(File dir, String path, String pattern, boolean replace) throws IOException
	{
		addDir(dir, "", path, pattern, replace);
	}

	private void addDir(File dir, String rel, String path, String pattern, boolean replace) throws IOException
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		// Sorted, so entries are added in the same order whatever order the file system lists them
		// in.
		java.util.Arrays.sort(list);
		for (int i = 0; i < list.length; i++)
		{
			// Built with '/' on every platform, so patterns and entry names always use '/'.
			String name = rel + list[i].getName();
			if (list[i].isDirectory())
				addDir(list[i], name + "/", path, pattern, replace);
			else if (matches(name, pattern))
				add(list[i], join(path, rel), replace);
		}
	}

	/**
	 * Adds the resources of a retriever that match 'pattern' (null for all). A name starting
	 * with 'startFrom' loses that start; each entry is put below 'path' (null: at the top).
	 */
	public void add(com.syrorio.shr.resourceloader.AgiResourceRetriever retriever, String startFrom, String path,
					String pattern, boolean replace) throws IOException
	{
		add(retriever, java.util.Arrays.asList(retriever.getResourceNames()), startFrom, path, pattern, replace);
	}

	/**
	 * Adds the named resources of a retriever that match 'pattern'; see the form above.
	 */
	public void add(com.syrorio.shr.resourceloader.AgiResourceRetriever retriever, java.util.List names, String startFrom,
					String path, String pattern, boolean replace) throws IOException
	{
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String) names.get(i);
			if (!matches(name, pattern))
				continue;
			InputStream in = retriever.getResourceAsInputStream(name);
			// A resource the retriever cannot open is skipped.
			if (in == null)
				continue;
			byte[] data;
			try
			{
				data = StreamHelper.readFully(in);
			}
			finally
			{
				in.close();
			}
			// The pattern is matched against the full name, before the start is removed; startFrom
			// "web/" turns "web/index.html" into "index.html".
			String entry = (startFrom != null && name.startsWith(startFrom)) ? name.substring(startFrom.length()) : name;
			addChecked(join(path, entry), data, replace);
		}
	}

	/** Writes the archive as a jar file. */
	public void write(File file) throws IOException
	{
		java.io.OutputStream out = new java.io.FileOutputStream(file);
		try
		{
			out.write(getBytes());
		}
		finally
		{
			out.close();
		}
	}

	/** Sends the archive as a jar to a server (a PUT), kept as "application/x-silver-jar". */
	public void write(URL url) throws IOException, com.syrorio.rt.util.AgoHTTPStatusException
	{
		write(url, "application/x-silver-jar");
	}

	/** Sends the archive as a jar to a server (a PUT) with the given content type. */
	public void write(URL url, String contentType) throws IOException, com.syrorio.rt.util.AgoHTTPStatusException
	{
		com.syrorio.rt.util.AgoUpload.put(url, new ByteArrayInputStream(getBytes()), contentType);
	}
}
