/*
 * Wraps one security-role-ref DOM element with no class cache. The role name and role link are
 * read from the element's children on every call rather than stored, so later edits to the DOM
 * show up directly, and print writes both below the description.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

public class EJBRoleRef extends EJBBase implements Cloneable
{
	EJBRoleRef(Element roleRefElem)
	{
		super(null, roleRefElem);
	}

	public String getRoleName()
	{
		return EJBDeploymentDesc.getChildElementText(m_element, "role-name");
	}

	public String getRoleLink()
	{
		return EJBDeploymentDesc.getChildElementText(m_element, "role-link");
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "role-ref:");
		System.out.println(Misc.getIndent(indent + 1) + "description: " + getDescription());
		System.out.println(Misc.getIndent(indent + 1) + "role-name:" + getRoleName());
		System.out.println(Misc.getIndent(indent + 1) + "role-link:" + getRoleLink());
	}
}
