/*
 * A CMP entity bean for a project, whose id, title, leader and members are reached through
 * abstract accessors that the container implements. ejbCreate sets only the id and title, so a new
 * project has no leader until setLeader is called. getLeaderName and getMemberNames turn these
 * relationships into plain names for callers.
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
 * A CMP entity bean: a project (id, title) with a leader (many-to-one) and members
 * (many-to-many).
 */
public abstract class ProjectBean implements EntityBean
{
	private EntityContext m_ctx;

	public abstract String getId();
	public abstract void setId(String id);
	public abstract String getTitle();
	public abstract void setTitle(String title);

	public abstract EmployeeLocal getLeader();
	public abstract void setLeader(EmployeeLocal leader);
	public abstract Collection getMembers();
	public abstract void setMembers(Collection members);

	public String ejbCreate(String id, String title) throws CreateException
	{
		setId(id);
		setTitle(title);
		// Under CMP, ejbCreate returns null, and the key comes from the id set above.
		return null;
	}

	public void ejbPostCreate(String id, String title)
	{
	}

	public String getLeaderName()
	{
		EmployeeLocal leader = getLeader();
		// A project with no leader yields null rather than throwing.
		return null == leader ? null : leader.getName();
	}

	public List getMemberNames()
	{
		List names = new ArrayList();
		// Each member's name is read through EmployeeLocal and the list is sorted, so members Ann
		// and Bob give [Ann, Bob] whatever order the container returns them in. No members gives
		// an empty list.
		for (Iterator i = getMembers().iterator(); i.hasNext();)
			names.add(((EmployeeLocal)i.next()).getName());
		Collections.sort(names);
		return names;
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
