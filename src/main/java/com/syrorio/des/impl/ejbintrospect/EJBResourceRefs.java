/*
 * Models a list of resource-ref entries from a deployment descriptor. The constructor wraps each
 * existing "resource-ref" DOM child in an EJBResourceRef and registers it through the inherited
 * addChild. addChild(String) creates the new DOM element and its wrapper together. Reading and
 * printing go through the inherited getChildren, filtered by class.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;

import org.w3c.dom.Element;

public class EJBResourceRefs extends EJBBase implements Cloneable
{
	static Class ejbResourceRefClass;

	EJBResourceRefs(EJBClassCache cache, Element resourceRefsElem)
	{
		super(cache, resourceRefsElem);
		loadResourceRefs(resourceRefsElem);
	}

	public Enumeration getEJBResourceRefs()
	{
		// The Class is looked up by name on the first call and cached in the static field, so
		// later calls skip the reflection lookup.
		return getChildren(ejbResourceRefClass == null ? ejbResourceRefClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBResourceRef") : ejbResourceRefClass);
	}

	public EJBBase addChild(String childTag)
	{
		if (childTag.equals("resource-ref") == false)
		{
			System.out.println("EJBResourceRefs:addChild inappropriate child tag name '" + childTag + "'");
			return null;
		}

		// Any tag other than resource-ref returns null and changes nothing. Otherwise the DOM
		// element is created before the wrapper, so the document and the child list gain the entry
		// together.
		Element resElem = EJBDeploymentDesc.addResourceRef(m_element);
		EJBResourceRef ref = new EJBResourceRef(m_cache, resElem);
		addChild(ref);
		return ref;
	}

	private void loadResourceRefs(Element resourceRefsElem)
	{
		Enumeration children = EJBDeploymentDesc.getChildren(resourceRefsElem, "resource-ref");
		while (children.hasMoreElements())
		{
			addChild(new EJBResourceRef(m_cache, (Element)children.nextElement()));
		}
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "resource-refs:");
		Enumeration ejbResourceRefs = getEJBResourceRefs();
		while (ejbResourceRefs.hasMoreElements())
		{
			EJBResourceRef ref = (EJBResourceRef)ejbResourceRefs.nextElement();
			ref.print(indent + 1);
		}
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
