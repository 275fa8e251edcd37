package example.beans;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * An EJB 1.1 CMP entity bean: the container keeps its public fields in the table EJB_ITEM.
 */
public class ItemBean implements EntityBean
{
	/**
	 * Public fields, because the EJB 1.1 container reads and writes them as the CMP fields; id is
	 * the key.
	 */
	public String id;
	public String name;

	public String ejbCreate(String id, String name)
	{
		this.id = id;
		this.name = name;
		// A CMP create gives null; the container takes the key from id.
		return null;
	}

	public void ejbPostCreate(String id, String name)
	{
	}

	public String getName()
	{
		return name;
	}

	public void setEntityContext(EntityContext ctx)
	{
	}

	public void unsetEntityContext()
	{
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
