package com.syrorio.shr.util;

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

	private Vector m_names = new Vector();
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
			if (entry.isDirectory())
				continue;
			add(entry.getName(), readAll(zin), replace);
		}
	}

	private void add(String name, byte[] data, boolean replace)
	{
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

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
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
			zout.write((byte[]) m_data.get(name.toLowerCase()));
			zout.closeEntry();
		}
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
}
