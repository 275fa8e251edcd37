package com.syrorio.srv.security;

import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A user of the server, with the server permissions (bit masks) granted to it and the groups
 * it belongs to.
 */
public class AgUser extends AgPrincipal implements AgiUser
{
	private int m_permissions;
	private Vector m_groups = new Vector();

	/**
	 * Makes the user known to the server.
	 */
	public AgUser(AgoPrincipalName name, UUID uuid, int permissions)
	{
		super(name, uuid);
		m_permissions = permissions;
	}

	/** @return true if the user holds all the permission bits */
	public boolean checkPermission(int permission)
	{
		// Every bit asked for must be held: with permissions 6 (binary 110), checking 4 is true
		// and checking 5 is false. A check for 0 is always true.
		return (m_permissions & permission) == permission;
	}

	void addGroup(AgGroup group)
	{
		if (!m_groups.contains(group))
			m_groups.addElement(group);
	}

	public Enumeration enumerateGroups()
	{
		// Null, not an empty enumeration, when the user is in no group; callers must check for it.
		return m_groups.isEmpty() ? null : m_groups.elements();
	}

	/** @return the user of the qualified name (ignoring case), or null */
	public static AgUser getUser(String qualifiedName)
	{
		AgPrincipal p = lookup(qualifiedName);
		return (p instanceof AgUser) ? (AgUser)p : null;
	}

	public static AgUser getUser(UUID uuid)
	{
		AgPrincipal p = lookup(uuid);
		return (p instanceof AgUser) ? (AgUser)p : null;
	}

	/** @return the name of the user of the UUID, or null */
	public static AgoPrincipalName getUserName(UUID uuid)
	{
		AgUser user = getUser(uuid);
		return null == user ? null : user.getPrincipalName();
	}
}
