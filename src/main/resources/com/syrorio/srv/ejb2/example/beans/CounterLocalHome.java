/*
 * A local home that creates a Counter starting at the given total.
 */
package example.beans;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface CounterLocalHome extends EJBLocalHome
{
	CounterLocal create(int start) throws CreateException;
}
