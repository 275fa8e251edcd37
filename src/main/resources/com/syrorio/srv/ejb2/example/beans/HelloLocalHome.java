/*
 * A local home that creates a Hello bean with no arguments.
 */
package example.beans;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface HelloLocalHome extends EJBLocalHome
{
	HelloLocal create() throws CreateException;
}
