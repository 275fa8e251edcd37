package com.syrorio.des.impl.bean;

import com.syrorio.des.impl.desutil.DesJarLoader;
import com.syrorio.rt.util.StreamHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * The class loader of the beans the designer and the command tools inspect. Class bytes can be
 * registered under a key (setClassDefinition) and are defined when that key is loaded; the
 * class takes the name its bytes give. A loader may also resolve classes from a directory of
 * class files. Child loaders keep their definitions apart from their parent's.
 */
public class BeanLoader extends DesJarLoader
{
	/**
	 * Created on the first call to getBeanLoader and shared by every caller after that.
	 */
	private static BeanLoader s_beanLoader;

	/** Registered definitions: key -> byte[] or URL of the class bytes. */
	private final Hashtable m_definitions = new Hashtable();
	/** Classes defined here: key (and class name) -> Class. */
	private final Hashtable m_defined = new Hashtable();
	/** Directory class files are resolved from, or null. */
	private File m_classesDir;

	protected BeanLoader(ClassLoader parent)
	{
		super(parent);
	}

	/**
	 * Returns the shared bean loader, whose parent is the loader of this class.
	 */
	public static synchronized BeanLoader getBeanLoader()
	{
		if (s_beanLoader == null)
			s_beanLoader = new BeanLoader(BeanLoader.class.getClassLoader());
		return s_beanLoader;
	}

	/**
	 * Returns a new loader whose parent is this one.
	 */
	public BeanLoader createChildLoader()
	{
		return new BeanLoader(this);
	}

	/**
	 * Registers the bytes of a class under a key; they are defined when the key is loaded.
	 */
	public void setClassDefinition(String key, byte[] data)
	{
		m_definitions.put(key, data);
	}

	/**
	 * Registers the location of the bytes of a class under a key.
	 */
	public void setClassDefinition(String key, URL classFile)
	{
		m_definitions.put(key, classFile);
	}

	/**
	 * Lets this loader find classes in a directory of class files laid out by package.
	 */
	public void allowDirectoryResolution(String dir)
	{
		// A null directory turns directory resolution off again.
		m_classesDir = dir == null ? null : new File(dir);
	}

	/**
	 * Defines the class registered under the key now, and links it when resolve is true.
	 */
	public synchronized Class applyDefinition(String key, boolean resolve) throws ClassNotFoundException
	{
		// A key is defined only once; later calls return the same Class and only link it when
		// asked.
		Class c = (Class) m_defined.get(key);
		if (c == null) {
			Object def = m_definitions.get(key);
			if (def == null)
				throw new ClassNotFoundException(key);
			byte[] data;
			try {
				if (def instanceof URL) {
					InputStream in = ((URL) def).openStream();
					try {
						data = StreamHelper.readFully(in);
					} finally {
						in.close();
					}
				} else {
					data = (byte[]) def;
				}
			} catch (IOException e) {
				// A read failure on the URL is reported as a missing class, with the I/O error as
				// its cause.
				throw new ClassNotFoundException(key, e);
			}
			// A null name lets the bytes name the class, so the key may differ from the class
			// name. Both are recorded so a lookup by either finds this Class and does not define
			// it a second time.
			c = defineClass(null, data, 0, data.length);
			m_defined.put(key, c);
			m_defined.put(c.getName(), c);
		}
		if (resolve)
			resolveClass(c);
		return c;
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
		// Lookup order: keys registered or defined here, then the classes directory, then the
		// sources of DesJarLoader.
		if (m_definitions.containsKey(name) || m_defined.containsKey(name))
			return applyDefinition(name, false);
		if (m_classesDir != null) {
			// For example, "com.a.B" is looked for as <dir>/com/a/B.class.
			File f = new File(m_classesDir, name.replace('.', File.separatorChar) + ".class");
			if (f.isFile()) {
				try {
					byte[] data = StreamHelper.readFully(f);
					// The name is passed, so a file whose bytes declare another class fails in
					// defineClass.
					Class c = defineClass(name, data, 0, data.length);
					m_defined.put(name, c);
					return c;
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
		return super.findClass(name);
	}

	/**
	 * This reverses the usual parent-first order for classes known here, so a child's definitions
	 * shadow its parent's.
	 */
	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		// Definitions registered here come first, so a key that names no real class still loads.
		Class c = (Class) m_defined.get(name);
		if (c == null && m_definitions.containsKey(name))
			c = applyDefinition(name, false);
		if (c == null)
			return super.loadClass(name, resolve);
		if (resolve)
			resolveClass(c);
		return c;
	}
}
