package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that resolves the classes of the objects it reads through a given class
 * loader (e.g. the loader of the page or bean the objects belong to) before the default one.
 */
public class AgoObjectInputStream extends ObjectInputStream
{
	private ClassLoader m_loader;

	public AgoObjectInputStream(InputStream in, ClassLoader loader) throws IOException
	{
		super(in);
		m_loader = loader;
	}

	/**
	 * Resolves through the current thread's context class loader (e.g. a bean's, while the
	 * container runs it).
	 */
	public AgoObjectInputStream(InputStream in) throws IOException
	{
		// The context loader may be null; resolveClass then uses only the default resolution.
		this(in, Thread.currentThread().getContextClassLoader());
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		if (m_loader != null)
		{
			try
			{
				// With initialize false the class is loaded but its static initializers run only
				// on first use, as with the default resolution.
				return Class.forName(desc.getName(), false, m_loader);
			}
			catch (ClassNotFoundException ex)
			{
			}
		}
		// Used when the given loader is null or lacks the class; the default resolution also knows
		// primitive types such as int, which Class.forName does not find.
		return super.resolveClass(desc);
	}
}
