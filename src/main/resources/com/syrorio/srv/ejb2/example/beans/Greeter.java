package example.beans;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The remote interface of the EJB 1.1 stateless session bean Greeter. */
public interface Greeter extends EJBObject
{
	/**
	 * Gives a greeting for the name, sent by the EJB 1.1 container.
	 */
	String greet(String name) throws RemoteException;
}
