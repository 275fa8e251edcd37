package example.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** The remote home of the stateful session bean Counter. */
public interface CounterHome extends EJBHome
{
	/**
	 * Makes a counter whose total starts at start.
	 */
	Counter create(int start) throws CreateException, RemoteException;
}
