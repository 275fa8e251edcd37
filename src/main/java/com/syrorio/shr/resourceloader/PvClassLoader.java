package com.syrorio.shr.resourceloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A class loader that reads classes and resources through resource retrievers (jars,
 * directories). There is one root loader, over the tools' own class path; child loaders made
 * with createChildLoader read a jar (and what it uses) and hand to the root loader what they
 * do not hold.
 */
public class PvClassLoader extends ClassLoader
{
	/**
	 * The root loader, made on first use in getClassLoader under the class lock. Every child
	 * loader has it as parent.
	 */
	private static PvClassLoader g_root;

	private MultiSrcResourceRetriever m_retriever;

	private PvClassLoader(ClassLoader parent, MultiSrcResourceRetriever retriever)
	{
		// ClassLoader.loadClass asks the parent first, so findClass here only supplies classes
		// that the root and its parents lack.
		super(parent);
		m_retriever = retriever;
	}

	/**
	 * The root loader, made the first time: it reads through the loader of the tools' classes.
	 */
	public static synchronized PvClassLoader getClassLoader()
	{
		if (g_root == null)
		{
			ClassLoader parent = PvClassLoader.class.getClassLoader();
			// A class loaded by the bootstrap loader has a null loader. Falling back to the system
			// loader keeps the application class path reachable.
			if (parent == null)
				parent = ClassLoader.getSystemClassLoader();
			g_root = new PvClassLoader(parent, new MultiSrcResourceRetriever());
		}
		return g_root;
	}

	/**
	 * A loader of the classes and resources of 'retriever', below the root loader.
	 */
	public static PvClassLoader createChildLoader(AgiResourceRetriever retriever)
	{
		MultiSrcResourceRetriever multi;
		// A MultiSrcResourceRetriever is kept as it is. Sources later added through this loader
		// show up in the caller's retriever too.
		if (retriever instanceof MultiSrcResourceRetriever)
			multi = (MultiSrcResourceRetriever)retriever;
		else
		{
			multi = new MultiSrcResourceRetriever();
			multi.addRetriever(retriever);
		}
		return new PvClassLoader(getClassLoader(), multi);
	}

	/** The retriever this loader reads through. */
	public AgiResourceRetriever getRetriever()
	{
		return m_retriever;
	}

	/**
	 * Returns the same object as getRetriever.
	 */
	public AgiResourceRetriever getResourceRetriever()
	{
		return m_retriever;
	}

	/** Adds a source this loader reads from, after those it has. */
	public void addRetriever(AgiResourceRetriever retriever)
	{
		m_retriever.addRetriever(retriever);
	}

	public void removeRetriever(AgiResourceRetriever retriever)
	{
		m_retriever.removeRetriever(retriever);
	}

	/** Adds a source this loader reads from at a place among those it has (0: asked first). */
	public void addRetriever(AgiResourceRetriever retriever, int index)
	{
		m_retriever.addRetriever(retriever, index);
	}

	/** The names of the classes (dot separated) that this loader's own sources hold. */
	public String[] getClassNames() throws IOException
	{
		return m_retriever.getClassNames();
	}

	/**
	 * Opens a resource from this loader's sources, or else from the parent loaders; null when
	 * none has it.
	 */
	public InputStream getResourceAsInputStream(String name) throws IOException
	{
		// Resources look in this loader's own sources before the parent, which is the reverse of
		// the order used for classes.
		InputStream in = m_retriever.getResourceAsInputStream(name);
		if (in == null && getParent() != null)
			in = getParent().getResourceAsStream(name);
		return in;
	}

	/**
	 * Follows the ClassLoader rule that a resource that cannot be read gives null rather than an
	 * exception.
	 */
	public InputStream getResourceAsStream(String name)
	{
		try
		{
			return getResourceAsInputStream(name);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Reads the whole class file into memory before defining it. A bad class file throws
	 * ClassFormatError from defineClass, and that error is not turned into ClassNotFoundException.
	 */
	protected Class findClass(String name) throws ClassNotFoundException
	{
		InputStream in = null;
		try
		{
			in = m_retriever.getClassAsInputStream(name);
			if (in == null)
				throw new ClassNotFoundException(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			byte[] b = out.toByteArray();
			return defineClass(name, b, 0, b.length);
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(name, e);
		}
		finally
		{
			if (in != null)
			{
				// A failed close is ignored so it cannot hide the class or the exception being
				// thrown.
				try { in.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Returns the first source, in retriever order, whose resource opens. A URL ending in '/' is a
	 * directory and the name is resolved against it. Any other URL is read as a jar:
	 * "file:/a/b.jar" with "x/y.txt" gives "jar:file:/a/b.jar!/x/y.txt".
	 */
	protected URL findResource(String name)
	{
		URL[] urls = m_retriever.getRetrieverUrls();
		for (int i = 0; i < urls.length; i++)
		{
			try
			{
				String u = urls[i].toString();
				URL res = u.endsWith("/") ? new URL(urls[i], name) : new URL("jar:" + u + "!/" + name);
				// The stream is opened only to prove the resource exists. A malformed URL or a
				// missing resource moves on to the next source.
				InputStream in = res.openStream();
				in.close();
				return res;
			}
			catch (MalformedURLException e)
			{
			}
			catch (IOException e)
			{
			}
		}
		return null;
	}
}
