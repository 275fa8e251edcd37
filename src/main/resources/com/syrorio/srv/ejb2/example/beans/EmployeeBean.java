/*
 * A CMP entity bean for an employee, whose persistent fields and relationship collections are
 * reached through abstract accessors that the container implements. ejbCreate fills in the fields.
 * joinProject adds a project to the membership collection. getProjectTitles and
 * getLedProjectTitles both pass a relationship collection through titles, which returns the
 * project titles in sorted order.
 */
package example.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * A CMP entity bean: an employee (id, name, city), who leads projects (one-to-many) and is a
 * member of projects (many-to-many).
 */
public abstract class EmployeeBean implements EntityBean
{
	private EntityContext m_ctx;

	public abstract String getId();
	public abstract void setId(String id);
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getCity();
	public abstract void setCity(String city);

	public abstract Collection getLedProjects();
	public abstract void setLedProjects(Collection projects);
	public abstract Collection getProjects();
	public abstract void setProjects(Collection projects);

	public String ejbCreate(String id, String name, String city) throws CreateException
	{
		setId(id);
		setName(name);
		setCity(city);
		// Under CMP, ejbCreate returns null, and the container takes the primary key from the id
		// set above.
		return null;
	}

	public void ejbPostCreate(String id, String name, String city)
	{
	}

	public void joinProject(ProjectLocal project)
	{
		// Adding to the container-managed collection is what records the membership, so no
		// separate store call is needed.
		getProjects().add(project);
	}

	public List getProjectTitles()
	{
		return titles(getProjects());
	}

	public List getLedProjectTitles()
	{
		return titles(getLedProjects());
	}

	/**
	 * Reads each project's title through ProjectLocal and sorts the result, so projects titled
	 * "Beta" and "Alpha" give [Alpha, Beta]. An empty collection gives an empty list.
	 */
	private static List titles(Collection projects)
	{
		List titles = new ArrayList();
		for (Iterator i = projects.iterator(); i.hasNext();)
			titles.add(((ProjectLocal)i.next()).getTitle());
		Collections.sort(titles);
		return titles;
	}

	public void setEntityContext(EntityContext ctx)
	{
		m_ctx = ctx;
	}

	public void unsetEntityContext()
	{
		m_ctx = null;
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbLoad()
	{
	}

	public void ejbStore()
	{
	}

	public void ejbRemove()
	{
	}
}
