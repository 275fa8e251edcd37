package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * EJBFieldRef
 *  One CMP field refd by an entity bean
 */
public class EJBFieldRef extends EJBBase implements Cloneable
{
    private EJBEntityBean m_entityBean;

    /**
     *  Creates a new instance of EJBFieldRef
     * @param entityBean the entity bean that owns this field reference
     * @param fieldRefElem XML dom structure
     */
    public EJBFieldRef(EJBEntityBean entityBean, org.w3c.dom.Element fieldRefElem)
    {
		// Shares the owning bean's class cache.
		super (entityBean.m_cache, fieldRefElem);
		m_entityBean = entityBean;

    }

    /**
     * Gets the name of this field
     */
    public String getName()
    {
		return EJBDeploymentDesc.getChildElementText(m_element,"field-name");
    }

    /**
     * Gets the field object associated with this field reference
     */
	public EJBField getField()
	{
		// Returns null when the bean has no impl class; otherwise the field is looked up by the
		// descriptor's field-name.
		EJBImplObject implClass = m_entityBean.getImplObject();
		if (implClass != null)
			return implClass.findField(getName());
		return null;
	}

	//  Accessor to print the object
	@Override
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + "field:" );
	    System.out.println(Misc.getIndent(indent+1) + "description: " + getDescription());
	    System.out.println(Misc.getIndent(indent+1) + "name: " + getName());

	}
};
