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
public class DirResourceRetriever implements AgiResourceRetriever
{
	private File m_root;
	private boolean m_recursive;

	public DirResourceRetriever(File root, boolean recursive)
	{
		m_root = root;
		m_recursive = recursive;
	}

	public File getRoot()
	{
		return m_root;
	}

	public InputStream getClassAsInputStream(String className) throws IOException
	{
		return getResourceAsInputStream(className.replace('.', '/') + ".class");
	}

	public InputStream getResourceAsInputStream(String resName) throws IOException
	{
		if (resName.startsWith("/"))
			resName = resName.substring(1);
		if (!m_recursive && resName.indexOf('/') >= 0)
			return null;
		File file = new File(m_root, resName.replace('/', File.separatorChar));
		if (!file.isFile())
			return null;
		return new FileInputStream(file);
	}

	public String toString()
	{
		return m_root.getPath();
	}
}
