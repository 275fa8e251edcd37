/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

/**
 * The metadata of an EJB: its home and the classes of its interfaces and primary key.
 */
public final class EJBMetaDataImpl implements EJBMetaData, java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final EJBHome m_home;
	private final Class m_homeClass;
	private final Class m_remoteClass;
	private final Class m_keyClass;
	private final boolean m_isSession;
	private final boolean m_isStatelessSession;

	public EJBMetaDataImpl(EJBHome home, Class homeClass, Class remoteClass, Class keyClass,
		boolean isSession, boolean isStatelessSession)
	{
		m_home = home;
		m_homeClass = homeClass;
		m_remoteClass = remoteClass;
		m_keyClass = keyClass;
		m_isSession = isSession;
		m_isStatelessSession = isStatelessSession;
	}

	public EJBHome getEJBHome()
	{
		return m_home;
	}

	public Class getHomeInterfaceClass()
	{
		return m_homeClass;
	}

	public Class getRemoteInterfaceClass()
	{
		return m_remoteClass;
	}

	public Class getPrimaryKeyClass()
	{
		if (m_isSession)
			throw new RuntimeException("a session bean has no primary key");
		return m_keyClass;
	}

	public boolean isSession()
	{
		return m_isSession;
	}

	public boolean isStatelessSession()
	{
		return m_isStatelessSession;
	}
}
