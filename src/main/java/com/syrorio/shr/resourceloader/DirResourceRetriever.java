/*
 * Serves classes and resources from either a local directory (m_root) or a directory on a server
 * (m_rootURL); each constructor sets only one of them, and every lookup and listing branches on
 * which is set. Names are '/' separated and relative to the root. A leading '/' is stripped. In
 * non-recursive mode any name containing '/' is refused, so lookups agree with the flat listing.
 * Remote listings come from metadata the server returns for a directory URL.
 */
package com.syrorio.shr.resourceloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Retrieves classes and resources from the files below a root directory, a class a.b.C from
 * the file a/b/C.class. When the retriever is not recursive only the files directly in the
 * root are found.
 */
public class DirResourceRetriever extends PvResourceRetriever
{
	private File m_root;
	/**
	 * Also governs lookups: a non-recursive retriever returns null for "a/b.txt" even if the file
	 * exists.
	 */
	private boolean m_recursive;

	private java.net.URL m_rootURL;	// a directory on a server, when m_root is null

	public DirResourceRetriever(File root, boolean recursive)
	{
		m_root = root;
		m_recursive = recursive;
	}

	/**
	 * The retriever of a directory at a URL: a local one for a file: URL, else a directory of a
	 * server, which lists its entries (one metadata node each, with "Name" and "Content-Type").
	 */
	public DirResourceRetriever(java.net.URL root, boolean recursive)
	{
		m_recursive = recursive;
		if ("file".equals(root.getProtocol()))
		{
			try
			{
				// toURI can fail for a URL that holds characters it does not accept, such as an
				// unescaped space; the raw path is used then.
				m_root = new File(root.toURI());
			}
			catch (Exception e)
			{
				m_root = new File(root.getPath());
			}
		}
		else
		{
			String s = root.toExternalForm();
			try
			{
				m_rootURL = s.endsWith("/") ? root : new java.net.URL(root, s + "/");
			}
			catch (java.net.MalformedURLException e)
			{
				m_rootURL = root;
			}
		}
	}

	public java.net.URL getRetrieverUrl()
	{
		if (m_rootURL != null)
			return m_rootURL;
		try
		{
			return m_root.getAbsoluteFile().toURI().toURL();
		}
		catch (java.net.MalformedURLException e)
		{
			return null;
		}
	}

	public java.net.URL getResource(String resName) throws IOException
	{
		// Without stripping, "/x" resolved against m_rootURL would point at the server's root
		// rather than below this directory.
		if (resName.startsWith("/"))
			resName = resName.substring(1);
		if (!m_recursive && resName.indexOf('/') >= 0)
			return null;
		if (m_rootURL != null)
		{
			java.net.URL url = new java.net.URL(m_rootURL, resName);
			return com.syrorio.rt.util.AgoURLHelper.existsNE(url) ? url : null;
		}
		File file = new File(m_root, resName.replace('/', File.separatorChar));
		// Directories and missing files both give null.
		return file.isFile() ? file.getAbsoluteFile().toURI().toURL() : null;
	}

	/** The names of the files below the root (directly in it when not recursive). */
	public String[] getResourceNames() throws IOException
	{
		java.util.Vector names = new java.util.Vector();
		if (m_rootURL != null)
			listURL(m_rootURL, "", names);
		else
			listDir(m_root, "", names);
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	private void listDir(File dir, String prefix, java.util.Vector names)
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		// Sorting gives a stable, alphabetical order, with each subdirectory's files listed at its
		// position.
		java.util.Arrays.sort(list);
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].isDirectory())
			{
				if (m_recursive)
					listDir(list[i], prefix + list[i].getName() + "/", names);
			}
			else
				names.addElement(prefix + list[i].getName());
		}
	}

	private void listURL(java.net.URL dir, String prefix, java.util.Vector names) throws IOException
	{
		com.syrorio.rt.util.AgMetaData list = new com.syrorio.rt.util.AgMetaData();
		InputStream in;
		try
		{
			in = com.syrorio.rt.util.AgoURLHelper.openStream(dir);
		}
		catch (com.syrorio.rt.util.AgoHTTPStatusException e)
		{
			// A directory the server answers with an error status is listed as empty, so one
			// missing subdirectory does not abort the whole listing.
			return;
		}
		try
		{
			com.syrorio.rt.util.MetaDataParser.parseStream(in, list, null);
		}
		catch (com.syrorio.rt.util.MalformedMetaDataException e)
		{
			throw new IOException(e.toString());
		}
		finally
		{
			in.close();
		}
		for (com.syrorio.rt.util.AgMetaData c = list.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			String name = c.getStringValue("Name", "");
			String type = com.syrorio.rt.util.ContentType.getBasicType(c.getStringValue("Content-Type", null));
			// Entries with either directory content type are descended into; all others count as
			// files.
			boolean isDir = "text/x-silver-dir".equalsIgnoreCase(type) || com.syrorio.rt.util.ContentType.PACKAGE.equalsIgnoreCase(type);
			if (isDir)
			{
				if (m_recursive)
					listURL(new java.net.URL(dir, com.syrorio.rt.util.AgoHTTPHelper.escape(name) + "/"), prefix + name + "/", names);
			}
			else
				names.addElement(prefix + name);
		}
	}

	public File getRoot()
	{
		// Null for a retriever of a directory on a server.
		return m_root;
	}

	public InputStream getClassAsInputStream(String className) throws IOException
	{
		// Class a.b.C becomes "a/b/C.class", which a non-recursive retriever refuses, so it only
		// finds classes of the default package.
		return getResourceAsInputStream(className.replace('.', '/') + ".class");
	}

	public InputStream getResourceAsInputStream(String resName) throws IOException
	{
		if (resName.startsWith("/"))
			resName = resName.substring(1);
		if (!m_recursive && resName.indexOf('/') >= 0)
			return null;
		if (m_rootURL != null)
		{
			try
			{
				return com.syrorio.rt.util.AgoURLHelper.openStream(new java.net.URL(m_rootURL, resName));
			}
			catch (com.syrorio.rt.util.AgoHTTPStatusException e)
			{
				// An error status is treated the same as the resource not being held.
				return null;
			}
		}
		File file = new File(m_root, resName.replace('/', File.separatorChar));
		if (!file.isFile())
			return null;
		// The caller owns the stream and must close it.
		return new FileInputStream(file);
	}

	public String toString()
	{
		return (m_root != null) ? m_root.getPath() : m_rootURL.toString();
	}
}
