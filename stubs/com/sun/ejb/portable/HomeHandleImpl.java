/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.rmi.PortableRemoteObject;

/**
 * A serializable handle to an EJB home.
 */
public final class HomeHandleImpl implements HomeHandle
{
	private static final long serialVersionUID = 1L;

	private transient EJBHome m_ejbHome;

	public HomeHandleImpl(EJBHome ejbHome)
	{
		m_ejbHome = ejbHome;
	}

	public EJBHome getEJBHome() throws RemoteException
	{
		return m_ejbHome;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(m_ejbHome);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		Object o = in.readObject();
		m_ejbHome = null == o ? null : (EJBHome)PortableRemoteObject.narrow(o, EJBHome.class);
	}
}
