package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * EJBFieldRefs
 *  The persistent field references of an entity bean.
 */
public class EJBFieldRefs extends EJBBase implements Cloneable
{
    private EJBEntityBean m_entityBean;
    

    /**
     *  Creates a new instance of EJBFieldRefs
     * @param entityBean the entity bean that owns these field references
     * @param fieldRefsElem XML dom structure
     */
    EJBFieldRefs(EJBEntityBean entityBean, org.w3c.dom.Element fieldRefsElem)
    {
		// The same element as the bean is passed in, so cmp-field entries are read directly under
		// the bean element.
		super (entityBean.m_cache, fieldRefsElem);
		m_entityBean = entityBean;
		loadFieldRefs(fieldRefsElem);
    }

    public java.util.Enumeration getFieldRefs()
    {
		// Only EJBFieldRef children are returned; the class is looked up by name once and cached.
		return getChildren(fieldRefClass == null ? (fieldRefClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBFieldRef")):fieldRefClass);
    }

	static Class fieldRefClass; 
	static Class stringClass; 


    /**
     *  Gets the persistent field names this bean will need to use
     * @return    an array of strings describing persistent fields
     */
    public String[] getPersistentFieldNames()
    {
		java.util.Enumeration fieldRefs = getFieldRefs();
		
		java.util.Vector v = new java.util.Vector();
		while(fieldRefs.hasMoreElements())
		{
			EJBFieldRef field = (EJBFieldRef)fieldRefs.nextElement(); 
	 		// A field ref without a field-name adds a null entry.
	 		v.addElement(field.getName() );
		}

		return (String[])Misc.vectorToArray(v, 
		 stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass);
    }

    /**
     *  add a specific node as a child of this EJBFieldRefs.
     * @param childTag XML element tag
     * @return  an <CODE>EJBBase</CODE> object which is the appropriate subclass for 'childTag'
     */

	public EJBBase addChild(String childTag) {
    // Only "cmp-field" is accepted; any other tag is logged and null is returned.
    if (!childTag.equals("cmp-field"))
    {
        System.out.println("EJBFieldRefs:addChild inappropriate child tag name '" + childTag + "'");
        return null;
    }

    // Adds the DOM element under this element, then wraps it with the owning bean.
    org.w3c.dom.Element elem = EJBDeploymentDesc.addFieldRef(m_element);
    EJBFieldRef ref = new EJBFieldRef(m_entityBean, elem);
    addChild(ref);
    return ref;
    }



    private void loadFieldRefs(org.w3c.dom.Element fieldRefsElem)
    {

		// Runs from the constructor after m_entityBean is set, because each EJBFieldRef needs the
		// bean.
		java.util.Enumeration children = EJBDeploymentDesc.getChildren(fieldRefsElem, "cmp-field");
		while(children.hasMoreElements())
		{
	    	addChild(new EJBFieldRef(m_entityBean, (org.w3c.dom.Element)children.nextElement()));
		}

    }


    //  Accessor to print the object
	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "persistent-fields:" );
		java.util.Enumeration fieldRefs = getFieldRefs();
		while(fieldRefs.hasMoreElements())
		{
			EJBFieldRef ref = (EJBFieldRef)fieldRefs.nextElement(); 
			ref.print(indent+1);
		}
	 
	}

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch ( java.lang.ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} 
}
