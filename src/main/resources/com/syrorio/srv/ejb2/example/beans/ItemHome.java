package example.beans;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * The home of the EJB 1.1 CMP entity bean Item; findByName's expression is in the deployment plan.
 */
public interface ItemHome extends EJBHome
{
	Item create(String id, String name) throws CreateException, RemoteException;

	/**
	 * Fails with FinderException when no item has the id.
	 */
	Item findByPrimaryKey(String id) throws FinderException, RemoteException;

	/**
	 * Gives every item with the name, possibly none.
	 */
	Collection findByName(String name) throws FinderException, RemoteException;
}
