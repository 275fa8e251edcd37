package com.syrorio.srv.security;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * A user or group of the server's security. Each principal that is made is known by its
 * qualified name (ignoring case; a name without realm is in the default realm) and by its UUID
 * until the server ends.
 */
public abstract class AgPrincipal implements Principal, Serializable
{
	/** getType of a user */
	public static final int USER = 1;
	/** getType of a group */
	public static final int GROUP = 2;

	/**
	 * Both maps keep every principal ever made. The name key is lower-cased so lookups ignore
	 * case. A second principal with the same name or UUID replaces the first in that map alone.
	 */
	private static Hashtable g_byName = new Hashtable();
	private static Hashtable g_byUUID = new Hashtable();

	private AgoPrincipalName m_name;
	private UUID m_uuid;

	protected AgPrincipal(AgoPrincipalName name, UUID uuid)
	{
		m_name = name;
		m_uuid = uuid;
		g_byName.put(name.getQualifiedNameString().toLowerCase(), this);
		g_byUUID.put(uuid, this);
	}

	public String getName()
	{
		return m_name.getQualifiedNameString();
	}

	public String getQualifiedNameString()
	{
		return m_name.getQualifiedNameString();
	}

	public AgoPrincipalName getPrincipalName()
	{
		return m_name;
	}

	public UUID getUUID()
	{
		return m_uuid;
	}

	public String toString()
	{
		return getQualifiedNameString();
	}

	/**
	 * @param name a principal name, qualified or not (then in the default realm)
	 */
	static AgPrincipal lookup(String name)
	{
		if (null == name)
			return null;
		// The name is qualified and lower-cased as the constructor did, so bob and BOB find the
		// same entry.
		return (AgPrincipal)g_byName.get(new AgoPrincipalName(name).getQualifiedNameString().toLowerCase());
	}

	static AgPrincipal lookup(UUID uuid)
	{
		return null == uuid ? null : (AgPrincipal)g_byUUID.get(uuid);
	}

	/**
	 * @return USER or GROUP for the principal of the UUID (in its string form), 0 if none
	 */
	public static int getType(String sUUID)
	{
		AgPrincipal p;
		try {
			// A string that is not a UUID counts as no principal rather than an error.
			p = lookup(UUID.generateUUIDFromString(sUUID));
		}
		catch (RuntimeException x) {
			return 0;
		}
		if (p instanceof AgUser)
			return USER;
		if (p instanceof AgGroup)
			return GROUP;
		return 0;
	}

	/**
	 * @return true if the caller is the principal (same name, ignoring case), or is a member of
	 *         it when it is a group (a server group, or any java.security.acl.Group)
	 */
	public static boolean checkPrincipal(Principal caller, Principal principal)
	{
		if (null == caller || null == principal)
			return false;
		// Names are compared ignoring case, so a caller matches a principal of another class that
		// has the same name.
		if (caller.getName().equalsIgnoreCase(principal.getName()))
			return true;
		if (principal instanceof AgGroup)
		{
			for (java.util.Enumeration e = ((AgGroup)principal).enumerateUsers(); e.hasMoreElements(); )
			{
				// Members are AgUsers, so this recursion goes only one level deep.
				if (checkPrincipal(caller, (Principal)e.nextElement()))
					return true;
			}
			return false;
		}
		if (principal instanceof java.security.acl.Group)
			return ((java.security.acl.Group)principal).isMember(caller);
		return false;
	}

	/**
	 * @return true if the caller is, or is a member of, one of the principals (none if null)
	 */
	public static boolean checkPrincipal(Principal caller, Principal[] principals)
	{
		if (null == principals)
			return false;
		for (int i = 0; i < principals.length; i++)
		{
			if (checkPrincipal(caller, principals[i]))
				return true;
		}
		return false;
	}
}
