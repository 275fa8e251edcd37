/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;

/**
 * A serializable handle to an EJB home: it keeps the home's remote reference, which is written
 * as the reference (its IOR) and read back connected to the ORB.
 */
public final class HomeHandleImpl implements HomeHandle
{
	private static final long serialVersionUID = 1L;

	private final EJBHome m_ejbHome;

	public HomeHandleImpl(EJBHome ejbHome)
	{
		m_ejbHome = ejbHome;
	}

	public EJBHome getEJBHome() throws RemoteException
	{
		return m_ejbHome;
	}
}
