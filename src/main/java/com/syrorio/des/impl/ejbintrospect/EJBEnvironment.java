package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * EJBEnvironment
 *  All properties declared for one EJB.
 */
public class EJBEnvironment extends EJBBase implements Cloneable
{
	/**
	 *  Creates a new instance of EJBEnvironment
	 * @param envElem XML dom structure
	 */
	EJBEnvironment(org.w3c.dom.Element envElem)
	{
		super(null, envElem);
		// Properties are loaded from the existing env-entry elements at construction time.
		loadProperties(envElem);
	}

	/**
	 *  retrieves an enumeration of the EJBEnvProperty Objects
	 * @return an Enumeration object
	 */
	public java.util.Enumeration getEJBProperties()
	{
		return getChildren(envPropertyClass == null ? (envPropertyClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBEnvProperty")):envPropertyClass);
	}



	/**
	 * Lazily cached Class objects; see classForName.
	 */
	static Class envPropertyClass;
	static Class stringClass;

	/**
	 *  Gets the properties this bean will need to run.
	 * This is a convenience function that abstracts away the fact that
	 * properties are objects.
	 * <b>Each property is represented as four consecutive strings:<br>
	 *   property description<br>
	 *   property name<br>
	 *   property type class name<br>
	 *   string representation of property value<br>
	 * </b>
	 * @return  an array of strings describing the property
	 */

	public String[] getEJBPropertyStrs()
	{
		java.util.Enumeration ejbProperties = getEJBProperties();

		java.util.Vector v = new java.util.Vector();
		while(ejbProperties.hasMoreElements())
		{
			EJBEnvProperty prop = (EJBEnvProperty)ejbProperties.nextElement();
			v.addElement(prop.getDescription() );
			v.addElement(prop.getName() );
			v.addElement(prop.getTypeStr() );
			// getValue returns an Object, e.g. an Integer, which is stored as its text, since
			// vectorToArray with String expects String elements.
			v.addElement(prop.getValue() == null ? null : prop.getValue().toString() );

		}

		return (String[])Misc.vectorToArray(v, stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass);
	}

	/**
	* Get a property value by name.
	* Return <CODE>null</CODE> property doesn't exist.
	* Returns value as a string.
	* @param name the name of the property to retrieve
	* @ return a string with the property value.
	*/
	public String getEJBPropertyValue(String name)
	{
		String[] properties = getEJBPropertyStrs();
		// Steps 4 at a time: description, name, type, value; e.g. the second property's name is at
		// index 5.
		for (int ndx = 0; ndx < properties.length; ndx+=4)
		{
			// Name matching ignores case; a property with a null name throws NullPointerException
			// here.
			if (properties[ndx+1].equalsIgnoreCase(name))
			{
				return properties[ndx+3];
			}
		}
		return null;
	}

	/**
	 *  add a specific node as a child of this EJBEnvironment.
	 * @param childTag XML element tag
	 * @return  an <CODE>EJBBase</CODE> object which is the appropriate subclass for 'childTag'
	 */

		@Override
		public EJBBase addChild(String childTag) {
 		// Only "env-entry" children are accepted; any other tag is logged and null is returned.
 		if (!childTag.equals("env-entry"))
		{
    		System.out.println("EJBEnvironment:addChild inappropriate child tag name '" + childTag + "'");
    		return null;
		}

  		org.w3c.dom.Element elem = EJBDeploymentDesc.addProperty(m_element);
  		EJBEnvProperty prop = new EJBEnvProperty(elem);
  		addChild(prop);
  		return prop;
  	}



	/**
	 * Wraps each existing env-entry element without creating new DOM nodes, unlike
	 * addChild(String).
	 */
	private void loadProperties(org.w3c.dom.Element propsElem)
	{

		java.util.Enumeration children = EJBDeploymentDesc.getChildren(propsElem, "env-entry");
		while(children.hasMoreElements())
		{
			addChild(new EJBEnvProperty((org.w3c.dom.Element)children.nextElement()));
		}

	}


	//  Accessor to print the object
	@Override
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + "Environment:" );
		java.util.Enumeration ejbProperties = getEJBProperties();
		while(ejbProperties.hasMoreElements())
		{
			EJBEnvProperty prop = (EJBEnvProperty)ejbProperties.nextElement();
			prop.print(indent + 1);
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
