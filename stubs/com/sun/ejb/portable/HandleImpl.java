/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * A serializable handle to an EJB object: it keeps the object's remote reference, which is
 * written as the reference (its IOR) and read back connected to the ORB.
 */
public final class HandleImpl implements javax.ejb.Handle
{
	private static final long serialVersionUID = 1L;

	private final EJBObject m_ejbObject;

	public HandleImpl(EJBObject ejbObject)
	{
		m_ejbObject = ejbObject;
	}

	public EJBObject getEJBObject() throws RemoteException
	{
		return m_ejbObject;
	}
}
