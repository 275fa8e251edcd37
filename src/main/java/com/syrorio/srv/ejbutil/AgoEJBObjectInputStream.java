package com.syrorio.srv.ejbutil;

import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a bean written by AgoEJBObjectOutputStream: its classes come from the bean's class
 * loader, and its local references are looked up again among the local homes.
 */
public class AgoEJBObjectInputStream extends ObjectInputStream
{
	private final ClassLoader m_loader;
	private final Object m_owner;

	/**
	 * @param in the stored bean
	 * @param loader the bean's class loader
	 * @param owner what reads the bean (its home or the server)
	 */
	public AgoEJBObjectInputStream(InputStream in, ClassLoader loader, Object owner) throws IOException
	{
		super(in);
		m_loader = loader;
		m_owner = owner;
		// Without this, resolveObject is never called and LocalRef objects would reach the bean
		// unresolved.
		enableResolveObject(true);
	}


	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		try {
			// Classes are loaded without being initialised; a class the bean's loader cannot find
			// falls back to the default resolution.
			return Class.forName(desc.getName(), false, m_loader);
		}
		catch (ClassNotFoundException x) {
			return super.resolveClass(desc);
		}
	}

	protected Object resolveObject(Object obj) throws IOException
	{
		if (!(obj instanceof AgoEJBObjectOutputStream.LocalRef))
			return obj;
		AgoEJBObjectOutputStream.LocalRef ref = (AgoEJBObjectOutputStream.LocalRef)obj;
		// Homes are looked up under "EJBLocalHome/" followed by the local JNDI name written by the
		// output stream.
		AgiLocalHome home = (AgiLocalHome)AgoEJB2Container.getLocalHome("EJBLocalHome/" + ref.m_localJNDIName);
		if (null == home)
			throw new InvalidObjectException("no local home " + ref.m_localJNDIName);
		// A null class name marks a reference to the home itself.
		if (null == ref.m_className)
			return home;
		return home.findLocalComponent(ref.m_key, ref.m_className);
	}
}
