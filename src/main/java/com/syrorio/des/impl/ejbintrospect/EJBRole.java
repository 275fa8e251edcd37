/*
 * Wraps one security-role DOM element with no class cache, reading its name from the role-name
 * child and printing it below the description the base class provides.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

public class EJBRole extends EJBBase implements Cloneable
{
	public EJBRole(Element roleElem)
	{
		super(null, roleElem);
	}

	public String getName()
	{
		return EJBDeploymentDesc.getChildElementText(m_element, "role-name");
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "role:");
		System.out.println(Misc.getIndent(indent + 1) + "description: " + getDescription());
		System.out.println(Misc.getIndent(indent + 1) + "role-name:" + getName());
	}
}
