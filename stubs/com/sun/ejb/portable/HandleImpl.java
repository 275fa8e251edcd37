/* Stand-in for the J2EE reference implementation class of the same name (com.sun.ejb.portable, no
 * registry serves a jar that loads here). Works on the javax.ejb and javax.rmi APIs. */
package com.sun.ejb.portable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

/**
 * A serializable handle to an EJB object: it keeps the object's remote reference and gives it
 * back, narrowed, after it was read again.
 */
public final class HandleImpl implements Handle
{
	private static final long serialVersionUID = 1L;

	private transient EJBObject m_ejbObject;

	public HandleImpl(EJBObject ejbObject)
	{
		m_ejbObject = ejbObject;
	}

	public EJBObject getEJBObject() throws RemoteException
	{
		return m_ejbObject;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(m_ejbObject);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		Object o = in.readObject();
		m_ejbObject = null == o ? null : (EJBObject)PortableRemoteObject.narrow(o, EJBObject.class);
	}
}
