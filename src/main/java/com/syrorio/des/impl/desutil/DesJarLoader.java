package com.syrorio.des.impl.desutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class loader of the designer: loads classes from class files handed to it, from zip (jar)
 * files registered with it and from local resource files, before asking its parent.
 */
public class DesJarLoader extends ClassLoader
{
	/**
	 * Bytes handed in through setClassDefinition win over zip entries of the same class.
	 */
	private Hashtable m_classBytes = new Hashtable();	// class name -> byte[]
	private Vector m_zipFiles = new Vector();			// ZipFile
	private Vector m_zipNames = new Vector();			// absolute path of each zip file
	private Hashtable m_localResources = new Hashtable();	// resource name -> File

	public DesJarLoader()
	{
		super(DesJarLoader.class.getClassLoader());
	}

	public DesJarLoader(ClassLoader parent)
	{
		super(parent);
	}

	/**
	 * Keeps the class file read from 'in' as the definition of class 'className'.
	 */
	public void setClassDefinition(String className, InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// The stream is read to its end but not closed; the caller still owns it.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		// A second definition for the same name replaces the first.
		m_classBytes.put(className, out.toByteArray());
	}

	/**
	 * True when 'id' (a zip file's path or a class name) is already known to this loader.
	 */
	public boolean loaded(String id)
	{
		// Paths are compared in absolute form, as registerZipFile stores them, so a relative path
		// matches too.
		return m_classBytes.containsKey(id) || m_zipNames.contains(new File(id).getAbsolutePath());
	}

	public void registerZipFile(File file) throws IOException
	{
		String path = file.getAbsolutePath();
		// The same file is opened only once. Each zip stays open so later lookups can read its
		// entries.
		if (m_zipNames.contains(path))
			return;
		m_zipFiles.addElement(new ZipFile(file));
		m_zipNames.addElement(path);
	}

	public void putLocalResource(String name, File file)
	{
		m_localResources.put(name, file);
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
		byte[] bytes = (byte[])m_classBytes.get(name);
		try
		{
			if (bytes == null)
			{
				// For example, "a.b.C" becomes "a/b/C.class". Zips are searched in registration
				// order, and the first match wins.
				InputStream in = findZipEntry(name.replace('.', '/') + ".class");
				if (in != null)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					in.close();
					bytes = out.toByteArray();
				}
			}
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(name, e);
		}
		if (bytes == null)
			throw new ClassNotFoundException(name);
		// The name is checked against the bytes, so bytes of another class throw.
		return defineClass(name, bytes, 0, bytes.length);
	}

	protected URL findResource(String name)
	{
		// A local file takes precedence over a zip entry of the same name. Returns null when
		// nothing is found and on a malformed URL.
		File file = (File)m_localResources.get(name);
		try
		{
			if (file != null)
				return file.toURI().toURL();
			for (int i = 0; i < m_zipFiles.size(); i++)
			{
				ZipFile zip = (ZipFile)m_zipFiles.elementAt(i);
				if (zip.getEntry(name) != null)
					return new URL("jar:" + new File(zip.getName()).toURI().toURL() + "!/" + name);
			}
		}
		catch (MalformedURLException e)
		{
		}
		return null;
	}

	/**
	 * Returns an open stream from the first zip holding the entry, or null. The caller closes it.
	 */
	private InputStream findZipEntry(String name) throws IOException
	{
		for (int i = 0; i < m_zipFiles.size(); i++)
		{
			ZipFile zip = (ZipFile)m_zipFiles.elementAt(i);
			ZipEntry entry = zip.getEntry(name);
			if (entry != null)
				return zip.getInputStream(entry);
		}
		return null;
	}
}
