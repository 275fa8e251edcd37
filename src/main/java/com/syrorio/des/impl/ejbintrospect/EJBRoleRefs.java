/*
 * Holds the security-role-ref children of a DOM element as EJBRoleRef wrappers, built once in the
 * constructor from the matching child elements and kept in the base class's child list; a null
 * class cache is passed to the base class.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;

import org.w3c.dom.Element;

public class EJBRoleRefs extends EJBBase implements Cloneable
{
	static Class ejbRoleRefClass;

	EJBRoleRefs(Element roleRefsElem)
	{
		super(null, roleRefsElem);
		loadRoleRefs(roleRefsElem);
	}

	public Enumeration getEJBRoleRefs()
	{
		// Returns only the children whose class is EJBRoleRef, resolving that Class on first use
		// and caching it in the static field.
		return getChildren(ejbRoleRefClass == null ? ejbRoleRefClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBRoleRef") : ejbRoleRefClass);
	}

	private void loadRoleRefs(Element roleRefsElem)
	{
		Enumeration children = EJBDeploymentDesc.getChildren(roleRefsElem, "security-role-ref");
		while (children.hasMoreElements())
		{
			addChild(new EJBRoleRef((Element)children.nextElement()));
		}
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "ejb-role-refs:");
		Enumeration e = getEJBRoleRefs();
		while (e.hasMoreElements())
		{
			EJBRoleRef ref = (EJBRoleRef)e.nextElement();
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
