package example.beans;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface of the EJB 1.1 CMP entity bean Item.
 */
public interface Item extends EJBObject
{
	/**
	 * Gives the persisted name of the item.
	 */
	String getName() throws RemoteException;
}
