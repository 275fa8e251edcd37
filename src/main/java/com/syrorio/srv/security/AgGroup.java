package com.syrorio.srv.security;

import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of users of the server.
 */
public class AgGroup extends AgPrincipal implements AgiGroup
{
	private Vector m_users = new Vector();

	/**
	 * Makes the group known to the server.
	 */
	public AgGroup(AgoPrincipalName name, UUID uuid)
	{
		super(name, uuid);
	}

	/** Adds the user to the group. */
	public void addUser(AgUser user)
	{
		// Membership is kept on both sides, and both sides check before adding, so adding a user
		// twice leaves one entry in each list.
		if (!m_users.contains(user))
			m_users.addElement(user);
		user.addGroup(this);
	}

	/** @return the users (AgUser) of the group */
	public Enumeration enumerateUsers()
	{
		// The enumeration runs over the live vector, so users added while it is walked can show up
		// in it.
		return m_users.elements();
	}

	/** @return the group of the qualified name (ignoring case), or null */
	public static AgGroup getGroup(String qualifiedName)
	{
		AgPrincipal p = lookup(qualifiedName);
		return (p instanceof AgGroup) ? (AgGroup)p : null;
	}

	public static AgGroup getGroup(UUID uuid)
	{
		AgPrincipal p = lookup(uuid);
		return (p instanceof AgGroup) ? (AgGroup)p : null;
	}

	/** @return the name of the group of the UUID, or null */
	public static AgoPrincipalName getGroupName(UUID uuid)
	{
		AgGroup group = getGroup(uuid);
		return null == group ? null : group.getPrincipalName();
	}
}
