package example.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** The home of the EJB 1.1 stateless session bean Greeter. */
public interface GreeterHome extends EJBHome
{
	/**
	 * Makes a stateless Greeter; there is no state to pass in.
	 */
	Greeter create() throws CreateException, RemoteException;
}
