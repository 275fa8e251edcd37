/*
 * A local home for projects: create one from an id and title, or find one by its id.
 */
package example.beans;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProjectLocalHome extends EJBLocalHome
{
	ProjectLocal create(String id, String title) throws CreateException;

	ProjectLocal findByPrimaryKey(String id) throws FinderException;
}
