/*
 * Keeps the security roles of a descriptor as EJBRole children, loaded from the DOM in the
 * constructor. Roles are added either by addChild, which creates a new DOM element, or by merge,
 * which copies roles in from another EJBRoles. Name lookups rebuild the full array of names on
 * every call, so each hasRole walks all roles.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class EJBRoles extends EJBBase implements Cloneable
{
	static Class ejbRoleClass;
	static Class stringClass;

	EJBRoles(EJBClassCache cache, Element rolesElem)
	{
		super(cache, rolesElem);
		loadRoles(rolesElem);
	}

	public Enumeration getRoles()
	{
		return getChildren(ejbRoleClass == null ? ejbRoleClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBRole") : ejbRoleClass);
	}

	/** Returns a array of the names of the roles.
	*/
	public String[] getRoleNames()
	{
		Vector v = new Vector();
		Enumeration roles = getRoles();
		while (roles.hasMoreElements())
		{
			EJBRole role = (EJBRole)roles.nextElement();
			v.addElement(role.getName());
		}
		// Names keep the order of the children and duplicates are kept, so two roles both named
		// admin give two entries in the array.
		return (String[])Misc.vectorToArray(v, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
	}

	public boolean hasRole(String roleName)
	{
		String[] roles = getRoleNames();
		return Misc.contains(roles, roleName);
	}

	public EJBBase addChild(String childTag)
	{
		if (childTag.equals("security-role") == false)
		{
			System.out.println("EJBRoles:addChild inappropriate child tag name '" + childTag + "'");
			return null;
		}

		// Any tag other than security-role returns null and changes nothing. Otherwise the DOM
		// element is added before the wrapper, so the document and the child list stay in step.
		Element roleElem = EJBDeploymentDesc.addRole(m_element);
		EJBRole role = new EJBRole(roleElem);
		addChild(role);
		return role;
	}

	/** Merges the specified roles into this one.  If this vector of roles already contains
		a role with the same name, then nothing is done.
	*/
	void merge(EJBRoles roles, Vector errors)
	{
		Enumeration e = roles.getRoles();
		while (e.hasMoreElements())
		{
			EJBRole theirRole = (EJBRole)e.nextElement();
			// The name check runs against the current list on each pass, so a role copied earlier
			// in the loop blocks later ones of the same name. Merging roles A, B, A into a list
			// holding only B adds a single A.
			if (hasRole(theirRole.getName()) == false)
			{
				Element newElem = copyInto(theirRole);
				addChild(new EJBRole(newElem));
			}
		}
	}

	private void loadRoles(Element rolesElem)
	{
		Enumeration roles = EJBDeploymentDesc.getRoles(rolesElem);
		while (roles.hasMoreElements())
			addChild(new EJBRole((Element)roles.nextElement()));
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "roles:");
		Enumeration roles = getRoles();
		while (roles.hasMoreElements())
		{
			EJBRole role = (EJBRole)roles.nextElement();
			role.print(indent + 1);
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
