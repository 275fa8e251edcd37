/*
 * A local home for employees: create one from an id, name and city, find one by id, or find all
 * employees in a city with an EJB-QL query.
 */
package example.beans;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface EmployeeLocalHome extends EJBLocalHome
{
	EmployeeLocal create(String id, String name, String city) throws CreateException;

	EmployeeLocal findByPrimaryKey(String id) throws FinderException;

	/** EJB-QL: SELECT OBJECT(e) FROM Employee e WHERE e.city = ?1 */
	Collection findByCity(String city) throws FinderException;
}
