package example.beans;

import javax.ejb.EJBLocalObject;

/**
 * Local component of the stateless session bean Hello.
 */
public interface HelloLocal extends EJBLocalObject
{
	/** Greets the name, as the caller. */
	String hello(String name);

	/** A method for the role "admin" only. */
	String secret();
}
