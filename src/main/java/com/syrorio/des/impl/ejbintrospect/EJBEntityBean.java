package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;

/**
 * EJBEntityBean
 *  a derived class of EJBBean.  Contains entity-bean-specific information.
 *  This class contains all information in the deployment descriptor
 *  and associated information.
 */
public class EJBEntityBean extends EJBBean implements Cloneable
{
	/**
	 * Cached Class for EJBFieldRefs, resolved lazily on the first call to getFieldRefList and
	 * reused afterwards; unsynchronized, so concurrent first calls may each resolve it, which is
	 * harmless since the result is the same.
	 */
	static Class fieldRefsClass;

	/**
	 * Creates a new instance of <CODE>EJBEntityBean</CODE> class.
	 * @param cache an <CODE>EJBClassCache</CODE> object.
	 * @param bean a reference to the appropriate XML element node
	 * @param implClassName the name of the associated EJB impl class
	 * @exception ClassNotFoundException thrown if the primary key or implementation class can not be found.
	 */
	EJBEntityBean(EJBClassCache cache, org.w3c.dom.Element bean, String implClassName) throws ClassNotFoundException
	{
		super(cache, bean, DPConstants.BEAN_TYPE_ENTITY, implClassName);
		// The field-ref list is built eagerly here so getFieldRefList can always find an
		// EJBFieldRefs child by class.
		addChild(new EJBFieldRefs(this, bean));
	}

 /** Returns the fully-qualified name of the primary key class.
 */
	public String getPrimaryKeyClassName()
	{
		return EJBDeploymentDesc.getPrimaryKeyClassName(m_element);
	}

	/** Returns the Class object of the primary key class.
	 */
	public EJBClass getPrimaryKeyClass()
	{
		return m_cache.getClass(getPrimaryKeyClassName());
	}



	/**
	* Returns the name of the primary key field.
	* @return the name of the primary key field
	*/
	public String getPrimaryKeyField()
	{
		return EJBDeploymentDesc.getPrimaryKeyField(m_element);
	}

 /**
 *  Gets the persistence management scheme for this entity bean.

 * @return the persistence type from the deployment descriptor
 */
	public int getPersistenceType()
	{
		return EJBDeploymentDesc.getPersistenceType(m_element);
	}

	/**
 *  Gets the list of persistent field references
 */
 	public EJBFieldRefs getFieldRefList()
	{
		// The cast assumes getChild returns the EJBFieldRefs added in the constructor; the class
		// is looked up by name once and cached in fieldRefsClass.
		return (EJBFieldRefs)getChild(fieldRefsClass == null ? (fieldRefsClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBFieldRefs")): fieldRefsClass);
	}

 
 /**
  *  Checks if this bean is of re-entrant type.
  *
  * @return    <CODE>true</CODE> if the bean is re-entrant; <CODE>false</CODE> otherwise
  */
 public boolean isReentrant()
 {
  	return EJBDeploymentDesc.isReentrant(m_element);
 }

  /**
	 *  add a specific node as a child of this EJBEntity.
	 * A "cmp-field" tag adds a persistent field reference; other tags
	 * are handled by the superclass.
	 *
	 * @return  the child object created.
   */

	@Override
	public EJBBase addChild(String childTag) {
 		// Only "cmp-field" is handled here; the new field ref is attached to the EJBFieldRefs
 		// child, so it appears in getFieldRefList.
 		if (!childTag.equals("cmp-field")) return super.addChild(childTag);

  		// Creates the DOM element first so the descriptor and the object tree stay in step.
  		org.w3c.dom.Element elem = EJBDeploymentDesc.addFieldRef(m_element);
  		EJBBase child = new EJBFieldRef(this, elem);
  		getFieldRefList().addChild(child);
  		return child;
  	}

	/**
	 *  returns the type of a specified finder method, as recorded in the
	 * design metadata of the jar.
	 * @param finder an EJBMethod object containing information
	 * about a specific method
 	 * @return     the finder type, or -1 if no metadata exists for the finder
	 */
	public int getFinderMethodType(EJBMethod finder)
	{
		// -1 is returned whenever any level of the metadata path is absent.
		int type = -1;
		AgMetaData meta = m_cache.getJar().getMetaData();
		if (meta != null)
		{
			// Walks EJBInfo/EJBDesignInfo/EJBBeans/EJBBean[Name]/EJBFinders/EJBFinder[Name]; a
			// null at any step stops the walk.
			meta = meta.findChild("EJBInfo", null, null);
			if (meta != null)
			{
				meta = meta.findChild("EJBDesignInfo", null, null);
				if (meta != null)
				{
					meta = meta.findChild("EJBBeans", null, null);
					if (meta != null)
					{
						meta = meta.findChild("EJBBean", "Name", getName());
						if (meta != null)
						{
							meta = meta.findChild("EJBFinders", null, null);
							if (meta != null)
							{
								// Finders are keyed by mangled name, so overloaded finders with
								// the same simple name get separate entries.
								String finderName = finder.getMangledName();
								meta = meta.findChild("EJBFinder", "Name", finderName);
								if (meta != null)
								{
									// A finder entry without a "Type" value yields 1, not -1.
									type = meta.getIntValue("Type", 1);
								}
							}
						}
					}
				}
			}
		}
		return type;
	}

 	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "entity:");
		System.out.println(Misc.getIndent(indent+1) + "persistence-type: " + getPersistenceType());
		System.out.println(Misc.getIndent(indent+1) + "primkey-class: " + getPrimaryKeyClassName());
		System.out.println(Misc.getIndent(indent+1) + "reentrant: " + isReentrant());
		getFieldRefList().print(indent+1);
		super.print(indent+1);
	}

	/**
	 * Turns a checked ClassNotFoundException into an Error, so a missing class fails hard instead
	 * of returning null.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch ( java.lang.ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
