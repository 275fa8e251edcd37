package example.beans;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote component of the stateful session bean Counter (see CounterLocal). */
public interface Counter extends EJBObject
{
	/**
	 * Adds n to this counter's total and gives the new total.
	 */
	int add(int n) throws RemoteException;

	/**
	 * Gives the total without changing it.
	 */
	int getTotal() throws RemoteException;
}
