package com.syrorio.srv.ejbutil;

import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.ejb.EJBLocalHome;

/**
 * Writes a passivated bean. The local references it holds (local homes and local components,
 * which are not serializable) are written by the local JNDI name of their home (and the key of
 * the component), so AgoEJBObjectInputStream finds the same objects again.
 */
public class AgoEJBObjectOutputStream extends ObjectOutputStream
{
	public AgoEJBObjectOutputStream(OutputStream out) throws IOException
	{
		super(out);
		// Without this, replaceObject is never called and writing a non-serializable local
		// reference fails.
		enableReplaceObject(true);
	}

	protected Object replaceObject(Object obj) throws IOException
	{
		// Components are checked before homes; local objects that are serializable are written as
		// they are.
		if (obj instanceof AgiLocalComponent && !(obj instanceof Serializable))
		{
			AgiLocalComponent comp = (AgiLocalComponent)obj;
			// The component's class name is stored so that the reader can ask the home for a
			// component of the same class.
			return new LocalRef(homeName((AgiLocalHome)comp.getEJBLocalHome()), comp.getKey(), obj.getClass().getName());
		}
		if (obj instanceof AgiLocalHome && !(obj instanceof Serializable))
			return new LocalRef(homeName((AgiLocalHome)obj), null, null);
		return obj;
	}

	private static String homeName(AgiLocalHome home)
	{
		// The home's bean info must be an AgoRemoteLocalBeanInfo, or this throws
		// ClassCastException.
		return ((AgoRemoteLocalBeanInfo)home.getBeanInfo()).getLocalJNDIName();
	}

	/**
	 * A local home (no key) or a local component (its home's key and class) by the local JNDI
	 * name of the home.
	 */
	static class LocalRef implements Serializable
	{
		final String m_localJNDIName;
		/**
		 * The key is written with the reference, so it must itself be serializable.
		 */
		final Object m_key;
		final String m_className;

		LocalRef(String localJNDIName, Object key, String className)
		{
			m_localJNDIName = localJNDIName;
			m_key = key;
			m_className = className;
		}
	}
}
